/*
 * Drives the account screens the way a user reaches them: each test builds MainActivity, clicks a
 * menu item, starts the activity that click asked for through AppHost.startNext, and runs the main
 * looper with AppHost.settle before asserting. What login, register and Facebook sign-in produce
 * is read back from the "User" shared preferences, and how a screen ends shows whether it
 * succeeded: a finishing screen means the action went through. The notice tests also need the clip
 * table that the splash start-up fills, so they run the splash first.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.SQLite.SQLiteHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Issue 10: login, register, Facebook login, notices and contact us, from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() {
        // Runs before every test, so the package is signed, external storage is mounted and
        // Retrofit answers on the main thread before any activity is built.
        AppHost.setUpDevice();
    }

    /** Opens a screen from MainActivity's menu as a user does (the menu needs no home tab, so MainActivity is only created). */
    private static Activity openMenu(int item) {
        // Only create() runs here. The menu click goes through the shadow, and the screen it opens
        // is built separately by startNext.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).clickMenuItem(item);
        // startNext returns null when the click started nothing, so a wrong menu id shows up later
        // as a NullPointerException rather than here.
        Activity screen = AppHost.startNext();
        // Lets the new screen's network calls answer and post their results before the caller
        // reads its views.
        AppHost.settle();
        return screen;
    }

    private static Activity logIn(String name, String password) {
        // Submits the form, then settles. The returned screen is finishing only if the login
        // succeeded, and the tests use that as the success signal.
        Activity screen = openMenu(R.id.menu_login);
        ((EditText) screen.findViewById(R.id.edtUsername)).setText(name);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
        AppHost.settle();
        return screen;
    }

    private static SharedPreferences user() {
        // Mode 0 is MODE_PRIVATE. The file is opened again on every call, so each read sees what
        // the screens committed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", 0);
    }

    @Test
    public void passwordLoginWritesTheSessionAndReturns() {
        Activity screen = logIn("demo", "demo1234");
        // A successful login closes the screen.
        assertTrue(screen.isFinishing());
        assertTrue(user().getBoolean("Session", false));
        assertEquals(1, user().getInt("UserID", 0));
        assertEquals("demo", user().getString("Username", null));
        // A password login stores "User" here. The Facebook path stores "UserSocial" instead.
        assertEquals("User", user().getString("UserSocial", null));
        assertEquals("demo1234", user().getString("Password", null));
    }

    @Test
    public void wrongPasswordOrEmptyFieldChangesNothing() {
        Activity screen = logIn("demo", "wrong");
        assertFalse(screen.isFinishing());
        // A refused login must leave the preferences completely empty, not just without the
        // Session flag.
        assertTrue(user().getAll().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the server's refusal is told
        // android.R.id.message is the platform alert dialog's text view, which holds the refusal
        // message.
        assertEquals("เกิดข้อผิดพลาดในการเข้าสู่ระบบ", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        EditText password = screen.findViewById(R.id.edtPassword);
        // With the password cleared, the check happens on the device. The click only sets an error
        // on the field and sends no request, so no settle is needed.
        password.setText("");
        screen.findViewById(R.id.button_login).performClick();
        assertEquals("กรุณากรอกรหัสผ่าน", password.getError().toString());
        // The username is still filled in, so only the password field carries an error.
        assertNull(((EditText) screen.findViewById(R.id.edtUsername)).getError());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registeredUserCanThenLogIn() {
        // nanoTime makes the name unique, so a later run does not try to register a name the
        // server already holds.
        String name = "user" + System.nanoTime();
        Activity screen = openMenu(R.id.menu_login);
        // goRegister switches this same activity to its register form, so the screen reference
        // stays valid and the username and password ids are reused.
        screen.findViewById(R.id.goRegister).performClick();
        AppHost.settle();
        ((EditText) screen.findViewById(R.id.edtUsername)).setText(name);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("secret1");
        ((EditText) screen.findViewById(R.id.edtEmail)).setText(name + "@member.example");
        screen.findViewById(R.id.button_register).performClick();
        AppHost.settle();
        assertTrue(screen.isFinishing());
        int id = user().getInt("UserID", 0);
        assertTrue(id > 3);
        // Clearing the session makes the next login start logged out. The id check that follows
        // then proves the server returns the same id for the new name.
        user().edit().clear().commit();
        assertTrue(logIn(name, "secret1").isFinishing());
        assertEquals(id, user().getInt("UserID", 0));
        assertEquals(name, user().getString("Username", null));
    }

    @Test
    public void facebookLoginWritesTheSocialSession() {
        Activity screen = openMenu(R.id.menu_login);
        // The test expects this single click, followed by one settle, to finish the whole Facebook
        // sign-in.
        screen.findViewById(R.id.fb).performClick();
        AppHost.settle();
        assertTrue(screen.isFinishing());
        assertTrue(user().getBoolean("Session", false));
        assertTrue(user().getInt("UserID", 0) > 0);
        // A social login marks UserSocial with "UserSocial" and keeps the name under
        // UsernameSocial, not Username.
        assertEquals("UserSocial", user().getString("UserSocial", null));
        assertEquals("Stand-in User", user().getString("UsernameSocial", null));
    }

    @Test
    public void facebookSignInAnsweredAfterTheUserLeftIsDropped() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(main).clickMenuItem(R.id.menu_login);
        // The screen is built into a controller here, instead of through startNext, so the test
        // can drive pause, stop and destroy itself.
        ActivityController<HamburgerMenuActivity> screen = Robolectric.buildActivity(HamburgerMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppHost.settle();
        screen.get().findViewById(R.id.fb).performClick();
        // Steps one main-looper task at a time instead of settling, so the loop stops as soon as
        // the loading dialog shows, before the sign-in answers. 500 rounds with a 10 ms sleep cap
        // the wait at about five seconds plus task time.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the Graph answer, which shows the loading dialog and sends the sign-in
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy(); // the user leaves before the sign-in answers
        // There is no assertion after this. The test passes if the late answer runs against the
        // destroyed screen without throwing.
        AppHost.settle();
    }

    @Test
    public void noticesAreSyncedListedAndOpened() {
        // The start fills tb_allclip, which a BANNER notice reads.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Answers the splash's permission request with Allow, so the start-up carries on.
        AppHost.allowPermissions(splash);
        AppHost.settle();
        // The BANNER card's love button, checked below, depends on this login.
        logIn("demo", "demo1234");
        Activity screen = openMenu(R.id.menu_notices);
        RecyclerView list = screen.findViewById(R.id.rvViewAllNoti);
        // The server is expected to list three notices, in this order: Reward, then the BANNER
        // clip, then NEWS.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Reward", ((TextView) list.getChildAt(0).findViewById(R.id.txtNotiTitle)).getText().toString());

        list.getChildAt(1).performClick(); // BANNER: the clip's card, whose love button sees the login
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("Dance Floor", ((TextView) banner.findViewById(R.id.Clipname)).getText().toString());
        banner.findViewById(R.id.IBlove).performClick();
        AppHost.settle();
        // Once the logged-in user has loved the clip, the button is disabled.
        assertFalse(banner.findViewById(R.id.IBlove).isEnabled());
        banner.dismiss();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out again
        list.getChildAt(2).performClick(); // NEWS: its title and detail
        assertEquals("New clips every week.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDetail)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A REWARD notice opens a plain message dialog with the no-data text.
        list.getChildAt(0).performClick(); // REWARD: nothing to show
        assertEquals("ไม่มีข้อมูล", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 3; i++) {
            // Each getDrawable call returns a new Drawable, so the test compares constant states
            // to check that all three rows use the n2 resource.
            assertEquals(screen.getDrawable(R.drawable.n2).getConstantState(),
                    ((ImageView) list.getChildAt(i).findViewById(R.id.imageN)).getDrawable().getConstantState());
        }
    }

    @Test
    public void noticeRemovedByTheServerIsDropped() {
        // A NEWS notice with id 4 is stored only on the device. The list still shows three rows
        // after the sync, so a notice the server no longer lists is removed.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).addNotice(4, "NEWS", "Old news", "", "", 0, "2024-04-01", "20240401", 1, "");
        RecyclerView list = openMenu(R.id.menu_notices).findViewById(R.id.rvViewAllNoti);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Reward", ((TextView) list.getChildAt(0).findViewById(R.id.txtNotiTitle)).getText().toString());
    }

    @Test
    public void contactUs() {
        Activity screen = openMenu(R.id.menu_contact_us);
        // The title bar shows the string of the menu item that opened the screen.
        assertEquals(screen.getString(R.string.menu_contact_us), ((TextView) screen.findViewById(R.id.textTitle_hamburger_menu)).getText().toString());
        assertTrue(screen.findViewById(R.id.fragment_contact_us).isShown());
    }
}
