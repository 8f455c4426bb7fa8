// Stand-in for the Facebook SDK (a sign-in service), written for this project. Its login screen
// asks nothing: the stand-in user (id 10001 on the stand-in server's Graph, token "stand-in-token")
// approves at once, and the result comes back to the caller's onActivityResult as a login screen's
// would. The callbacks registered with the caller's CallbackManager then get the LoginResult, and
// the token becomes the current one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xFB01;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String STAND_IN_TOKEN = "stand-in-token";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE) {
                return false;
            }
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
                callback.onError(new FacebookException("login returned no token"));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent result = loginScreen();
        new Handler(Looper.getMainLooper()).post(
                () -> fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent result = loginScreen();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod(
                        "onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, result);
            } catch (ReflectiveOperationException e) {
                throw new FacebookException(e.toString());
            }
        });
    }

    private static Intent loginScreen() {
        return new Intent().putExtra(EXTRA_TOKEN, STAND_IN_TOKEN);
    }
}
