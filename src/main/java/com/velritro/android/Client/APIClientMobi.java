/*
 * Makes the Retrofit client for the mobile API through APIClient.build, reading its host from the
 * "hostmobi" preference with its own default.
 */
package com.velritro.android.Client;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.security.cert.CertificateException;

import retrofit2.Retrofit;

public class APIClientMobi {

    public static Retrofit getClient(Resources resources, Context context) throws CertificateException, IOException {
        return APIClient.build(context, "hostmobi", "mobi-host.example");
    }
}
