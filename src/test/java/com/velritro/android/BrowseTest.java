/*
 * Checks start-up and browsing end to end. Each test builds SplashScreenActivity from the launcher
 * intent, allows its permission request, settles the main looper while the catalogue syncs, and
 * clicks Agree in the privacy dialog to start MainActivity. Expected counts and names come from
 * the sample file under stubs/server/data, loaded in setUp, so the assertions follow that data
 * rather than fixed numbers. Stored clips are read back from two stores, tb_allclip through
 * SQLiteHandler and the Room GetClipContentAll_table, and network routing is controlled with
 * AppHost.routed. Banner slide timers are counted as live threads.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.Structure.AppRoomDatabase;
import com.velritro.android.Structure.allClipContent.GetClipContentAll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 8: start-up and browsing (home, see all, groups) from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject sample;

    @Before
    public void setUp() throws IOException {
        AppHost.setUpDevice();
        // The path is relative, so it resolves against the working directory and the tests must
        // run from the module root. The bytes are decoded as UTF-8.
        sample = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/sample.json")), "UTF-8"), JsonObject.class);
    }

    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // Answers the splash's permission request with Allow. Without this the splash would wait
        // on the request.
        AppHost.allowPermissions(splash);
        // The catalogue sync and the privacy dialog happen during this settle.
        AppHost.settle();
        return splash;
    }

    private static Dialog privacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the latest dialog only when it is showing and has an Agree button, which marks
        // it as the privacy dialog. Otherwise it returns null, which lets tests assert that the
        // dialog did not appear.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.button_agree) != null ? dialog : null;
    }

    private MainActivity startMain() {
        launch();
        // Works only on a first run. Once Agree has been stored, privacy() returns null and this
        // throws a NullPointerException.
        privacy().findViewById(R.id.button_agree).performClick();
        MainActivity main = (MainActivity) AppHost.startNext();
        AppHost.settle();
        return main;
    }

    private List<Integer> tableIds(String sql) {
        List<Integer> ids = new ArrayList<>();
        // The SQL text picks the store: a query naming tb_allclip goes to the SQLiteHandler
        // database, and any other query goes to Room. Try-with-resources closes both the handler
        // and the cursor.
        try (SQLiteHandler db = new SQLiteHandler(app);
             Cursor c = sql.contains("tb_allclip") ? db.getReadableDatabase().rawQuery(sql, null) : AppRoomDatabase.getDatabase(app).query(sql, null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        // Sorting makes the comparison ignore row order, which neither store guarantees.
        Collections.sort(ids);
        return ids;
    }

    private List<Integer> sampleIds(String list, String member) {
        List<Integer> ids = new ArrayList<>();
        // Collects one integer member from each object of a top-level array in the sample, in file
        // order.
        for (JsonElement e : sample.getAsJsonArray(list)) ids.add(e.getAsJsonObject().get(member).getAsInt());
        return ids;
    }

    private void addStaleClip() {
        try (SQLiteHandler db = new SQLiteHandler(app)) {
            // Clip 999 is not among the sample's clips, so a successful sync must remove it and a
            // failed one must keep it.
            db.getWritableDatabase().execSQL("INSERT INTO tb_allclip (VelritroID, ClipName) VALUES (?, ?)", new Object[] {999, "stale"});
        }
    }

    /** The banner page for one position, as the pager shows it there. */
    private static View bannerPage(ViewPager pager, int position) {
        // Asks the adapter for the page at that position, so a page that is not currently on
        // screen can still be clicked.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void startUpRefreshesTheCatalogueAsksPrivacyOnceThenOpensMain() {
        addStaleClip();
        GetClipContentAll.AllClip stale = new GetClipContentAll.AllClip();
        stale.velritroID = 999;
        // The same stale id goes into the Room table, so both stores start with a row the sync
        // must drop.
        AppRoomDatabase.getDatabase(app).clipContentAllDAO().replace(stale);
        List<Integer> clips = sampleIds("clips", "VelritroID");
        // Sorted, because tableIds returns sorted ids.
        Collections.sort(clips);

        Activity splash = launch();
        assertEquals(clips, tableIds("SELECT VelritroID FROM tb_allclip"));
        assertEquals(clips, tableIds("SELECT velritroID FROM GetClipContentAll_table"));
        // The start-up also stores the clip host under hostmegazy in the keyfile preferences.
        assertEquals("clip-host.example", app.getSharedPreferences("com.velritro.android.keyfile", 0).getString("hostmegazy", null));
        // The first activity started is the permission request itself. The next call then shows
        // that nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity()); // nothing opens before Agree
        privacy().findViewById(R.id.button_agree).performClick();
        // Agree records STATUS in the privacy preferences, and the second launch reads that to
        // skip the dialog.
        assertTrue(app.getSharedPreferences("com.velritro.android.privacy", 0).getBoolean("STATUS", false));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with a cid extra.
        assertTrue(main.hasExtra("cid"));
        assertTrue(splash.isFinishing());

        // Second run: no privacy dialog, straight on.
        ShadowDialog.reset();
        launch();
        assertNull(privacy());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedCatalogueCallKeepsTheStoredClipsAndStillGoesOn() {
        addStaleClip();
        // routed sends every connection through NO_NETWORK while launch runs, then restores the
        // previous proxy selector even if launch throws.
        AppHost.routed(uri -> AppHost.NO_NETWORK, this::launch); // no network: every connection fails
        // After the failed call only the stale clip is left, so the stored catalogue is kept
        // rather than emptied.
        assertEquals(Collections.singletonList(999), tableIds("SELECT VelritroID FROM tb_allclip"));
        privacy().findViewById(R.id.button_agree).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAsksForItsGroupsOverTls() {
        // Proxy.NO_PROXY lets the connections go out directly while every address the app asks for
        // is recorded.
        List<URI> asked = AppHost.routed(uri -> Proxy.NO_PROXY, this::startMain);
        List<String> groups = new ArrayList<>();
        // Keeps the scheme of each request to the clip vendor host. "socket" URIs are skipped
        // because the JDK also asks the proxy selector about plain socket connections, using that
        // scheme.
        for (URI uri : asked) if ("clip.vendor.example".equals(uri.getHost()) && !"socket".equals(uri.getScheme())) groups.add(uri.getScheme());
        assertFalse(groups.isEmpty());
        // Every request left to that host must use https.
        assertEquals(Collections.nCopies(groups.size(), "https"), groups);
    }

    @Test
    public void homeShowsSlidingGroupBannersAndOneRowPerSection() {
        MainActivity main = startMain();
        JsonArray sections = sample.getAsJsonArray("sections");
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // One row per section in the sample.
        assertEquals(sections.size(), rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals(sections.get(0).getAsJsonObject().get("Title").getAsString(), ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView cards = row.findViewById(R.id.recyclerView);
        assertEquals(sections.get(0).getAsJsonObject().getAsJsonArray("Data").size(), cards.getAdapter().getItemCount());
        String first = sample.getAsJsonArray("clips").get(0).getAsJsonObject().get("ClipName").getAsString();
        // The first card of the first row is expected to be the sample's first clip.
        assertEquals(first, ((TextView) cards.getChildAt(0).findViewById(R.id.Clipname)).getText().toString());

        ViewPager banner = main.findViewById(R.id.viewPagerBanner);
        assertEquals(sample.getAsJsonArray("groups").size(), banner.getAdapter().getCount());
        // Waits up to 12 seconds of host time, settling in short rounds, for the pager to leave
        // page 0. settle advances the device clock along with the host's, so the slide delay comes
        // due.
        for (long end = System.currentTimeMillis() + 12000; banner.getCurrentItem() == 0 && System.currentTimeMillis() < end; ) {
            AppHost.settle(100, 500);
        }
        AppHost.settle(); // each group list the view model emitted starts a slide timer: let them all slide
        assertTrue(banner.getCurrentItem() > 0);

        // A banner with a link opens it; one without opens its group (screen 5).
        JsonObject link = sample.getAsJsonArray("groups").get(2).getAsJsonObject();
        // Group 2 carries a LinkName, so its page opens an ACTION_VIEW intent on that link.
        bannerPage(banner, 2).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(link.get("LinkName").getAsString()), intent.getData());
        // Group 0 has no link, so its page opens the group screen with current set to 5 and the
        // group's name in the Group extra.
        bannerPage(banner, 0).findViewById(R.id.image).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("current", -1));
        assertEquals(sample.getAsJsonArray("groups").get(0).getAsJsonObject().get("GroupName").getAsString(), intent.getStringExtra("Group"));
    }

    /** Live java.util.Timer threads: the banners' slide timers. */
    private static long timers() {
        // java.util.Timer names its thread "Timer-" plus a number by default, so each live timer
        // counts once.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void homeKeepsOneBannerTimerThatPauseStopsAndResumeStartsAgain() {
        launch();
        privacy().findViewById(R.id.button_agree).performClick();
        // Taken before MainActivity exists, so timer threads left from earlier work are
        // subtracted.
        long before = timers();
        // Kept as a controller so the test can pause and resume the activity itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppHost.settle();
        assertEquals(1, timers() - before); // however often the group store emitted
        main.pause();
        AppHost.settle();
        // After pause, the timer's thread must be gone. The settle before this gives the thread
        // time to end.
        assertEquals(0, timers() - before);
        main.resume();
        AppHost.settle();
        assertEquals(1, timers() - before);
    }

    @Test
    public void categoryTabKeepsOneBannerTimerWhenItsHeaderIsBoundAgainOrRecreated() {
        MainActivity main = startMain();
        main.findViewById(R.id.buttonCategory).performClick();
        AppHost.settle();
        // The baseline count once the Category tab has its banner timer running.
        long one = timers();
        ((RecyclerView) main.findViewById(R.id.rvViewpager)).getAdapter().notifyItemChanged(0);
        AppHost.settle();
        assertEquals(one, timers());
        main.findViewById(R.id.buttonCategory).performClick(); // a new Category tab in place of this one
        AppHost.settle();
        // Replacing the tab must end the old tab's timer, so the count stays the same.
        assertEquals(one, timers());
    }

    @Test
    public void seeAllShowsTheSectionsClips() {
        MainActivity main = startMain();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        rows.getChildAt(0).findViewById(R.id.ivSeeall).performClick();
        Activity seeAll = AppHost.startNext();
        AppHost.settle();
        // See all opens screen 4, passed as the current extra.
        assertEquals(4, seeAll.getIntent().getIntExtra("current", -1));
        JsonObject section = sample.getAsJsonArray("sections").get(0).getAsJsonObject();
        assertEquals(section.get("Title").getAsString(), ((TextView) seeAll.findViewById(R.id.txtTitle)).getText().toString());
        RecyclerView cards = seeAll.findViewById(R.id.rvViewAll2);
        assertEquals(section.getAsJsonArray("Data").size(), cards.getAdapter().getItemCount());
        String first = sample.getAsJsonArray("clips").get(0).getAsJsonObject().get("ClipName").getAsString();
        assertEquals(first, ((TextView) cards.getChildAt(0).findViewById(R.id.Clipname)).getText().toString());
    }

    @Test
    public void allGroupsOpensAGroupsClips() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_all_groups);
        Activity all = AppHost.startNext();
        AppHost.settle();
        RecyclerView groups = all.findViewById(R.id.rvViewAll2);
        assertEquals(sample.getAsJsonArray("groups").size(), groups.getAdapter().getItemCount());
        // imageView3 is the clickable image on the first group's row.
        groups.getChildAt(0).findViewById(R.id.imageView3).performClick();
        Activity group = AppHost.startNext();
        AppHost.settle();
        String name = sample.getAsJsonArray("groups").get(0).getAsJsonObject().get("GroupName").getAsString();
        assertEquals(name, ((TextView) group.findViewById(R.id.txtTitle)).getText().toString());
        int inGroup = 0;
        // Counts the sample's clips whose GroupName matches. The group screen must show exactly
        // that many cards.
        for (JsonElement clip : sample.getAsJsonArray("clips")) {
            if (name.equals(clip.getAsJsonObject().get("GroupName").getAsString())) inGroup++;
        }
        RecyclerView cards = group.findViewById(R.id.rvViewAll3);
        assertEquals(inGroup, cards.getAdapter().getItemCount());
        assertEquals(name, ((TextView) cards.getChildAt(0).findViewById(R.id.GroupName)).getText().toString());
    }

    @Test
    public void categoryTabShowsBannersAndSectionPagers() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_all_groups); // the group banners are then in the image cache
        AppHost.startNext();
        AppHost.settle();
        main.findViewById(R.id.buttonCategory).performClick();
        AppHost.settle();
        RecyclerView rows = main.findViewById(R.id.rvViewpager);
        // One banner row sits ahead of one row per section.
        assertEquals(sample.getAsJsonArray("sections").size() + 1, rows.getAdapter().getItemCount());
        ViewPager banners = rows.getChildAt(0).findViewById(R.id.view_pager2);
        assertEquals(sample.getAsJsonArray("groups").size(), banners.getAdapter().getCount());
        // A height above zero shows the banner pager was laid out with a size.
        assertTrue(banners.getHeight() > 0);
        ViewPager cards = rows.getChildAt(1).findViewById(R.id.view_pager2);
        assertEquals(sample.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("Data").size(), cards.getAdapter().getCount());
    }

    @Test
    public void homeCardsSeeTheLoggedInUsersLoves() {
        // apply updates the in-memory preferences at once, so the screens built next already see
        // the session.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putBoolean("Session", true).putInt("UserID", 77).apply();
        int clip = sampleIds("clips", "VelritroID").get(0);
        // The love key is the clip id followed by the user id, as text, and the clip id is the
        // value. For example, clip 12 and user 77 give the key "1277".
        app.getSharedPreferences("LOVE_CONTENT", 0).edit().putInt(clip + "" + 77, clip).apply();
        MainActivity main = startMain();
        RecyclerView cards = ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.recyclerView);
        // The first card's love button is disabled because this user has already loved that clip.
        assertFalse(cards.getChildAt(0).findViewById(R.id.IBlove).isEnabled());
    }

    @Test
    public void hamburgerScreensShowTheTitleTheMenuSends() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_contact_us);
        Activity contact = AppHost.startNext();
        // The title bar shows the string of the menu item that opened the screen.
        assertEquals(main.getString(R.string.menu_contact_us), ((TextView) contact.findViewById(R.id.textTitle_hamburger_menu)).getText().toString());
    }
}
