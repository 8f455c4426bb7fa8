package com.velritro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.velritro.android.device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): launches the app from its launcher intent against the stand-in server,
 * allows storage as a user would, agrees to the privacy dialog, and saves each screen reached
 * under target/screens/. Run by the "start" profile only.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.setUpDevice();
        Device.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        AppHost.allowPermissions(activity);
        for (int step = 1; activity != null; step++) {
            AppHost.settle();
            System.out.println("Screen " + step + ": " + AppHost.screenshot(activity, step + "-" + activity.getClass().getSimpleName()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_agree) != null) {
                dialog.findViewById(R.id.button_agree).performClick();
                AppHost.settle();
            }
            activity = AppHost.startNext();
        }
    }
}
