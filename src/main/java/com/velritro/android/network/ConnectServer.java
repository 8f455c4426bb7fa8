/*
 * Holds the server addresses the app uses and builds the HTTP stack for the clip API. The
 * constructor creates one OkHttpClient per instance. Every request gets an "android" User-Agent
 * and 90-second timeouts, and older platforms also get a custom socket factory. getEltevelApi
 * wraps that client in a Retrofit instance with a Gson converter and returns the EltevelAPIService
 * proxy. cancelAllRetrofit stops every call queued or running on this instance's client, so it
 * affects only calls made through the same ConnectServer.
 */
package com.velritro.android.network;

import android.content.Context;
import android.os.Build;

import com.velritro.android.network.eltevel.EltevelAPIService;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConnectServer {
    /**
     * Root of the asset download hosts; the model, sticker, game and demo paths below are built by
     * appending fixed sub-paths to it.
     */
    public static final String sDOWNLOAD_ELTEVEL = "http://dl.vendor.example";
    public static final String sDOWNLOAD_MODEL = sDOWNLOAD_ELTEVEL + "/jt-assetbundle/android/model-target/";
    public static final String sDOWNLOAD_STICKER = sDOWNLOAD_ELTEVEL + "/jt-assetbundle/android/sticker/";
    public static final String sDOWNLOAD_GAME = sDOWNLOAD_ELTEVEL + "/jt-assetbundle/android/game/";
    public static final String sDOWNLOAD_DEMO_ASSET = sDOWNLOAD_ELTEVEL + "/jt-assetbundle/android/demo/";

    private static final String ELTEVEL_CLIP_DOMAIN = "https://clip.vendor.example";

    public static final String sPHOTO_DOMAIN = "http://photo-1.vendor.example";
    public static final String sSEARCH_DOMAIN = "http://search.vendor.example";

    public static final String sJERTAM_DOMAIN = "http://www.partner.example";

    public static final String s10SOOK_DOMAIN = "http://campaign.bank.example";

    public static final String sAGREEMENT_URL = "https://member.vendor.example/user/Agreement";


    public static final String sELTEVEL_DOMAIN = "member.vendor.example";
    public static final String sELTEVEL_PREFIX = "https://";
    /**
     * Seconds, used for the read, write and connect timeouts alike.
     */
    private final int mTimeOut = 90;
    private Retrofit mClient;
    private OkHttpClient mOkClient;

    public ConnectServer() {
        setNetworkInterceptors();
    }

    /**
     * Returns a new builder each time so both branches of setNetworkInterceptors share one
     * configuration. header() replaces any User-Agent the request already carries rather than
     * adding a second one.
     */
    private OkHttpClient.Builder getOkHttpClientBuilder() {
        return new OkHttpClient
                .Builder()
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .header("User-Agent", "android")
                            .build();
                    return chain.proceed(request);
                })
                .readTimeout(mTimeOut, TimeUnit.SECONDS)
                .writeTimeout(mTimeOut, TimeUnit.SECONDS)
                .connectTimeout(mTimeOut, TimeUnit.SECONDS);
    }

    /**
     * Tries the custom TLS setup first on KitKat and older. If any step throws, it falls through
     * to the plain client, so mOkClient is set on every path.
     */
    private void setNetworkInterceptors() {
        // older platforms need a custom socket factory to enable TLS 1.1/1.2
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null keystore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp needs one X509TrustManager paired with the socket factory; any other set
                // aborts into the catch block and the plain client.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }

                mOkClient = getOkHttpClientBuilder()
                        .sslSocketFactory(new TLSSocketFactory(), (X509TrustManager) trustManagers[0])
                        .build();
                // Returning here keeps the configured client from being overwritten by the plain
                // one below.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mOkClient = getOkHttpClientBuilder().build();
    }

    /**
     * Cancels through the shared dispatcher; any exception is only printed.
     */
    public void cancelAllRetrofit() {
        try {
            mOkClient.dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Retrofit on every call and stores it in mClient. The Gson configuration skips
     * final, transient and static fields during both serialization and parsing.
     */
    public EltevelAPIService getEltevelApi(Context context) {
        mClient = new Retrofit.Builder()
                .baseUrl(ConnectServer.ELTEVEL_CLIP_DOMAIN)
                .client(mOkClient)
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder()
                                .excludeFieldsWithModifiers(
                                        Modifier.FINAL,
                                        Modifier.TRANSIENT,
                                        Modifier.STATIC)
                                .create()))
                .build();
        return mClient.create(EltevelAPIService.class);
    }
}
