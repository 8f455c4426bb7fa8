/*
 * Bound service in which each bind builds a fresh AppAuthenticator for this service and returns
 * that authenticator's binder to the client.
 */
package com.velritro.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        AppAuthenticator authenticator = new AppAuthenticator(this);
        return authenticator.getIBinder();
    }
}
