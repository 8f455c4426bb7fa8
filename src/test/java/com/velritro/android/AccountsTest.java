/*
 * Exercises the app's account authenticator and HostConnect's token handling through Android's
 * AccountManager, doing the registration the system would do at install. Before each test, setUp
 * finds the manifest's authenticator service, registers its declared account type with the shadow
 * AccountManager, stores the host prefix, and builds a bare Activity for createAccount. The tests
 * create accounts with createAccount, fetch tokens with updateAuthentication, and remove accounts
 * with deleteAccount. Whether a token is fetched again is governed by a lastupdate time in the
 * package's ".authtoken" preferences.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;

import com.eltevel.clientsecurityv4.HostConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;

/** Issue 13: the account authenticator and HostConnect's tokens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shares the application with HostConnect, so accounts it adds are visible through this
     * manager.
     */
    private final AccountManager accountManager = AccountManager.get(app);
    /**
     * Set in setUp. Its name is the service class the first test instantiates.
     */
    private ServiceInfo authenticatorService;
    /**
     * A plain Activity, used only as the context createAccount takes.
     */
    private Activity activity;

    /** What the system does at install: finds the manifest's authenticator and registers its account type. */
    @Before
    public void registerAuthenticator() throws Exception {
        // Must run first, so the package info carries signatures before anything reads it.
        AppHost.setUpDevice();
        PackageManager pm = app.getPackageManager();
        // get(0) needs the manifest to declare at least one service for the authenticator action
        // in this package. With none, setUp fails with IndexOutOfBoundsException.
        authenticatorService = pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = authenticatorService.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips the XML prolog up to the first start tag, the element whose attributes the next
        // line reads.
        while (xml.next() != XmlPullParser.START_TAG) { }
        // The account type is read from the Android namespace, so the registered type is whatever
        // the XML declares. The first test checks that it equals the package name.
        shadowOf(accountManager).addAuthenticator(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
        // The host the splash screen stores on every start.
        app.getSharedPreferences("com.velritro.android.keyfile", 0).edit().putString("prefix", "http://").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void authenticatorServiceBindsAndAnswersForTheAppsAccountType() throws Exception {
        assertEquals(app.getPackageName(), accountManager.getAuthenticatorTypes()[0].type);
        new HostConnect().createAccount(activity, "demo", "demo1234", "stored-token");

        // Granted only for the direct binder call below; createAccount above ran without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The service class named in the manifest entry is loaded by name, so the test follows
        // whatever class the manifest declares.
        Service service = Robolectric.buildService(Class.forName(authenticatorService.name).asSubclass(Service.class)).create().get();
        IBinder binder = service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // The one-slot array lets the anonymous callback hand back its result. answer[0] is read
        // right after the call, so the answer must arrive synchronously.
        Bundle[] answer = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answer[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        }, new Account("demo", app.getPackageName()), HostConnect.AUTHTOKEN_TYPE_READ_ONLY, new Bundle());
        assertEquals("stored-token", answer[0].getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void tokenIsRefreshedFromTheServerOnlyAfterAMinute() {
        HostConnect hostConnect = new HostConnect();
        hostConnect.createAccount(activity, "demo", "demo1234", "stored-token");
        // For a name that has no account, "emptyaccount" comes back instead of a token.
        assertEquals("emptyaccount", hostConnect.updateAuthentication(app, "nobody"));

        String fresh = hostConnect.updateAuthentication(app, "demo");
        // With the right password the server issues a new token, which must differ from both the
        // stored one and "badtoken". The token is the assertion's message, so a failure prints it.
        assertTrue(fresh, !fresh.isEmpty() && !fresh.equals("stored-token") && !fresh.equals("badtoken"));
        // The new token is also written into AccountManager under the read-only token type.
        assertEquals(fresh, accountManager.peekAuthToken(new Account("demo", app.getPackageName()), HostConnect.AUTHTOKEN_TYPE_READ_ONLY));
        // A second call inside the cache period returns the same token without signing in again.
        assertEquals(fresh, hostConnect.updateAuthentication(app, "demo"));

        expireCachedToken();
        String next = hostConnect.updateAuthentication(app, "demo");
        assertNotEquals(fresh, next);
    }

    @Test
    public void storedTokenIsUsedWhenTheServerRefusesTheSignIn() {
        HostConnect hostConnect = new HostConnect();
        hostConnect.createAccount(activity, "demo", "wrong-password", "stored-token");
        // When the server refuses the password, updateAuthentication falls back to the token given
        // to createAccount.
        assertEquals("stored-token", hostConnect.updateAuthentication(app, "demo"));
    }

    @Test
    public void deleteAccountRemovesTheAccounts() {
        HostConnect hostConnect = new HostConnect();
        hostConnect.createAccount(activity, "demo", "demo1234", "stored-token");
        hostConnect.createAccount(activity, "mali", "mali1234", "other-token");
        Account otherApps = new Account("demo", "com.example.other"); // another app's account, same name
        shadowOf(accountManager).addAccount(otherApps);
        // Only accounts of the package's own type are removed; the other app's account of the same
        // name must survive.
        hostConnect.deleteAccount(app);
        assertEquals("[]", Arrays.toString(accountManager.getAccountsByType(app.getPackageName())));
        assertEquals("[" + otherApps + "]", Arrays.toString(accountManager.getAccounts()));
        // With the accounts gone, a token request behaves as for an unknown name.
        assertEquals("emptyaccount", hostConnect.updateAuthentication(app, "demo"));
    }

    /** Moves the cached token's expiry, which HostConnect keeps in its preferences, into the past. */
    private void expireCachedToken() {
        // lastupdate is set one millisecond before now. The test expects any time in the past to
        // count as expired, so the next updateAuthentication fetches again.
        app.getSharedPreferences(app.getPackageName() + ".authtoken", 0).edit()
                .putLong("lastupdate", System.currentTimeMillis() - 1).commit();
    }
}
