/*
 * Runs the quiz and clipgazine pack types under Robolectric, each opened through a download, an
 * unzip and NewCreateActivity, then Next. setUp runs the splash once per test with its permissions
 * granted and a large amount of free storage, so later screens can read the catalogue. The helpers
 * are built on one another: open calls created and then presses Next, reopen rebuilds the screen
 * from the first intent after sql has changed the app's quiz_hero database, and render expects an
 * encode screen followed by a play screen. The tests check the started intents, the files left
 * under the pack's folder, the rendered video.mp4 and the copies saved to DCIM.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.NewCreate.NewClipFragment;
import com.velritro.android.SQLite.SQLiteClipDB;
import com.velritro.android.device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Issue 12: personality quiz (pq), choice quiz (cq) and clipgazine (cr), from NewClipFragment's Next. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The folder under files into which every pack is unzipped.
     */
    private static final String DOWNLOADS = "VelriTro Downloads";
    /**
     * Set in setUp, because external storage is only known once the device is set up.
     */
    private File files;

    @Before
    public void setUp() {
        AppHost.setUpDevice();
        Device.install();
        // 1 << 20 = 1048576 total, free and available blocks, so storage checks pass; the low-room
        // test registers fewer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velritro.android/Files");
        // The start: the splash fills the catalogue (tb_allclip) that PlayClipActivity reads.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velritro.android");
        // The splash fills tb_allclip, which the play screen later needs, so it must run before
        // any pack opens.
        AppHost.allowPermissions(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
        AppHost.settle();
    }

    /** Downloads and unpacks a pack as a card does, opens it as a card tap does, and taps Next. */
    private FragmentActivity open(int id, String name, String type, String pack) {
        FragmentActivity activity = created(id, name, type, pack);
        activity.findViewById(R.id.buttonNext).performClick();
        AppHost.settle();
        return activity;
    }

    /** Downloads and unpacks a pack as a card does, then opens it as a card tap does. */
    private FragmentActivity created(int id, String name, String type, String pack) {
        // A bare activity gives DownloadTask a context and a place for its dialog.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        // The completion callback unzips the downloaded file and closes the progress dialog; the
        // arguments left null are not needed for this download.
        new DownloadTask(card, null, null, DOWNLOADS, pack + ".zip", null, null, null, null, null,
                (file, dialog) -> {
                    new Decompress(card, file, DOWNLOADS).unzip();
                    dialog.dismiss();
                }, null).execute("http://dl.example/" + pack + ".zip");
        // Lets the download and the unzip finish before the pack is opened.
        AppHost.settle();
        Intent intent = new Intent(card, NewCreateActivity.class).putExtra("ClipID", id).putExtra("ClipName", name)
                .putExtra("ClipType", type).putExtra("ClipFileName", pack);
        FragmentActivity activity = Robolectric.buildActivity(NewCreateActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    private static void answer(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.recycler_pqList)).getChildAt(position).performClick();
        AppHost.settle();
    }

    /** Changes the pack's database as the app's copy of it holds it. */
    private static void sql(Activity activity, String statement) {
        // Always opens the app's database named quiz_hero, so this only suits that pack.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("quiz_hero").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(statement);
        db.close();
    }

    /** The quiz form again, read from the changed database, as a second Next on the pack shows it. */
    private static FragmentActivity reopen(FragmentActivity first) {
        // Reuses the first screen's intent, so the new screen opens the same pack and reads the
        // changed rows.
        FragmentActivity activity = Robolectric.buildActivity(NewCreateActivity.class, first.getIntent()).setup().get();
        AppHost.settle();
        activity.findViewById(R.id.buttonNext).performClick();
        AppHost.settle();
        return activity;
    }

    private static int answers(Activity activity) {
        // Goes past the form to the answer list and returns how many answers it holds.
        activity.findViewById(R.id.imageViewNext).performClick();
        AppHost.settle();
        return ((RecyclerView) activity.findViewById(R.id.recycler_pqList)).getAdapter().getItemCount();
    }

    /** Runs the render that the app started and opens the result. */
    private static Activity render() {
        // The classes must match exactly: first the render screen, then the play screen that it
        // starts.
        assertEquals(EncodeAndMuxActivity.class, AppHost.startNext().getClass());
        AppHost.settle();
        Activity play = AppHost.startNext();
        assertEquals(PlayClipActivity.class, play.getClass());
        return play;
    }

    private List<Track> video() throws Exception {
        return MovieCreator.build(new File(files, "video.mp4").getPath()).getTracks();
    }

    private static File[] saved() {
        // Saves go to DCIM under a folder named after the app; each test expects a single file
        // there.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                RuntimeEnvironment.getApplication().getString(R.string.app_name)).listFiles();
    }

    @Test
    public void personalityQuizPutsTheFaceOnTheAnswerImageAndSavesIt() throws Exception {
        // Pack "quiz_hero" is a personality quiz (pq); Next shows its form.
        FragmentActivity activity = open(4, "Hero Quiz", "pq", "quiz_hero");
        assertEquals("Are you a man or a woman?", ((TextView) activity.findViewById(R.id.textViewSex)).getText().toString());
        RadioButton female = activity.findViewById(R.id.radioButtonFM);
        // The label starts with a space, as the pack's form shows it.
        assertEquals(" Female", female.getText().toString());
        female.performClick();
        activity.findViewById(R.id.imageViewNext).performClick();
        AppHost.settle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_pqList)).getAdapter().getItemCount());
        answer(activity, 0);
        // A pq answer starts the play screen directly, with no render step.
        Activity play = AppHost.startNext();
        File image = new File(files, DOWNLOADS + "/quiz_hero/img.jpg");
        assertEquals(image.getPath(), play.getIntent().getStringExtra("ImagePath"));
        AppHost.screenshot(play, "quiz-pq-result");
        // female_a1_bg.png with the actor's face (an E8A070 oval) in FaceInfo's box (70, 50, 100x100).
        ViewGroup video = play.findViewById(R.id.vdoView);
        Bitmap shown = ((BitmapDrawable) ((ImageView) video.getChildAt(video.getChildCount() - 1)).getDrawable()).getBitmap();
        // The face box starts at (70, 50) and is 100 × 100, so its centre is (70 + 50, 50 + 50) =
        // (120, 100).
        assertEquals(0xFFE8A070, shown.getPixel(120, 100));
        Bitmap background = BitmapFactory.decodeFile(new File(files, DOWNLOADS + "/quiz_hero/image/female_a1_bg.png").getPath());
        // Pixel (20, 300) lies outside the face box, so it must match the background picture.
        assertEquals(background.getPixel(20, 300), shown.getPixel(20, 300));
        play.findViewById(R.id.buttonSaveToPhone).performClick();
        AppHost.settle();
        assertTrue(saved()[0].getName().endsWith("_IMG.jpg"));
        // The DCIM copy must match img.jpg in length and carry the _IMG.jpg suffix.
        assertEquals(image.length(), saved()[0].length());
    }

    @Test
    public void aQuizFormWithOneAnswerOrNoRowTakesEitherChoice() {
        FragmentActivity first = open(4, "Hero Quiz", "pq", "quiz_hero");
        // Every form row is set to Female, so the form offers a single gender.
        sql(first, "UPDATE InformationQuiz SET Answer = 'Female'");
        FragmentActivity activity = reopen(first);
        ((RadioButton) activity.findViewById(R.id.radioButtonFM)).performClick();
        assertEquals(2, answers(activity)); // the form's one gender: Female
        sql(first, "DELETE FROM InformationQuiz");
        activity = reopen(first);
        ((RadioButton) activity.findViewById(R.id.radioButtonFM)).performClick();
        ((RadioButton) activity.findViewById(R.id.radioButtonM)).performClick();
        assertEquals(0, answers(activity)); // no row has an empty keyword
    }

    @Test
    public void twoFaceRowsOnTheAnswerImageGiveOneResultWithBothFaces() {
        FragmentActivity activity = open(4, "Hero Quiz", "pq", "quiz_hero");
        // Copies each female_a1_bg face row as face 2, with a 100 × 100 box at (120, 200), whose
        // centre is (170, 250).
        sql(activity, "INSERT INTO FaceInfo SELECT ResultID, BGID, 2, 120, 200, 0, 100, 100 FROM FaceInfo WHERE BGID = 'female_a1_bg'");
        ((RadioButton) activity.findViewById(R.id.radioButtonFM)).performClick();
        answers(activity);
        // Clearing first means the checks below only see what this answer starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        answer(activity, 0);
        assertEquals(PlayClipActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Exactly one play screen may start, even though the answer image holds two faces.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Bitmap result = BitmapFactory.decodeFile(new File(files, DOWNLOADS + "/quiz_hero/img.jpg").getPath());
        assertEquals(0xFFE8A070, result.getPixel(120, 100));
        // Both face centres, (120, 100) and (170, 250), must carry the face colour in the single
        // result image.
        assertEquals(0xFFE8A070, result.getPixel(170, 250));
    }

    @Test
    public void choiceQuizDownloadsTheChosenPartAndRendersIt() throws Exception {
        // Pack "quiz_part" is a choice quiz (cq); answering downloads only the chosen part.
        FragmentActivity activity = open(5, "Pick a Scene", "cq", "quiz_part");
        answer(activity, 1);
        assertTrue(new File(files, DOWNLOADS + "/quiz_part/clip/cqpart_b/db/clip.db").exists());
        // Peek leaves the intent in place, so render() can still take it.
        assertEquals("quiz_part/clip/cqpart_b", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("clipFileName"));
        render();
        List<Track> tracks = video();
        assertFalse(tracks.get(0).getSamples().isEmpty());
        assertEquals("soun", tracks.get(1).getHandler());
    }

    @Test
    public void clipgazineRendersItsPartsOneAfterAnotherWithItsAudio() throws Exception {
        open(6, "Story Mag", "cr", "mag_story");
        Activity play = render();
        List<Track> tracks = video();
        Track frames = tracks.get(0);
        assertEquals("soun", tracks.get(1).getHandler());
        // More frames than one part has (6), each one frame time (1/25 s) after the one before, and
        // part 2's clip.db was read.
        assertTrue(frames.getSamples().size() > 6);
        // Every frame must last exactly 40000 units, so no gap or overlap appears where the parts
        // join.
        for (long duration : frames.getSampleDurations()) assertEquals(40000, duration);
        // The second part's clip.db must have been copied into the app's databases.
        assertTrue(play.getDatabasePath("crpart_2").exists());
        play.findViewById(R.id.buttonSaveToPhone).performClick();
        AppHost.settle();
        assertTrue(saved()[0].getName().endsWith("_video.mp4"));
        // The DCIM copy has the _video.mp4 suffix and the same length as video.mp4.
        assertEquals(new File(files, "video.mp4").length(), saved()[0].length());
    }

    @Test
    public void clipgazineTakesTheAudioAlreadyOnDisk() throws Exception {
        File audio = new File(files, DOWNLOADS + "/mag_story/clip/KK_SOUND_mag_story.m4a");
        audio.getParentFile().mkdirs();
        try (InputStream in = new URL("http://dl.example/KK_SOUND_mag_story.m4a").openStream()) {
            Files.copy(in, audio.toPath());
        }
        // Sets a known modified time, so a second download would show up as a change.
        audio.setLastModified(1000);
        open(6, "Story Mag", "cr", "mag_story");
        assertEquals("not fetched again", 1000, audio.lastModified());
        List<String> parts = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringArrayListExtra("clipFileNameList");
        // The audio path comes last in the list of parts that the render receives.
        assertEquals("mag_story/clip/KK_SOUND_mag_story.m4a", parts.get(parts.size() - 1));
    }

    @Test
    public void goingBackBeforeTheClipgazineAnswersDownloadsNothing() {
        // created() does not press Next, so the test can step in between Next and the answers.
        FragmentActivity activity = created(6, "Story Mag", "cr", "mag_story");
        activity.findViewById(R.id.buttonNext).performClick();
        activity.getSupportFragmentManager().executePendingTransactions(); // it asks for its parts
        // Going back before answering must cancel the parts' download and return to
        // NewClipFragment.
        activity.onBackPressed();
        AppHost.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.new_face_content) instanceof NewClipFragment);
        assertFalse(new File(files, DOWNLOADS + "/mag_story/clip").exists());
    }

    @Test
    public void withTooLittleRoomTheClipgazineDownloadsNothing() {
        // Leaves only 10 free and available blocks, too few for the parts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 10, 10);
        FragmentActivity activity = open(6, "Story Mag", "cr", "mag_story");
        // The screen shows a dialog instead of downloading and stays on NewClipFragment.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.new_face_content) instanceof NewClipFragment);
        assertFalse(new File(files, DOWNLOADS + "/mag_story/clip").exists());
    }

    @Test
    public void aRankWithNoKeywordsStillKeepsToItsPoints() {
        // A pack database is built by hand with only a Rank table.
        File clipDb = new File(files, DOWNLOADS + "/rank_pack/db/clip.db");
        clipDb.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(clipDb, null);
        db.execSQL("CREATE TABLE Rank (RankID INTEGER, MinPoint INTEGER, MaxPoint INTEGER, Keyword TEXT)");
        // Rank 1 covers 0 to 10 points with an empty keyword, and rank 2 covers 11 to 20 with a
        // NULL keyword.
        db.execSQL("INSERT INTO Rank VALUES (1, 0, 10, ''), (2, 11, 20, NULL)");
        db.close();
        // With an empty keyword and 5 points, only rank 1's range holds 5, so one rank is
        // returned, with its id as the string "1".
        List<Bundle> ranks = new SQLiteClipDB(RuntimeEnvironment.getApplication(), "rank_pack").GetMainBackgroundByRank("", 5);
        assertEquals(1, ranks.size());
        assertEquals("1", ranks.get(0).getString("RankID"));
    }
}
