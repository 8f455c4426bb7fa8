/*
 * Runs the clip-making screens end to end under Robolectric, starting from a pack fetched from a
 * download URL and unzipped into the app's external files folder. A test opens the pack's create
 * screen, picks or crops a face by clicking views and sending touch events, lets
 * EncodeAndMuxActivity render video.mp4, then checks pixels of the rendered frames against the
 * pack's clip.db. It then drives the play screen's save, share, love and banner actions. Helpers
 * at the end read raw YUV frames, build solid-colour pictures and pump the main looper, because
 * screen work only runs when a test idles the looper.
 */
package com.velritro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.velritro.android.ClassController.Decompress;
import com.velritro.android.device.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 11: make a face, render a clip, play, save and share it, from a downloaded type-c pack. */
@RunWith(RobolectricTestRunner.class)
public class CreateClipTest {
    /**
     * Root of the app's external files; packs unzip under it, saved faces and video.mp4 land in
     * it, and the tests read their results back from here.
     */
    private final File files = new File(Environment.getExternalStorageDirectory(), "Android/data/com.velritro.android/Files");

    @Before
    public void setUp() {
        // Runs before each test; logging out keeps a session from an earlier test from skipping
        // the login and album steps.
        AppHost.setUpDevice();
        Device.install();
        LoginManager.getInstance().logOut();
    }

    @Test
    public void makesAFaceFromAFacebookPhotoRendersPlaysSavesAndShares() throws Exception {
        // Pack "1" holds clip_dance; openDownloadedPack runs the whole app start before the create
        // screen appears.
        NewCreateActivity create = openDownloadedPack("1", "clip_dance");
        RecyclerView strip = create.findViewById(R.id.recyclerView);
        assertEquals("add + 3 bundled faces", 4, strip.getAdapter().getItemCount());

        // add -> Facebook: the stand-in login, the albums, an album's photos, a photo
        click(strip, 0);
        create.findViewById(R.id.buttonFacebook).performClick();
        // albums() can return null before the album view is inflated, so the null check has to
        // come first.
        waitFor(() -> albums(create) != null && albums(create).getChildCount() > 0);
        click(albums(create), 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewAlbumFacebook_dialog) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewAlbumFacebook_dialog), 0);
        // The test waits on the shown photo's width and then asserts it, so a 60 s timeout ends in
        // a clear failure.
        waitFor(() -> bitmapOf(create.findViewById(R.id.imageView7)).getWidth() == 480);
        assertEquals("the Graph photo", 480, bitmapOf(create.findViewById(R.id.imageView7)).getWidth());
        create.findViewById(R.id.buttonNext).performClick();
        // Lets the crop screen and its mask dialog come up before the dialog's list is clicked.
        settle();

        // crop: a mask from the dialog, the photo moved under it, Next saves the face
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewFace), 1);
        View photo = create.findViewById(R.id.imageViewOriginal);
        // The drag runs from (100, 100) to (130, 90) on the photo's parent, so the photo should
        // move +30 in x and -10 in y; only the x move is checked.
        drag((View) photo.getParent(), 100, 100, 130, 90);
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        create.findViewById(R.id.buttonNext).performClick();
        settle();
        // Exactly one face file is expected, so this folder has to be empty before the test.
        File[] saved = new File(files, "VelriTro Preview/NewFace").listFiles();
        assertEquals(1, saved.length);
        Bitmap face = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved face is 400 by 400 even though the source photo is 480 wide.
        assertEquals(400, face.getWidth());
        assertEquals(400, face.getHeight());
        // Pixel (2, 2) lies in a corner outside the mask and must be fully transparent.
        assertEquals("outside the mask", 0, Color.alpha(face.getPixel(2, 2)));
        // The strip is looked up again because saving the face rebuilt it.
        strip = create.findViewById(R.id.recyclerView);
        assertEquals("the new face heads the strip", 5, strip.getAdapter().getItemCount());
        // Position 1 now holds the saved face, which has a delete button; the bundled faces come
        // after it.
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewDelete).getVisibility());

        // character mode: the new face on actor 1, a bundled face on actor 2
        float[][] actors = actors("clip_dance", 1);
        // In frame 1, actors[0] is actor 1 and actors[1] is actor 2, because actors() sorts rows
        // by InstaneObj.
        click(strip, 1);
        tapActor(create, actors[0]);
        click(strip, 2);
        tapActor(create, actors[1]);
        // Read now so that its centre colour can be compared with the rendered frame later.
        Bitmap bundled = bitmapOf(strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageViewItem));
        AppHost.screenshot(create, "render-1-faces");
        create.findViewById(R.id.buttonNext).performClick();

        Activity encode = AppHost.startNext();
        assertTrue(encode instanceof EncodeAndMuxActivity);
        // The render only ends when the encode screen finishes, so the test waits on that.
        waitFor(encode::isFinishing);
        assertTrue("rendered", encode.isFinishing());
        assertTrue(((TextView) encode.findViewById(R.id.textProgress)).getText().toString().endsWith(" %"));

        // video.mp4: the pack's sound muxed in; in frame 1 each face stands where clip.db says
        File video = new File(files, "video.mp4");
        // mp4parser reads the muxed file; track 0 is the video and track 1 must carry the "soun"
        // handler.
        Movie movie = MovieCreator.build(video.getPath());
        assertEquals("soun", movie.getTracks().get(1).getHandler());
        Track track = movie.getTracks().get(0);
        // The face's centre pixel (200, 200) should come out at actor 1's clip.db point in the
        // first frame (sample 0), within the tolerance of assertColour.
        assertColour(face.getPixel(200, 200), colourAt(track, 0, actors[0]));
        assertColour(bundled.getPixel(bundled.getWidth() / 2, bundled.getHeight() / 2), colourAt(track, 0, actors[1]));
        // from frame 5 on, the pack's component (a gold disc at the top right) is drawn over the frame
        assertColour(0xFFFFD700, colourAt(track, 4, new float[] {width(track) - 40, 40}));

        PlayClipActivity play = (PlayClipActivity) AppHost.startNext();
        // Idling the main looper lets the player reach STARTED before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.screenshot(play, "render-2-play");
        FullscreenVideoView player = play.findViewById(R.id.vdoView);
        assertEquals(FullscreenVideoView.State.STARTED, player.getCurrentState());
        // Turns the track duration from timescale units into ms; for example, 250 units at a
        // timescale of 25 give 10000 ms, and the player may differ from that by 50 ms.
        assertEquals(track.getDuration() * 1000 / track.getTrackMetaData().getTimescale(), player.getDuration(), 50);

        play.findViewById(R.id.buttonSaveToPhone).performClick();
        // Waits until the latest toast matches the app's save message text.
        waitFor(() -> "บันทึกเรียบร้อย".equals(ShadowToast.getTextOfLatestToast()));
        File[] copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "VelriTro").listFiles();
        assertEquals(1, copies.length);
        // The DCIM copy must be byte for byte the same length as video.mp4 and must be handed to
        // the media scanner.
        assertEquals(video.length(), copies[0].length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copies[0].getAbsolutePath()));

        play.findViewById(R.id.buttonShareFacebook).performClick();
        waitFor(() -> "แชร์เรียบร้อย".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the posted videos back from the Graph endpoint; the newest post is last in data
        // and must carry the clip's name.
        JSONArray posts = new JSONObject(get("https://graph.facebook.com/me/videos?access_token=stand-in-token")).getJSONArray("data");
        assertEquals("Dance Floor", posts.getJSONObject(posts.length() - 1).getString("title"));

        // New clip has to open MainActivity and remove the rendered video.mp4.
        play.findViewById(R.id.buttonNewClip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertFalse(video.exists());
    }

    @Test
    public void choosesThePhotoFromTheGalleryOrTheCamera() throws Exception {
        NewCreateActivity create = openDownloadedPack("1", "clip_dance");
        click(create.findViewById(R.id.recyclerView), 0);
        // Facebook: an album whose photos request fails (the token no longer taken) closes the loader
        create.findViewById(R.id.buttonFacebook).performClick();
        waitFor(() -> albums(create) != null && albums(create).getChildCount() > 0);
        // The token is swapped after the albums have loaded and before an album is opened, so only
        // the photos request fails.
        AccessToken.setCurrentAccessToken(new AccessToken("expired"));
        click(albums(create), 0);
        // The failed request must still dismiss the loading dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        create.findViewById(R.id.imageBackAlbumFacebook).performClick(); // back to the photo choice
        settle();
        // Next with no photo chosen must only show a toast.
        create.findViewById(R.id.buttonNext).performClick();
        assertEquals("nothing chosen yet", "Select Image", ShadowToast.getTextOfLatestToast());
        pickFromGallery(create, png(Color.RED, 2048, 1536));
        // 2048 by 1536 is scaled to fit 1024: the factor is 1024 / 2048 = 0.5, so the height
        // becomes 1536 × 0.5 = 768.
        assertEquals("resized to fit 1024", 768, bitmapOf(create.findViewById(R.id.imageView7)).getHeight());

        // the camera: allowed at the first tap, then the camera app writes where the FileProvider says
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // each test has its own storage
        // The provider is created from the manifest's metadata for this authority, so the output
        // Uri the app builds can be opened for writing below.
        Robolectric.buildContentProvider(FileProvider.class).create(create.getPackageManager()
                .resolveContentProvider("com.velritro.android.provider", PackageManager.GET_META_DATA));
        create.findViewById(R.id.buttonCamera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission(); // the system hands back Deny
        // Delivers the denial through Activity.dispatchRequestPermissionsResult by reflection,
        // with the requested names and PERMISSION_DENIED, as a real system reply would.
        ReflectionHelpers.callInstanceMethod(Activity.class, create, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED})));
        assertFalse("denied: no camera", MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(create).getNextStartedActivityForResult().intent.getAction()));
        // The second tap is granted, so this time the capture intent has to be started.
        create.findViewById(R.id.buttonCamera).performClick();
        AppHost.allowPermissions(create);
        Intent capture = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.velritro.android.provider", output.getAuthority());
        // the camera app's photo, held sideways (EXIF: turn 90 degrees to show it upright)
        File photo = File.createTempFile("taken", ".jpg");
        // The photo is 300 wide and 200 tall on disk; only the EXIF tag says to turn it.
        Files.write(photo.toPath(), jpeg(Color.BLUE, 300, 200));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Writes the photo through the content resolver to the app's own Uri, as the camera app
        // would.
        try (OutputStream out = create.getContentResolver().openOutputStream(output)) {
            Files.copy(photo.toPath(), out);
        }
        // The result carries no data intent, so the app has to read the photo from the Uri it
        // handed out.
        shadowOf(create).receiveResult(capture, Activity.RESULT_OK, null);
        settle();
        Bitmap shown = bitmapOf(create.findViewById(R.id.imageView7));
        // After a 90° turn the 300 × 200 photo becomes 200 wide and 300 tall.
        assertEquals("turned upright", 200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        create.findViewById(R.id.buttonNext).performClick();
        settle();
        // The crop screen keeps the upright height of 300.
        assertEquals(300, bitmapOf(create.findViewById(R.id.imageViewOriginal)).getHeight());
    }

    @Test
    public void actorModePutsAStripFaceOnTheShownActorAndSendsEachPage() throws Exception {
        // Two faces are saved before the app starts, so the strip has to order them.
        File faces = new File(files, "VelriTro Preview/NewFace");
        faces.mkdirs();
        Files.write(new File(faces, "old.png").toPath(), png(Color.BLUE, 40, 40));
        // A modified time of 1000 ms past the epoch makes old.png older than new.png, which is
        // written just now.
        new File(faces, "old.png").setLastModified(1000);
        Files.write(new File(faces, "new.png").toPath(), png(Color.GREEN, 40, 40));
        NewCreateActivity create = openDownloadedPack("2", "clip_duet");
        ViewPager pager = create.findViewById(R.id.viewPagerFace);
        // Pack "2" (clip_duet) has two actor pictures, so it opens in actor mode with a pager
        // rather than the character tapping.
        assertEquals("one page per face/*actor* picture", 2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, create.findViewById(R.id.indicator_new_face).getVisibility());
        RecyclerView strip = create.findViewById(R.id.recyclerView);
        // Position 0 is the add cell, so position 1 is the newest face, which is the green
        // new.png.
        assertEquals("newest saved face first", Color.GREEN, bitmapOf(strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewItem)).getPixel(5, 5));
        // Position 2 is old.png; deleting it removes the file and drops one cell from the strip.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageViewDelete).performClick();
        settle();
        assertFalse(new File(faces, "old.png").exists());
        assertEquals("add + new.png + 3 bundled", 5, strip.getAdapter().getItemCount());
        assertEquals("bundled faces can't be deleted", View.GONE,
                strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageViewDelete).getVisibility());

        // The face is only chosen in the strip, with no tap on a page; Next has to apply it to the
        // page on show.
        click(strip, 1);
        create.findViewById(R.id.buttonNext).performClick();
        Intent render = shadowOf(create).getNextStartedActivity();
        assertEquals(EncodeAndMuxActivity.class.getName(), render.getComponent().getClassName());
        assertEquals("clip_duet", render.getStringExtra("clipFileName"));
        // Each actor's face travels in the render intent as encoded image bytes under "Actor1" and
        // "Actor2".
        Bitmap actor1 = BitmapFactory.decodeByteArray(render.getByteArrayExtra("Actor1"), 0, render.getByteArrayExtra("Actor1").length);
        Bitmap actor2 = BitmapFactory.decodeByteArray(render.getByteArrayExtra("Actor2"), 0, render.getByteArrayExtra("Actor2").length);
        assertEquals(400, actor1.getWidth());
        assertEquals("the shown page took the strip face", Color.GREEN, actor1.getPixel(200, 200));
        File page2 = new File(files, "VelriTro Downloads/clip_duet/face/actor2.png");
        // Page 2's output must keep the pack's own actor2.png; its pixel (64, 64) is compared with
        // the centre of the sent face.
        assertEquals("the other page keeps its actor", BitmapFactory.decodeFile(page2.getPath()).getPixel(64, 64), actor2.getPixel(200, 200));
    }

    @Test
    public void platePackFirstPlacesAPhotoThatEachFrameShowsAroundThePlate() throws Exception {
        NewCreateActivity create = openDownloadedPack("3", "clip_plate");
        // The chosen photo is written to img_bg.png in the pack's folder, and the render deletes
        // it once used.
        File background = new File(files, "VelriTro Downloads/clip_plate/img_bg.png");
        assertNotNull(create.findViewById(R.id.fragment_choose_image_bg));
        create.findViewById(R.id.buttonNext).performClick();
        // This pack opens on the background chooser, and Next with no photo only shows a toast.
        assertEquals("Select Image", ShadowToast.getTextOfLatestToast());
        pickFromGallery(create, png(Color.RED, 260, 600));
        create.findViewById(R.id.buttonNext).performClick();
        settle();
        Bitmap saved = BitmapFactory.decodeFile(background.getPath());
        // The saved background shows the photo at (5, 5), and the plate's window at (130, 300),
        // the centre of 260 × 600, stays transparent.
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertEquals("the plate's window stays clear", 0, Color.alpha(saved.getPixel(130, 300)));

        assertNotNull(create.findViewById(R.id.fragment_newclip));
        // The sound file is removed before rendering; the assert checks that the delete really
        // happened.
        assertTrue("a pack whose sound is lost still renders", new File(files, "VelriTro Downloads/clip_plate/sound/sound.m4a").delete());
        create.findViewById(R.id.buttonNext).performClick();
        Activity encode = AppHost.startNext();
        waitFor(encode::isFinishing);
        Track track = MovieCreator.build(new File(files, "video.mp4").getPath()).getTracks().get(0);
        // Frame 0's corner pixel (4, 4) has to show the red photo around the plate.
        assertColour(Color.RED, colourAt(track, 0, new float[] {4, 4}));
        assertFalse("img_bg.png is used once", background.exists());
        // A render has to lead on to the play screen.
        assertTrue(AppHost.startNext() instanceof PlayClipActivity);
    }

    @Test
    public void playScreenShowsTheClipsBannerAndLovesItOnceLoggedIn() throws Exception {
        startApp(); // the server's catalogue entry of clip 1 carries a share banner and a link
        // a rendered clip, from the device's muxer
        MediaMuxer muxer = new MediaMuxer(new File(files, "video.mp4").getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // A 16 × 16 AVC track; the app's play screen only needs a valid file to exist.
        muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // 384 bytes is one 16 × 16 YUV 4:2:0 frame: 256 luma bytes plus 128 chroma bytes, at time
        // 0 with no flags.
        info.set(0, 384, 0, 0);
        muxer.writeSampleData(0, ByteBuffer.allocate(384), info);
        muxer.stop();
        // The same extras that the render passes on to the play screen.
        Intent rendered = new Intent().putExtra("ClipID", 1).putExtra("ClipName", "Dance Floor").putExtra("ClipType", "c")
                .putExtra("clipFileName", "clip_dance");
        PlayClipActivity play = Robolectric.buildActivity(PlayClipActivity.class, rendered).setup().get();

        Dialog banner = ShadowDialog.getLatestDialog();
        // The banner dialog shows at once, but its image loads later; the test waits until it is
        // 720 wide.
        waitFor(() -> bitmapOf(banner.findViewById(R.id.imageViewBanner)).getWidth() == 720);
        assertTrue(banner.isShowing());
        banner.findViewById(R.id.imageViewBanner).performClick();
        // Tapping the banner opens the catalogue's link for clip 1.
        assertEquals("http://www.partner.example/dance", shadowOf(play).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.imageViewClose).performClick();
        assertFalse(banner.isShowing());

        // logged out, love asks to log in first
        View love = play.findViewById(R.id.IBlove);
        // When logged out, love shows a dialog whose positive button leads to the login screen.
        love.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Activity login = AppHost.startNext();
        assertTrue(login instanceof HamburgerMenuActivity);
        settle();
        ((EditText) login.findViewById(R.id.edtUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("demo1234");
        login.findViewById(R.id.button_login).performClick();
        // A successful login closes the login screen.
        waitFor(login::isFinishing);

        love.performClick();
        // Once the server has taken the love, the button is disabled.
        waitFor(() -> !love.isEnabled());
        // The love is kept in the LOVE_CONTENT preferences, with the value 1 under key "11".
        assertEquals(1, play.getSharedPreferences("LOVE_CONTENT", 0).getInt("11", -1));
        // A fresh play screen reads that preference, so the button starts out disabled.
        PlayClipActivity again = Robolectric.buildActivity(PlayClipActivity.class, rendered).setup().get();
        assertFalse("a loved clip stays loved", again.findViewById(R.id.IBlove).isEnabled());
    }

    @Test
    public void aRotationWhileRenderingLeavesOneRenderThatOpensThePlayerOnce() throws Exception {
        // The pack is fetched and unzipped directly, without the app start, because only the
        // render screen is needed.
        File zip = new File(files, "clip_dance.zip");
        zip.getParentFile().mkdirs();
        try (InputStream in = new URL("http://dl.example/clip_dance.zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        new Decompress(RuntimeEnvironment.getApplication(), zip, "VelriTro Downloads").unzip();
        Intent render = new Intent().putExtra("ClipID", 1).putExtra("ClipName", "Dance Floor").putExtra("ClipType", "c")
                .putExtra("clipFileName", "clip_dance");
        List<Runnable> renders = new ArrayList<>();
        // Collects the render task instead of running it, so the task is queued before the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(renders::add); // the render waits until the screen has turned
        // setup() starts the render and recreate() then stands in for a screen rotation while the
        // render waits.
        Activity encode = Robolectric.buildActivity(EncodeAndMuxActivity.class, render).setup().recreate().get();
        // Runs every collected task on the serial executor, after the rotation.
        renders.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        waitFor(encode::isFinishing);
        settle();
        int players = 0;
        // Drains every activity the application started and counts only PlayClipActivity; a
        // rotation must not add a second one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (PlayClipActivity.class.getName().equals(next.getComponent().getClassName())) players++;
        }
        assertEquals(1, players);
    }

    /** The app's start: the launcher's splash, storage allowed, the catalogue fetched. */
    private static void startApp() {
        // Uses the launcher intent from the manifest, so the splash starts as it does on a device.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velritro.android");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        AppHost.allowPermissions(splash);
        AppHost.settle();
    }

    /** After the start, a downloaded pack; MainActivity opens it from the clip id the splash hands on. */
    private NewCreateActivity openDownloadedPack(String clipID, String pack) throws Exception {
        // Each call runs the full app start first, so the catalogue is in place before
        // MainActivity reads the clip id.
        startApp();
        File zip = new File(files, pack + ".zip");
        zip.getParentFile().mkdirs();
        // The pack is served at the download host under the pack's name and copied into files as a
        // zip.
        try (InputStream in = new URL("http://dl.example/" + pack + ".zip").openStream()) {
            Files.copy(in, zip.toPath());
        }
        new Decompress(RuntimeEnvironment.getApplication(), zip, "VelriTro Downloads").unzip();
        // MainActivity receives the clip id under "cid" and has to start NewCreateActivity itself.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cid", clipID)).setup();
        NewCreateActivity create = (NewCreateActivity) AppHost.startNext();
        settle();
        return create;
    }

    /** Where the pack's clip.db puts each actor's face centre in a frame. */
    private float[][] actors(String pack, int frameID) {
        // Opened read-only straight from the unzipped pack, not from any copy the app makes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(files, "VelriTro Downloads/" + pack + "/db/clip.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Only rows whose InstaneObj starts with "actor" count, sorted by that name so actor1
        // comes first; a frame with no actors gives an empty array.
        try (Cursor c = db.rawQuery("SELECT XPoint, YPoint FROM FRAMEINFO WHERE FrameID = ? AND InstaneObj LIKE 'actor%' ORDER BY InstaneObj",
                new String[] {String.valueOf(frameID)})) {
            float[][] points = new float[c.getCount()][];
            while (c.moveToNext()) points[c.getPosition()] = new float[] {c.getFloat(0), c.getFloat(1)};
            return points;
        } finally {
            // The cursor is already closed by try-with-resources before this finally block closes
            // the database.
            db.close();
        }
    }

    private static RecyclerView albums(Activity activity) {
        return activity.findViewById(R.id.recyclerViewAlbumFacebook);
    }

    /** Taps an actor's placeholder face, found through the overlay's own image matrix. */
    private static void tapActor(Activity activity, float[] point) {
        // The overlay on frameBG holds the actor placeholders; the point goes through the matrix
        // of the view tagged "Actor1".
        View frame = activity.findViewById(R.id.frameBG);
        // mapPoints works in place, so a copy keeps the caller's clip.db point unchanged.
        float[] at = point.clone();
        ((ImageView) frame.findViewWithTag("Actor1")).getImageMatrix().mapPoints(at);
        long t = SystemClock.uptimeMillis();
        // A down and an up 30 ms apart at the same spot make a tap, not a drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, at[0], at[1], 0));
        settle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Down, a move to the midpoint, a move to the end and an up, each 10 ms apart, so the view
        // sees a continuous drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void click(RecyclerView list, int position) {
        // Clicks the item view of the holder at that adapter position, which must already be laid
        // out.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Lets 200 ms pass on the main looper: enough for screen work that waits on no thread or server. */
    private static void settle() {
        // Ten steps of 20 ms advance 200 ms of main looper time, which runs posted work and
        // delayed tasks in order.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, and lets time pass for the app's timers, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The 60 s deadline is wall-clock time; on timeout the method just returns, and the
        // caller's assert reports the failure.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each round advances the main looper 50 ms and also lets AppHost move its own work
            // along.
            AppHost.settle(0, 20);
        }
    }

    private static Bitmap bitmapOf(View image) {
        // Expects an ImageView holding a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private static int width(Track track) {
        // The frame width comes from the track's visual sample entry, not from the app.
        return ((VisualSampleEntry) track.getSampleDescriptionBox().getSampleEntry()).getWidth();
    }

    /** The colour at a point of a raw frame (sample) as RenderClip lays it out: Y plane, then U,V pairs. */
    private static int colourAt(Track track, int sample, float[] point) {
        // Reads the sample as raw bytes, laid out as a full-size Y plane followed by interleaved
        // U,V bytes at half resolution.
        ByteBuffer frame = track.getSamples().get(sample).asByteBuffer();
        int width = width(track), height = ((VisualSampleEntry) track.getSampleDescriptionBox().getSampleEntry()).getHeight();
        // Each U,V pair covers 2 × 2 pixels; for example, at width 640 and height 480 the point
        // (600, 40) gives 307200 + 20 × 640 + 300 × 2 = 320600.
        int x = (int) point[0], y = (int) point[1], chroma = width * height + (y / 2) * width + (x / 2) * 2;
        // Luma is offset by 16 and the chroma values by 128, as in video-range YUV.
        int luma = (frame.get(y * width + x) & 0xff) - 16, u = (frame.get(chroma) & 0xff) - 128, v = (frame.get(chroma + 1) & 0xff) - 128;
        // The BT.601 video-range YUV to RGB formulas; a luma of 16 with U and V of 128 gives
        // black.
        return Color.rgb(clamp(1.164 * luma + 1.596 * v), clamp(1.164 * luma - 0.813 * v - 0.391 * u), clamp(1.164 * luma + 2.018 * u));
    }

    private static int clamp(double c) {
        // Rounds and bounds the value to a byte; for example, 270.4 becomes 255 and -3.2 becomes
        // 0.
        return (int) Math.max(0, Math.min(255, Math.round(c)));
    }

    private static void assertColour(int expected, int actual) {
        // Alpha is ignored, and each colour channel may be off by 12, which leaves room for the
        // loss of YUV encoding.
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }

    /** The gallery app answers ACTION_GET_CONTENT with a picture that the content resolver serves. */
    private static void pickFromGallery(Activity activity, byte[] picture) {
        activity.findViewById(R.id.buttonPhoto).performClick();
        // The photo button has to start an activity for result; its intent is answered directly.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Uri ends in the picture's byte count, so pictures of different sizes get different
        // Uris.
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.length);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // Returns the Uri as the result's data, which the app opens through its content resolver.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static byte[] png(int colour, int width, int height) {
        return picture(colour, width, height, Bitmap.CompressFormat.PNG);
    }

    private static byte[] jpeg(int colour, int width, int height) {
        return picture(colour, width, height, Bitmap.CompressFormat.JPEG);
    }

    private static byte[] picture(int colour, int width, int height, Bitmap.CompressFormat format) {
        // Builds a solid-colour ARGB_8888 bitmap; quality 90 only affects JPEG, since PNG is
        // lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
