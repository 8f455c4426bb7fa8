package com.velritro.android.Client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;
import java.security.cert.CertificateException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    public static Retrofit getClient(Resources resources, Context context) throws CertificateException, IOException {
        return build(context, "host", "member-host.example");
    }

    /**
     * Builds a client for the host that SplashScreenActivity stores under hostKey, with the stored
     * prefix. Nothing is logged, since requests carry passwords.
     */
    static Retrofit build(Context context, String hostKey, String defaultHost) {
        SharedPreferences prefs = context.getSharedPreferences("com.velritro.android.keyfile", Context.MODE_PRIVATE);
        String url = prefs.getString("prefix", "https://") + prefs.getString(hostKey, defaultHost);

        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
