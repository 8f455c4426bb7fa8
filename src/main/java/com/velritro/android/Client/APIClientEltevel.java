/*
 * Builds a Retrofit client whose base URL comes from the app's private preferences, joining a
 * saved scheme prefix with a saved host, and pairs Gson conversion with an OkHttp client whose
 * logging interceptor records nothing.
 */
package com.velritro.android.Client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;
import java.security.cert.CertificateException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClientEltevel {

    /**
     * Reassigned on every getClient call, so each call builds a fresh client instead of reusing
     * the previous one.
     */
    private static Retrofit retrofit = null;

    public static Retrofit getClient(Resources resources, Context context) throws CertificateException, IOException {

        SharedPreferences prefs = context.getSharedPreferences("com.velritro.android.keyfile", Context.MODE_PRIVATE);
        String eltevelURL = prefs.getString("hostmegazy", "api.service.example");
        String prefix = prefs.getString("prefix", "https://");
        eltevelURL = prefix + eltevelURL;

        // Requests carry passwords and signatures, so nothing is logged
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(eltevelURL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit;
    }
}
