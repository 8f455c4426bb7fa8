/*
 * Records what MediaMuxer is given and builds the file only in stop. The constructor keeps the
 * output path. addTrack keeps the format, whose width and height size both the sample entry and
 * the track metadata. writeSampleData copies each sample and its timestamp, and stop wraps them in
 * VideoTrack for DefaultMp4Builder. Writing or stopping before start throws IllegalStateException.
 */
package com.velritro.android.device;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's MP4 muxer under Robolectric (whose own muxer shadow writes bare samples): one video
 * track whose samples are written, on stop, as a real MP4 file ("avc1" of the track's frame size,
 * times in microseconds) that mp4parser and players can read.
 */
@Implements(MediaMuxer.class)
public class ShadowMp4Muxer {
    private String path;
    private MediaFormat format;
    private boolean started;
    /**
     * Parallel to samples: entry i is the presentation time, in microseconds, of sample i.
     */
    private final List<Sample> samples = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int outputFormat) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        // All samples go into this one track whatever trackIndex they name, and a second call
        // replaces the format.
        this.format = format;
        return 0;
    }

    @Implementation
    protected void start() {
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started) throw new IllegalStateException("Can't write, muxer is not started");
        // Keeps only info.size bytes starting at info.offset, e.g. offset 16 and size 100 copy
        // bytes 16 to 115. Working on a duplicate leaves the caller's position and limit
        // untouched, and copying means the caller may refill data after the call. flip readies the
        // copy for reading from 0.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(data.duplicate().position(info.offset).limit(info.offset + info.size)).flip();
        samples.add(new SampleImpl(copy));
        times.add(info.presentationTimeUs);
    }

    @Implementation
    protected void stop() throws IOException {
        if (!started) throw new IllegalStateException("Can't stop due to wrong state.");
        // Cleared first, so a second stop throws instead of writing the file again.
        started = false;
        Movie movie = new Movie();
        movie.addTrack(new VideoTrack());
        // The builder reads the track through the overrides below, which use the format and lists
        // filled earlier.
        Container mp4 = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(path)) {
            mp4.writeContainer(out.getChannel());
        }
    }

    @Implementation
    protected void release() {
    }

    private class VideoTrack extends AbstractTrack {
        VideoTrack() {
            super("video");
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
            avc1.setDataReferenceIndex(1);
            avc1.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
            avc1.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
            avc1.setHorizresolution(72);
            avc1.setVertresolution(72);
            // Fixed sample-entry values: one frame per sample, 24-bit colour depth, 72 dpi in both
            // directions.
            avc1.setFrameCount(1);
            avc1.setDepth(24);
            SampleDescriptionBox stsd = new SampleDescriptionBox();
            stsd.addBox(avc1);
            return stsd;
        }

        /** Each sample lasts until the next one starts; the last as long as the one before it. */
        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[times.size()];
            // Each duration is the gap to the next timestamp, e.g. times 0, 33333 and 66666 give
            // 33333, 33333 and then 33333 again for the last sample. A lone sample is given 40000,
            // i.e. 40 ms.
            for (int i = 0; i + 1 < durations.length; i++) durations[i] = times.get(i + 1) - times.get(i);
            if (durations.length > 0) durations[durations.length - 1] = durations.length > 1 ? durations[durations.length - 2] : 40000;
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            TrackMetaData meta = new TrackMetaData();
            // One million ticks per second, so the microsecond durations and timestamps are used
            // unscaled.
            meta.setTimescale(1000000);
            meta.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
            meta.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
            return meta;
        }

        @Override
        public String getHandler() {
            // "vide" is the ISO handler type that marks the track as video.
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
