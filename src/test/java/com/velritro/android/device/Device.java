package com.velritro.android.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * The phone's media hardware under Robolectric, set up by the start and the tests (never by main
 * code): an H.264 encoder whose "encoding" passes each raw YUV frame through as one sample, a
 * player that plays any readable MP4 for its own length, a camera app that answers
 * ACTION_IMAGE_CAPTURE, and (through robolectric.properties) ShadowMp4Muxer, which writes real MP4
 * files, and ShadowMediaImages, which decodes the gallery's pictures.
 */
public class Device {
    /** Room for one YUV 4:2:0 frame of up to 720x1280 pixels. */
    private static final int FRAME_BYTES = 720 * 1280 * 3 / 2;

    public static void install() {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (IsoFile mp4 = new IsoFile(Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath())) {
                MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
                return new ShadowMediaPlayer.MediaInfo((int) (header.getDuration() * 1000 / header.getTimescale()), 0);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
    }
}
