/*
 * Robolectric tests that drive the app's clip cards through real activities, then check the files
 * left on emulated external storage and the intents the app starts. Each test begins from start(),
 * which launches the splash screen once so the catalogue is filled. A test then builds
 * MainActivity, or HamburgerMenuActivity with a "current" screen number, and taps card buttons.
 * The click and answer helpers always settle afterwards, so background downloads and delayed posts
 * finish before the asserts read the downloads and previews folders. Network paths are shaped
 * through AppHost.routed, whose per-URI proxy choice can fail cleartext or just record each URI
 * the app connected to.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.DownloadTaskNew;
import com.velritro.android.fragment.hambergerMenu.LoginFragment;
import com.velritro.android.newFragment.category.adapter.NewCustomViewpagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Clip card actions (download, delete, preview, play, love, lovers, partner), My downloads and My faces. */
@RunWith(RobolectricTestRunner.class)
public class ClipCardTest {
    /**
     * The Robolectric application, used by the helpers for preferences, the package manager and
     * the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set again by start() before each test, so they always point under the current test's
     * external storage root.
     */
    private File downloads, previews;

    /** The app's start fills the catalogue (tb_allclip and Room) from the stand-in server. */
    @Before
    public void start() {
        AppHost.setUpDevice();
        // The package's own launch intent, so the splash starts with the extras and category a
        // launcher would give it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume before AppHost.allowPermissions gets the running
        // splash; settle then lets the catalogue load finish.
        AppHost.allowPermissions(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
        AppHost.settle();
        // The splash's own startActivity calls are dropped here, so the first started() in a test
        // sees only what the test caused.
        shadowOf(app).clearNextStartedActivities();
        // FileProvider keeps the resolved roots of each authority in this static map. An entry
        // left from an earlier test would build content URIs against that test's storage root.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // each test has its own storage
        // Built by hand to match the folders the app writes to; tests compare File objects under
        // it directly.
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/Files");
        downloads = new File(files, "VelriTro Downloads");
        previews = new File(files, "VelriTro Preview");
    }

    /** What LoginFragment's password login writes for the server's user demo (CustomerID 1). */
    private void logIn() {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the next activity built
        // already reads a logged-in session.
        app.getSharedPreferences("User", 0).edit().putInt("UserID", 1).putString("UserSocial", "User").putString("Username", "demo")
                .putString("UsernameSocial", "").putBoolean("Session", true).putString("Password", "demo1234").commit();
    }

    /** The home's first section ("New clips": Dance Floor, Duet Stage, ...), swiped to its second card and back, so that card was bound last. */
    private RecyclerView home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Depth-first search from the decor view; the first RecyclerView holding a
        // NewCustomViewpagerAdapter is the home's first section.
        RecyclerView cards = find(main.getWindow().getDecorView());
        // Each scroll is settled before the next, so a layout pass actually binds position 1 and
        // then rebinds position 0.
        cards.scrollToPosition(1);
        settle();
        cards.scrollToPosition(0);
        settle();
        return cards;
    }

    /**
     * Returns null when no such list is found. The loop checks instanceof ViewGroup before each
     * cast, so a leaf view ends the loop at once.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof NewCustomViewpagerAdapter) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Screen `current` of HamburgerMenuActivity, opened with the extras its senders put. */
    private HamburgerMenuActivity screen(int current, Intent extras) {
        // "current" is put after the caller's extras, so it overrides any "current" those extras
        // carry.
        Intent intent = new Intent(app, HamburgerMenuActivity.class).putExtras(extras).putExtra("current", current);
        HamburgerMenuActivity activity = Robolectric.buildActivity(HamburgerMenuActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The one card of a see-all screen, as MainActivity's clip link opens it. */
    private View seeAllCard(Integer clipId) {
        // A list of a single clip id under "Data", so the see-all list has exactly one row, at
        // adapter position 0.
        HamburgerMenuActivity activity = screen(4, new Intent().putIntegerArrayListExtra("Data", new ArrayList<>(Arrays.asList(clipId))).putExtra("Title", "New clips"));
        return card(activity.findViewById(R.id.rvViewAll2), 0);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so callers ask only for
     * rows on screen after a settle or scroll.
     */
    private static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // performClick runs the listener synchronously; the work it starts is finished by the
        // settle that follows.
        root.findViewById(id).performClick();
        settle();
    }

    /** AppHost.settle, then the device's clock runs on a second for the work that the app posts delayed. */
    private static void settle() {
        // AppHost.settle with its two limits first; idleFor then runs every main-looper task due
        // within the next second.
        AppHost.settle(700, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Presses a button of the newest AlertDialog. The delete questions in these tests are
     * confirmed with BUTTON_NEGATIVE and the login prompt with BUTTON_POSITIVE.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    private Intent started() {
        // Robolectric pops the next started intent off a queue, so each call consumes one intent
        // and returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A card's preview, handed to the player app through the app's FileProvider with a read grant. */
    private void assertPreviewShared(String pack) {
        // The app unpacks a preview to <previews>/<pack>/preview/previewclip.mp4; the file must
        // exist before the intent is checked.
        File mp4 = new File(previews, pack + "/preview/previewclip.mp4");
        assertTrue(mp4.isFile());
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The expected URI is built from the same authority and file, so it matches only if the
        // app shared exactly this file through its provider.
        assertEquals(FileProvider.getUriForFile(app, "com.velritro.android.provider", mp4), video.getData());
        assertEquals("video/mp4", video.getType());
        // Bit test on the flags: the read grant must be set whatever other flags the app adds.
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Runs the clicks on a network that carries no cleartext: every http:// connection fails. */
    private static void withNoCleartext(Runnable clicks) {
        // http URIs are routed to AppHost.NO_NETWORK and every other scheme goes direct, so any
        // fetch the app makes over cleartext fails.
        AppHost.routed(uri -> "http".equals(uri.getScheme()) ? AppHost.NO_NETWORK : Proxy.NO_PROXY, clicks);
    }

    @Test
    public void homeAndCategoryCardsFetchPacksAndPreviewsOverHttps() {
        RecyclerView cards = home();
        View card = card(cards, 0);
        withNoCleartext(() -> {
            click(card, R.id.btnDownload);
            click(card, R.id.btnPreview);
        });
        // Both the pack and the preview were fetched with cleartext blocked, so they could only
        // have come over https.
        assertTrue(new File(downloads, "clip_dance/db/clip.db").isFile());
        assertPreviewShared("clip_dance");

        Activity main = (Activity) card.getContext();
        // The category button shows the sections list; its second child holds the pager with this
        // category's clip pages.
        main.findViewById(R.id.buttonCategory).performClick();
        settle();
        ViewGroup pager = ((RecyclerView) main.findViewById(R.id.rvViewpager)).getChildAt(1).findViewById(R.id.view_pager2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are matched by clip name because the pager's child order is not fixed; only
            // the Duet Stage page is clicked.
            if (text(page, R.id.Clipname).equals("Duet Stage")) withNoCleartext(() -> {
                click(page, R.id.btnDownload);
                click(page, R.id.btnPreview);
            });
        }
        assertTrue(new File(downloads, "clip_duet/db/clip.db").isFile());
        assertPreviewShared("clip_duet");
    }

    @Test
    public void aRecycledHomeCardOfAOneClipGroupKeepsNoGroupLink() {
        RecyclerView cards = home();
        NewCustomViewpagerAdapter adapter = (NewCustomViewpagerAdapter) cards.getAdapter();
        // A fresh holder bound by hand, so one view object is reused across two positions exactly
        // as recycling would.
        NewCustomViewpagerAdapter.MyHolder holder = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(holder, 0); // Dance Floor: Dance Party has three clips
        // Dance Party has three clips, so the group link shows a count.
        assertTrue(text(holder.itemView, R.id.textAllClip).contains("3"));
        adapter.bindViewHolder(holder, 3); // the same view for Partner Clip, its group's only clip
        // The one-clip group must clear the text left by the earlier bind, not keep "3".
        assertEquals("", text(holder.itemView, R.id.textAllClip));
        // Earlier starts are dropped, so the null below proves this tap started nothing.
        shadowOf(app).clearNextStartedActivities();
        holder.itemView.findViewById(R.id.btnAllClip).performClick();
        assertNull(started());
    }

    @Test
    public void homeCardDownloadsItsOwnPackAndDeleteRemovesItAndItsPreview() {
        View card = card(home(), 0);
        assertEquals("Dance Floor", text(card, R.id.Clipname));
        click(card, R.id.btnDownload);
        assertTrue(new File(downloads, "clip_dance/db/clip.db").isFile());
        // The folder holds only clip_dance, so the card downloaded its own pack and no
        // neighbour's.
        assertEquals(Arrays.asList("clip_dance"), Arrays.asList(downloads.list()));
        // A pack on disk turns the same button into DELETE; tapping it again asks before deleting.
        assertEquals("DELETE", text(card, R.id.btnDownload));
        click(card, R.id.btnPreview);
        assertPreviewShared("clip_dance");

        click(card, R.id.btnDownload);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "clip_dance").exists());
        // Deleting a pack removes its unpacked preview folder as well.
        assertFalse(new File(previews, "clip_dance").exists());
        assertEquals("DOWNLOAD", text(card, R.id.btnDownload));
    }

    @Test
    public void noticeCardDeletesThePackItJustDownloaded() {
        RecyclerView notices = screen(1, new Intent()).findViewById(R.id.rvViewAllNoti);
        for (int i = 0; i < notices.getChildCount(); i++) {
            // Notice rows are matched by title; tapping one opens a dialog that shows that clip's
            // card.
            if (text(notices.getChildAt(i), R.id.txtNotiTitle).equals("New clip: Dance Floor")) notices.getChildAt(i).performClick();
        }
        // The dialog's decor view is the root for the card's buttons.
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(card, R.id.btnDownload);
        assertTrue(new File(downloads, "clip_dance/db/clip.db").isFile());
        assertEquals("DELETE", text(card, R.id.btnDownload));
        click(card, R.id.btnDownload);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "clip_dance").exists());
    }

    @Test
    public void previewIsFetchedOnceThenPlayedFromDisk() {
        View card = seeAllCard(2);
        click(card, R.id.btnPreview);
        assertPreviewShared("clip_duet");
        // Fetching a preview leaves the downloads folder without a pack.
        assertFalse(new File(downloads, "clip_duet").exists());
        // No settle after this tap, so the share must be started synchronously from the file
        // already on disk.
        card.findViewById(R.id.btnPreview).performClick();
        assertPreviewShared("clip_duet"); // at once, with no download
    }

    @Test
    public void playDownloadsThePackThenOpensTheCreateScreen() {
        // Screen 5 lists the clips of the group named in "Group"; Quiz Time's first row is Story
        // Mag.
        HamburgerMenuActivity group = screen(5, new Intent().putExtra("Group", "Quiz Time"));
        View card = card(group.findViewById(R.id.rvViewAll3), 0);
        assertEquals("Story Mag", text(card, R.id.Clipname));
        click(card, R.id.btnPlay);
        assertTrue(new File(downloads, "mag_story/db/clip.db").isFile());
        Intent create = started();
        assertEquals(NewCreateActivity.class.getName(), create.getComponent().getClassName());
        // The create screen gets the clip's id, name, type and pack folder name as extras.
        assertEquals(6, create.getIntExtra("ClipID", 0));
        assertEquals("Story Mag", create.getStringExtra("ClipName"));
        assertEquals("cr", create.getStringExtra("ClipType"));
        assertEquals("mag_story", create.getStringExtra("ClipFileName"));

        card.findViewById(R.id.ivClip).performClick(); // on disk now: straight to the create screen
        assertEquals("mag_story", started().getStringExtra("ClipFileName"));
    }

    @Test
    public void loveChangesHeartAndCountThatStayAndTheCountListsTheLovers() throws Exception {
        logIn();
        View card = card(home(), 0);
        ImageButton heart = card.findViewById(R.id.IBlove);
        // The count is read before the tap, so the assert expects exactly one more.
        int before = Integer.parseInt(text(card, R.id.LoveCount));
        heart.performClick();
        settle();
        // Robolectric records the resource a drawable came from; the heart must now show
        // R.drawable.love.
        assertEquals(R.drawable.love, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A loved heart is disabled, so a clip cannot be loved twice from the same card.
        assertFalse(heart.isEnabled());
        assertEquals(String.valueOf(before + 1), text(card, R.id.LoveCount));
        assertEquals("demo", text(card, R.id.LoveName));

        card = card(home(), 0); // the home again: the love stays
        assertFalse(card.findViewById(R.id.IBlove).isEnabled());
        click(card, R.id.LoveCount);
        // The tap on the count started the lovers screen; AppHost.startNext builds it from the
        // queued intent.
        Activity lovers = AppHost.startNext();
        AppHost.settle();
        RecyclerView list = lovers.findViewById(R.id.rvViewLover);
        // A set of names, so a repeated lover from a second page makes its size smaller than the
        // adapter's count.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.txtLovename));
        assertTrue(names.toString(), names.contains("Demo User"));
        assertEquals(names.toString(), names.size(), list.getAdapter().getItemCount()); // the next page follows the last LoveID: no repeats
    }

    @Test
    public void loveWhenLoggedOutAsksToLogIn() {
        View card = card(home(), 0);
        // Logged out, the heart stays enabled and a login question is shown instead.
        click(card, R.id.IBlove);
        assertTrue(card.findViewById(R.id.IBlove).isEnabled());
        answer(DialogInterface.BUTTON_POSITIVE);
        HamburgerMenuActivity login = (HamburgerMenuActivity) AppHost.startNext();
        AppHost.settle();
        // The positive answer opens HamburgerMenuActivity showing LoginFragment in its content
        // frame.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.hamburger_menu_content) instanceof LoginFragment);
    }

    @Test
    public void partnerClipOpensThePartnerAppOrItsStorePage() {
        View card = seeAllCard(7);
        assertEquals(app.getString(R.string.title_clip_jertam), text(card, R.id.Clipname));
        click(card, R.id.ivClip);
        // With the partner app not installed, the tap opens the store details page for its
        // package.
        assertEquals("market://details?id=com.eltevel.jertam", started().getData().toString());

        ComponentName partner = new ComponentName("com.eltevel.jertam", "com.eltevel.jertam.Main");
        // Registering an activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the partner package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        click(card, R.id.ivClip);
        assertEquals(partner, started().getComponent());
        // A partner clip is never downloaded: the downloads folder is absent or empty.
        assertFalse(downloads.exists() && downloads.list().length > 0);
    }

    @Test
    public void myDownloadsListsOpensPreviewsAndDeletesThePacksOnDisk() {
        // A pack downloaded from the see-all card of clip 1 gives My downloads its only row.
        click(seeAllCard(1), R.id.btnDownload);
        HamburgerMenuActivity screen = screen(7, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvMydownload);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = card(list, 0);
        assertEquals("Dance Floor", text(card, R.id.Clipname));
        assertEquals("DELETE", text(card, R.id.btnDownload));
        click(card, R.id.ivClip);
        // Tapping the image of a pack on disk starts the create screen with that pack's folder
        // name.
        assertEquals("clip_dance", started().getStringExtra("ClipFileName"));
        click(card, R.id.btnPreview);
        assertPreviewShared("clip_dance");

        click(card, R.id.btnDownload);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "clip_dance").exists());
        assertFalse(new File(previews, "clip_dance").exists());
        // After its last pack is deleted, the screen shows its no-data text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewNoData).getVisibility());
    }

    @Test
    public void myFacesShowsTheSavedFacesAndDeletesOneAfterAsking() throws Exception {
        File faces = new File(previews, "NewFace");
        faces.mkdirs();
        // Modified times of 1,000,000 and 2,000,000 ms; the screen lists face2 first because it is
        // newer.
        File older = face(faces, "face1.png", 1_000_000L), newer = face(faces, "face2.png", 2_000_000L);
        HamburgerMenuActivity screen = screen(8, new Intent());
        RecyclerView list = screen.findViewById(R.id.rvAllFace);
        assertEquals(2, list.getAdapter().getItemCount());
        // Delete asks first; the file is still there until the question is answered.
        click(card(list, 0), R.id.btnDelete);
        assertTrue(newer.exists());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(newer.exists()); // newest first
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void myFacesShowsALargeFaceSampledDown() throws Exception {
        File faces = new File(previews, "NewFace");
        faces.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(faces, "large.png"))) {
            // A 2400 x 2400 PNG, larger on each side than the screen's 1024 limit.
            Bitmap.createBitmap(2400, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView list = screen(8, new Intent()).findViewById(R.id.rvAllFace);
        ImageView shown = card(list, 0).findViewById(R.id.imgFace);
        // A sample size of 2 halves each side: 2400 / 2 = 1200.
        assertEquals(1200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // sample size 2 for the 1024 limit
    }

    private static File face(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real PNG so the face list can decode it; setLastModified then fixes the list
            // order.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void lowStorageStopsDownloadsBelow200MbAndPreviewsBelow50Mb() {
        // ShadowStatFs uses 4096-byte blocks, so 25,600 available blocks are 104,857,600 bytes,
        // 100 MB: below the 200 MB a download needs but above the 50 MB a preview needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 25_600, 25_600); // 100 MB free
        View card = card(home(), 0);
        click(card, R.id.btnDownload);
        // The download is refused before anything is written, and a dialog offers My downloads.
        assertFalse(new File(downloads, "clip_dance").exists());
        answer(DialogInterface.BUTTON_NEGATIVE); // "to My Download"
        Intent myDownloads = started();
        assertEquals(HamburgerMenuActivity.class.getName(), myDownloads.getComponent().getClassName());
        // Screen 7 of HamburgerMenuActivity is My downloads.
        assertEquals(7, myDownloads.getIntExtra("current", -1));

        click(card, R.id.btnPreview);
        // The same low storage still lets the preview through.
        assertPreviewShared("clip_dance");
    }

    /** Runs the steps and returns every zip the app connected for meanwhile (a proxy selector sees each URL). */
    private static List<String> zipsFetched(Runnable steps) {
        List<String> zips = new ArrayList<>();
        // Every connection goes direct; only URIs whose path ends in .zip are kept, in the order
        // they were opened.
        for (URI uri : AppHost.routed(uri -> Proxy.NO_PROXY, steps)) if (uri.getPath().endsWith(".zip")) zips.add(uri.toString());
        return zips;
    }

    private static View noticeCard(HamburgerMenuActivity notices) {
        RecyclerView list = notices.findViewById(R.id.rvViewAllNoti);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txtNotiTitle).equals("New clip: Dance Floor")) list.getChildAt(i).performClick();
        }
        // The dialog opened by the notice tap; its decor view holds the card.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void packsAndPreviewsAreFetchedOverHttps() {
        List<String> zips = zipsFetched(() -> {
            // The notice downloads clip_dance, then My downloads fetches that pack's preview, so
            // the first two zips belong to one clip.
            click(noticeCard(screen(1, new Intent())), R.id.btnDownload);
            click(card(screen(7, new Intent()).findViewById(R.id.rvMydownload), 0), R.id.btnPreview);
            View card = seeAllCard(2);
            click(card, R.id.btnPreview);
            click(card, R.id.btnDownload);
            click(card(screen(5, new Intent().putExtra("Group", "Quiz Time")).findViewById(R.id.rvViewAll3), 0), R.id.btnPlay);
        });
        // A list compare: the order, the count and the https scheme of every zip fetched must
        // match, one fetch per click.
        assertEquals(Arrays.asList("https://dl.cliphost.example/clip_dance.zip", "https://downloads.appcdn.example/previewclip_dance.zip",
                "https://dl.example/previewclip_duet.zip", "https://dl.example/clip_duet.zip", "https://dl.clipfiles.example/mag_story.zip"), zips);
    }

    /** A download, preview or delete that ends after the list bound other rows acts on its own card's clip. */
    @Test
    public void cardsActOnTheirOwnClipAfterTheListBoundOtherRows() {
        // Clips 4, 5 and 6 in a see-all list; the first row's pack is quiz_hero.
        RecyclerView list = screen(4, new Intent().putIntegerArrayListExtra("Data", new ArrayList<>(Arrays.asList(4, 5, 6)))).findViewById(R.id.rvViewAll2);
        card(list, 0).findViewById(R.id.btnPlay).performClick();
        list.scrollBy(0, 100000); // the user scrolls on while the pack downloads
        settle();
        // The play finished after other rows were bound, yet it opened the tapped row's pack.
        assertEquals("quiz_hero", started().getStringExtra("ClipFileName"));
        list = screen(4, new Intent().putIntegerArrayListExtra("Data", new ArrayList<>(Arrays.asList(1, 2, 3)))).findViewById(R.id.rvViewAll2);
        card(list, 0).findViewById(R.id.btnPreview).performClick();
        list.scrollBy(0, 100000);
        settle();
        assertPreviewShared("clip_dance");

        list = screen(5, new Intent().putExtra("Group", "Dance Party")).findViewById(R.id.rvViewAll3); // newest first: Plate Portrait
        card(list, 0).findViewById(R.id.btnPreview).performClick();
        list.scrollBy(0, 100000);
        settle();
        assertPreviewShared("clip_plate");
        // Scrolled back so row 0 is laid out again before card() looks it up.
        list.scrollBy(0, -100000);
        click(card(list, 0), R.id.btnDownload);
        // The Plate Portrait row downloaded its own pack even after the rows were rebound.
        assertTrue(new File(downloads, "clip_plate").isDirectory());
        click(card(list, 0), R.id.btnDownload);
        list.scrollBy(0, 100000); // rows bound while the delete question is open
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(downloads, "clip_plate").exists());
    }

    /** My downloads: a heart follows its own clip on a reused row; a pack gone from disk leaves the list when its row is tapped or scrolled to. */
    @Test
    public void myDownloadsRowsFollowTheirOwnClipAndThePacksOnDisk() {
        logIn();
        new File(downloads, "clip_dance").mkdirs();
        new File(downloads, "clip_duet").mkdirs();
        RecyclerView list = screen(7, new Intent()).findViewById(R.id.rvMydownload);
        // The screen's row order is taken from the view, so the test finds Dance Floor's row
        // instead of assuming it.
        int dance = text(card(list, 0), R.id.Clipname).equals("Dance Floor") ? 0 : 1;
        RecyclerView.ViewHolder loved = list.findViewHolderForAdapterPosition(dance);
        // Logged in, the tap loves Dance Floor and disables that row's heart.
        click(loved.itemView, R.id.IBlove);
        assertFalse(loved.itemView.findViewById(R.id.IBlove).isEnabled());
        list.getAdapter().bindViewHolder(loved, 1 - dance); // the row reused for Duet Stage, of the same group and not loved
        assertTrue(loved.itemView.findViewById(R.id.IBlove).isEnabled());

        // Four more pack folders make six in all, so the list's last row is off screen at first.
        for (String pack : new String[] {"clip_plate", "quiz_hero", "quiz_part", "mag_story"}) new File(downloads, pack).mkdirs();
        File[] listed = downloads.listFiles(); // the screen's order
        list = screen(7, new Intent()).findViewById(R.id.rvMydownload);
        assertTrue(listed[0].delete()); // gone from disk behind the screen's back
        // The tapped row's pack is gone, so nothing starts and the row leaves the list: 6 rows
        // become 5.
        click(card(list, 0), R.id.ivClip);
        assertNull(started());
        assertEquals(5, list.getAdapter().getItemCount());
        // The last folder in the listing is deleted; its row is bound only when scrolled to.
        assertTrue(listed[5].delete());
        list.scrollBy(0, 100000); // binds the last row
        settle();
        // Binding the row of the missing pack removes it: 5 rows become 4.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** Love tapped, then the screen left before the server answers. */
    private void loveThenLeave(int current, Intent extras, Function<HamburgerMenuActivity, View> card) {
        ActivityController<HamburgerMenuActivity> screen = Robolectric.buildActivity(HamburgerMenuActivity.class,
                new Intent(app, HamburgerMenuActivity.class).putExtras(extras).putExtra("current", current)).setup();
        AppHost.settle();
        // The heart is tapped but not settled, so the server's answer is still pending.
        card.apply(screen.get()).findViewById(R.id.IBlove).performClick();
        // The screen is destroyed before the settle, so the answer arrives for a destroyed
        // activity.
        screen.pause().stop().destroy();
        settle();
    }

    @Test
    public void loveAnsweredAfterTheScreenWasLeftIsDropped() {
        logIn();
        // A pack folder on disk gives My downloads a row to love.
        new File(downloads, "clip_dance").mkdirs();
        // Four screens with a heart: see-all, group, My downloads and notices; each must take its
        // late answer without throwing.
        loveThenLeave(4, new Intent().putIntegerArrayListExtra("Data", new ArrayList<>(Arrays.asList(1))), a -> card(a.findViewById(R.id.rvViewAll2), 0));
        loveThenLeave(5, new Intent().putExtra("Group", "Dance Party"), a -> card(a.findViewById(R.id.rvViewAll3), 0));
        loveThenLeave(7, new Intent(), a -> card(a.findViewById(R.id.rvMydownload), 0));
        loveThenLeave(1, new Intent(), ClipCardTest::noticeCard);
    }

    @Test
    public void loversOfAClipTheServerDoesNotKnowCloseTheLoadingDialog() {
        // Screen 6 lists a clip's lovers; ClipID 99 is not in the server's catalogue.
        screen(6, new Intent().putExtra("ClipID", 99).putExtra("ClipName", "Gone"));
        // The loading dialog must be closed once the server's answer for the unknown clip has been
        // handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Both download tasks given several files, a cancel during the first of them, and a zip that lists no folders. */
    @Test
    public void severalFilesKeepTheirNamesLeaveOutMissingOnesAndStopAtCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new File(downloads, "parts").mkdirs();
        // The middle file is missing on the server, so only the first and third are expected back.
        String[] urls = {"http://dl.example/crpart_1.zip", "http://dl.example/none.zip", "http://dl.example/crpart_2.zip"};
        List<String> names = new ArrayList<>();
        // Each callback appends the names of the files its task saved, in the order it passes
        // them.
        new DownloadTaskNew(activity, null, null, "VelriTro Downloads/parts", "crpart", null, null, null, null,
                (files, dialog) -> files.forEach(file -> names.add(file.getName()))).execute(urls);
        new DownloadTask(activity, null, null, "VelriTro Downloads/parts", null, null, null, null, null, null, null,
                (files, dialog) -> files.forEach(file -> names.add(file.getName()))).execute(urls);
        settle();
        // Each task reports crpart_1 and crpart_2 in request order and leaves none.zip out.
        assertEquals(Arrays.asList("crpart_1.zip", "crpart_2.zip", "crpart_1.zip", "crpart_2.zip"), names);
        // The second file of the parts folder holds bytes, so it was written and not only named.
        assertTrue(new File(downloads, "parts/crpart_2.zip").length() > 0);

        DownloadTaskNew task = new DownloadTaskNew(activity, null, null, "VelriTro Downloads/parts", "crpart", null, null, null, null, null);
        // Each task runs against a local socket; its onCancel is the cancel action.
        assertCancelStopsTheRest(task, task::onCancel);
        DownloadTask old = new DownloadTask(activity, null, null, "VelriTro Downloads/parts", null, null, null, null, null, null, null, null);
        assertCancelStopsTheRest(old, old::onCancel);

        File zip = new File(downloads, "flat.zip");
        // The zip holds one file entry and no entries for its folders.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("flat/db/clip.db"));
            out.write(new byte[] {1, 2, 3});
        }
        new Decompress(app, zip, "VelriTro Downloads").unzip();
        // Unpacking must create flat/db itself to write clip.db.
        assertTrue(new File(downloads, "flat/db/clip.db").isFile());
    }

    /** The user taps CANCEL while the task reads the first of three files: it asks for no other. */
    private static void assertCancelStopsTheRest(AsyncTask<String, Integer, Void> task, Runnable cancel) throws Exception {
        // Port 0 takes any free port; the server listens on loopback with a backlog of 5.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/crpart_";
            task.execute(url + "1.zip", url + "2.zip", url + "3.zip");
            // Blocks until the task connects for the first file; the cancel runs while that
            // request is open.
            try (Socket first = server.accept()) {
                cancel.run();
                // An HTTP/1.0 reply with a 3-byte body, so the task can finish reading the first
                // file.
                first.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nzip".getBytes(StandardCharsets.US_ASCII));
            }
            server.setSoTimeout(1000);
            // No second connection may arrive within the 1-second timeout, so the task requested
            // neither the second nor the third file.
            assertThrows(SocketTimeoutException.class, () -> server.accept().close());
        }
    }
}
