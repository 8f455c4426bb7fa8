// Stand-in for the Facebook SDK (a sign-in service), written for this project: the SDK's set-up.
// The stand-in needs none; its context is the running application's.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private static boolean debugEnabled;

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void sdkInitialize(Context context) {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
