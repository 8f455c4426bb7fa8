/*
 * Robolectric tests of the app's start and one database call. The first two launch
 * SplashScreenActivity from the manifest's launcher intent and check its storage permission
 * request. A denial finishes the activity. A splash recreated while the prompt is up still handles
 * a grant and goes on to a dialog holding the agree button. The last test checks that
 * SQLiteHandler.updateImage writes the given platform into every row of tb_allclip.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.velritro.android.SQLite.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void startsFromTheManifestLauncherAndAsksForStorage() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velritro.android");
        assertNotNull(launcher);
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        AppHost.setUpDevice();
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Index 1 of the requested permissions: storage write is the second of the permissions
        // asked for in one request, so the request must hold at least two.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void theStorageAnswerReachesARotatedSplashAndADenialClosesIt() {
        AppHost.setUpDevice();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velritro.android");
        ActivityController<SplashScreenActivity> denied = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        String[] asked = shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions;
        // Request code 1 with both results denied: the activity has to finish rather than stay on
        // the splash screen.
        denied.get().onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue("no endless splash", denied.get().isFinishing());

        // The phone turns while the prompt is up; the user then taps Allow.
        SplashScreenActivity rotated = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().recreate().get();
        assertFalse(rotated.isFinishing());
        // Grants the permissions in the shadow application too, so later permission checks agree
        // with the GRANTED results passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        rotated.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        // getLatestDialog gives null when no dialog was shown, so that case ends in a
        // NullPointerException here rather than in the assertion's message.
        assertNotNull("the privacy step follows the catalogue", ShadowDialog.getLatestDialog().findViewById(R.id.button_agree));
    }

    @Test
    public void updateImageStoresThePlatformOnTheClips() {
        try (SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication())) {
            // Two rows, both 'ios': a single distinct value afterwards proves that every row
            // changed, not just one.
            db.getWritableDatabase().execSQL("INSERT INTO tb_allclip (VelritroID, ActivePlatform) VALUES (1, 'ios'), (2, 'ios')");
            db.updateImage("android");
            try (Cursor c = db.getReadableDatabase().rawQuery("SELECT DISTINCT ActivePlatform FROM tb_allclip", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(1, c.getCount());
                assertEquals("android", c.getString(0));
            }
        }
    }
}
