/*
 * Renders a clip's frames into an H.264 MP4 in the background, then adds its sound. doInBackground
 * takes each numbered JPEG from a clip folder under external storage. encode draws over it an
 * optional background, the two face bitmaps and component images placed by the SQLiteClipDB rows
 * for that frame, converts the result to semi-planar YUV, feeds it to a MediaCodec encoder and
 * drains the output into a MediaMuxer writing video.mp4. It renders one clip named by fileName or,
 * when fileName is null, several unpacked parts in a row, with FRAMEID_LAST carrying the timestamp
 * offset between parts. prepareEncoder must run before encode, a final encode with frameID -1 ends
 * the stream, and release closes codec and muxer before onPostExecute merges the audio track with
 * mp4parser.
 */
package com.velritro.android.ClassController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.velritro.android.SQLite.SQLiteClipDB;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Progress values are percentages from 0 to 100, handed with a preview to the callback; the
 * Boolean result decides in onPostExecute whether audio is merged.
 */
public class RenderClip extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "EncodeAndMuxActivity";
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    private static final int NOTIFICATION_ID = 1;
    private String mStorageDir = "";
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private static final boolean VERBOSE = false;
    /**
     * At 25 frames per second each frame spans 1,000,000 / 25 = 40,000 µs of presentation time.
     */
    private static int FRAME_RATE = 25;
    private String MIME_TYPE = "video/avc";
    public int WIDTH = -1;
    public int HEIGHT = -1;
    private int BIT_RATE = -1;
    private int IFRAME_INTERVAL = 10;
    private boolean mRunning = true;
    /**
     * Timeout in microseconds for both dequeue calls: 10,000 µs is 10 ms.
     */
    private long TIMEOUT_USEC = 10000;
    private MediaCodec mediaCodec;
    private MediaMuxer mediaMuxer;
    /**
     * Counts frames whose pixels were queued to the encoder; compared with nextPreviewIndex to
     * pick preview frames.
     */
    private int generateIndex = 0;
    private int nextPreviewIndex = 0;
    private int mTrackIndex = 1;
    private boolean mMuxerStarted;
    private Context mContext;
    private File backgroundFile;
    private SQLiteClipDB db;
    private String fileName = "";
    private String previewString = null;
    /**
     * Presentation-frame offset added to every frame ID; starts at 1 and grows by a part's frame
     * count when that part's last frame is encoded.
     */
    private int FRAMEID_LAST = 1;
    private ProgressUpdate callback;
    private ArrayList<String> arrayFileName;
    private onPostExecute postExecute;
    private Bitmap bitmapFace, bitmapFace2;
    MediaPlayer mp;

    public RenderClip(Context mContext, ArrayList<String> arrayFileName, String fileName, Bitmap bitmapFace,Bitmap bitmapFace2, ProgressUpdate callback, onPostExecute postExecute) {
        this.mContext = mContext;
        this.arrayFileName = arrayFileName;
        this.fileName = fileName;
        this.bitmapFace = bitmapFace;
        this.bitmapFace2 = bitmapFace2;
        this.callback = callback;
        this.postExecute = postExecute;
        // Every input and output path below is built from this folder.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/Files";
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Defaults used when the clip has no settings row; 6000 * 1024 gives 6,144,000 bits per
        // second.
        WIDTH = 360;
        HEIGHT = 640;
        BIT_RATE = 6000 * 1024;
        if (fileName != null) {
            Log.d("Look_AT_WH","result: " + fileName);
            try {
                db = new SQLiteClipDB(mContext, fileName);
                ArrayList<Bundle> data = db.GetSetting();
                if (data != null) {
                    Log.d("Look_AT_WH","data: " + data);
                    // Only the first settings row is read. A missing value throws
                    // NullPointerException and a non-numeric one NumberFormatException; neither is
                    // an IOException, so they leave doInBackground after the finally block
                    // releases the encoder.
                    WIDTH = Integer.parseInt(Objects.requireNonNull(data.get(0).getString("VideoWidth")));
                    HEIGHT = Integer.parseInt(Objects.requireNonNull(data.get(0).getString("VideoHeight")));
                }

                File destination = new File(mStorageDir, "video.mp4");
                // Removes an earlier render; the muxer then writes a fresh file at this path,
                // which muxing reads later.
                destination.delete();
                prepareEncoder("video.mp4");

                int frameSize = db.GetFramesCount();
                int framesDone = 1;
                int progressRender = 0;

                // Frames are numbered from 1 to frameSize. With 50 frames, progress goes 2, 4, …
                // 100 through integer division.
                for (int i = 1; i <= frameSize; i++) {
                    mRunning = true;
                    // Passing frameSize 0 keeps FRAMEID_LAST at 1, so frame i gets presentation
                    // index 1 + i.
                    encode(fileName, i, 0);
                    progressRender = framesDone * 100 / frameSize;
                    publishProgress(progressRender);
                    framesDone += 1;
                    Log.d("Files", "Progress: " + progressRender + " % ");
                }
                Log.d("Files", "Path: END");
                // Frame ID -1 sends end of stream; here its presentation index is 1 - 1 = 0.
                encode(fileName, -1, frameSize);
                mRunning = false;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release();
                mRunning = false;
            }
        } else {
            // The list names each part's zip, unpacked into the folder of that name, and ends
            // with the audio. The parts' frames follow one another in one video.mp4.
            try {
                new File(mStorageDir, "video.mp4").delete();
                int parts = 0, part = 0;
                // Zip entries are counted first so each part takes an equal share of the progress
                // bar.
                for (String name : arrayFileName) if (name.endsWith(".zip")) parts++;
                for (String name : arrayFileName) {
                    if (!name.endsWith(".zip")) continue;
                    String partName = name.substring(0, name.length() - ".zip".length());
                    db = new SQLiteClipDB(mContext, partName);
                    // The encoder and muxer are created once, from the first part's settings, so
                    // all later parts are scaled to that width and height.
                    if (mediaCodec == null) {
                        ArrayList<Bundle> data = db.GetSetting();
                        if (data != null) {
                            WIDTH = Integer.parseInt(Objects.requireNonNull(data.get(0).getString("VideoWidth")));
                            HEIGHT = Integer.parseInt(Objects.requireNonNull(data.get(0).getString("VideoHeight")));
                        }
                        prepareEncoder("video.mp4");
                    }
                    int frameSize = db.GetFramesCount();
                    for (int i = 1; i <= frameSize; i++) {
                        mRunning = true;
                        // Passing the real frameSize lets encode advance FRAMEID_LAST on the
                        // part's last frame: a 50-frame first part gets indices 2 to 51 and the
                        // next part starts at 52, provided that last frame image exists.
                        encode(partName, i, frameSize);
                        // With 2 parts of 50 frames, frame 25 of part 0 gives (0 + 50) / 2 = 25
                        // and frame 50 of part 1 gives (100 + 100) / 2 = 100. With no parts this
                        // line never runs, so parts is never zero here.
                        publishProgress((part * 100 + i * 100 / frameSize) / parts);
                    }
                    part++;
                }
                // Ends the stream with no frame; encode skips the file check for negative IDs, so
                // the null name only builds a path that is never read.
                encode(null, -1, 0);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                release();
                mRunning = false;
            }
        }
        // The finally blocks always clear mRunning, so a run returns false and onPostExecute
        // muxes in the audio.
        return mRunning;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // A false result, which every completed run returns, leads to the audio merge.
            if (!result) {
                String fileOut;
                if (fileName != null) {
                    // A single clip keeps its sound under its own folder.
                    fileOut = mStorageDir + "/" + ROOT_LOCATION + "/" + fileName + "/sound/" + "sound.m4a";
                    muxing(mContext, fileOut);
                } else {
                    // In list mode the last list entry names the audio file.
                    fileOut = mStorageDir + "/" + ROOT_LOCATION + "/" + arrayFileName.get(arrayFileName.size() - 1);
                    muxing(mContext, fileOut);
                }
            }
        } finally {
            // backgroundFile holds the img_bg.png path of the last folder encode drew from. Being
            // in finally, the deletion and the listener call happen even if muxing throws.
            if (backgroundFile != null) {
                backgroundFile.delete();
            }
            if (postExecute != null) {
                postExecute.onPostExecute();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Sends the latest count of queued frames and the most recent preview, which is null until
        // the first frame's pixels are queued.
        if (callback != null)
            callback.onProgressUpdate(progress, generateIndex, previewString);
    }

    private static MediaCodecInfo selectCodec(String mimeType) {
        MediaCodecInfo codecInfo;
        int numCodecs = MediaCodecList.getCodecCount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            codecInfo = null;
        } else {
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecInfo[numCodecs];
            for (int i = 0; i < numCodecs; i++) {
                mediaCodecInfos[i] = MediaCodecList.getCodecInfoAt(i);
            }

            codecInfo = null;

            // Returns the first encoder that lists the MIME type, compared ignoring case, or null
            // if none does.
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo1 = MediaCodecList.getCodecInfoAt(i);

                if (!codecInfo1.isEncoder()) {
                    continue;
                }

                String[] types = codecInfo1.getSupportedTypes();
                boolean found = false;
                for (int j = 0; j < types.length && !found; j++) {
                    if (types[j].equalsIgnoreCase(mimeType))
                        found = true;
                }
                if (!found) {
                    continue;
                }
                codecInfo = codecInfo1;
                break;
            }
        }
        return codecInfo;
    }

    private static boolean isRecognizedFormat(int colorFormat) {
        return true;
    }

    private void prepareEncoder(String outputName) throws IOException {
        MediaCodecInfo codecInfo = selectCodec(MIME_TYPE);
        Log.d("Look_AT_WH","WIDTH ==  " + WIDTH);
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
        // KEY_I_FRAME_INTERVAL is in seconds, so a key frame is requested every 10 seconds, every
        // 250 frames at 25 fps.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        // This layout must match what encodeYUV420SP writes: a full Y plane followed by
        // interleaved U and V bytes.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();

        File outputFile = new File(mStorageDir, outputName);
        String outputPath = outputFile.toString();
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        Log.d("MediaMuxer", "Media" + outputPath);
        // The track is added only once the encoder reports its output format, so the muxer stays
        // unstarted until then.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Queues one frame's pixels, or the end of stream for a negative ID, then drains encoded
     * buffers into the muxer. A non-zero frameSize equal to frameID marks a part's last frame.
     */
    public void encode(String fileName, int frameID, int frameSize) {
        byte[] input = null;
        // Calls made after the run has stopped do nothing; callers set mRunning before each frame.
        if (!mRunning) {
            return;
        }
        // Index used for the presentation time, offset by the frames already written
        int presentationFrame = FRAMEID_LAST + frameID;
        // Frame 7 reads frame/0007.jpg.
        String frameNumber = String.format("%04d", frameID);
        String inputPath = mStorageDir + "/" + ROOT_LOCATION + "/" + fileName + "/frame/" + frameNumber + ".jpg";
        File inputFile = new File(inputPath);
        // A missing frame image returns before the output drain, so nothing is queued or written
        // for that index. frameID -1 is the call after the last frame: it has no image and sends
        // the end of the stream instead.
        if (frameID >= 0 && !inputFile.exists()) {
            return;
        }
        Log.d("Files", "Path: " + frameID + " >> " + inputPath);
        // Waits at most TIMEOUT_USEC (10 ms). If no input buffer is free, this frame's pixels are
        // skipped, but pending output is still drained below. The end of the stream waits for a
        // buffer.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(frameID >= 0 ? TIMEOUT_USEC : -1);
        // pts is taken before FRAMEID_LAST moves, so a part's last frame still uses the old
        // offset.
        long pts = computePresentationTime(presentationFrame);
        // Single-clip calls pass frameSize 0 and never move the offset.
        if (frameID == frameSize && frameSize != 0) {
            FRAMEID_LAST += frameID;
        }
        Log.d(TAG, "FRAMEID_LAST : " + presentationFrame);
        if (frameID < 0) {
            // The buffer is empty and only carries the end-of-stream flag at this pts.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else if (inputBufferIndex >= 0) {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inSampleSize = Util.getSampleSize(bmpFactoryOptions, 1024, 1024);
            Bitmap scaledBmp = null;
            Bitmap bmp = BitmapFactory.decodeFile(inputFile.getAbsolutePath(), bmpFactoryOptions);
            // Stretches to the encoder size without keeping the aspect ratio and without
            // filtering.
            scaledBmp = Bitmap.createScaledBitmap(bmp, WIDTH, HEIGHT, false);

            File clipFolder = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + fileName);
            backgroundFile = new File(clipFolder, "img_bg.png");
            if (backgroundFile.exists()) {
                BitmapFactory.Options backgroundOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inSampleSize = Util.getSampleSize(bmpFactoryOptions, 1024, 1024);
                Bitmap backgroundScaled = null;
                Bitmap backgroundBmp = BitmapFactory.decodeFile(backgroundFile.getAbsolutePath(), backgroundOptions);
                // The background is 20 px wider and 280 px taller and placed at (-10, -140), so it
                // overhangs evenly and is clipped to the frame: at 360×640 it spans -10..370 by
                // -140..780. It is drawn over the frame image, so the frame shows only where the
                // background is transparent.
                backgroundScaled = Bitmap.createScaledBitmap(backgroundBmp, WIDTH + 20, HEIGHT + 280, false);
                scaledBmp = createSingleImageFromMultipleImages(scaledBmp, backgroundScaled, -10, -140);
            }
            String instaneObj = "";
            // Each row places one object on this frame; with no rows the frame is encoded as
            // loaded.
            ArrayList<Bundle> frameInfo = db.GetFrameInfo(frameID);
            if (frameInfo.size() != 0) {
                for (Bundle obj : frameInfo) {
                    instaneObj = obj.getString("InstaneObj");
                    float newX = Float.parseFloat(obj.getString("XPoint"));
                    float newY = Float.parseFloat(obj.getString("YPoint"));
                    float rotationDegree = Float.parseFloat(obj.getString("RotationDegree"));
                    float width = Float.parseFloat(obj.getString("Width"));
                    float height = Float.parseFloat(obj.getString("Height"));
                    Log.d("sss", "sss" + frameInfo);
                    if(instaneObj.equals("actor1")){
                        try {
                            // The face is scaled to the row's size truncated to whole pixels; a
                            // zero size or a null face throws and is only logged, skipping that
                            // object.
                            Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitmapFace, (int) width, (int) height, false);
                            bitmapTemp = rotateImage(bitmapTemp, rotationDegree);
                            // Rotation grows the bitmap to its rotated bounds, so half the new
                            // size is subtracted to keep its centre on the stored point: a 100×100
                            // face at 45° becomes about 141×141, and point (200, 300) gives
                            // top-left (130, 230).
                            newX = newX - bitmapTemp.getWidth()/2;
                            newY = newY - bitmapTemp.getHeight()/2;
                            scaledBmp = createSingleImageFromMultipleImages(scaledBmp, bitmapTemp, newX, newY);
                        } catch (Exception e) {
                            Log.e(TAG, "encode: BITMAP ERROR :", e);
                        }
                    }else if(instaneObj.equals("actor2")){
                        try {
                            Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitmapFace2, (int) width, (int) height, false);
                            bitmapTemp = rotateImage(bitmapTemp, rotationDegree);
                            newX = newX - bitmapTemp.getWidth()/2;
                            newY = newY - bitmapTemp.getHeight()/2;
                            scaledBmp = createSingleImageFromMultipleImages(scaledBmp, bitmapTemp, newX, newY);
                        } catch (Exception e) {
                            Log.e(TAG, "encode: BITMAP ERROR :", e);
                        }
                    }else{
                        try {
                            // Other names are a number with an optional suffix after an
                            // underscore: "3_2" reads component_0003_2.png and "12"
                            // component_0012.png. Text after a second underscore is ignored, and a
                            // non-numeric name throws and is logged.
                            String[] temp = instaneObj.split("_");
                            String indexInstaneObj = String.format("%04d", Integer.parseInt(temp[0]));
                            if(temp.length > 1)indexInstaneObj = indexInstaneObj + "_" +  temp[1];
                            Log.d(TAG, "encode: " + indexInstaneObj);
                            String componentPath = mStorageDir + "/" + ROOT_LOCATION + "/" + fileName + "/" + "component/" + "component_" + indexInstaneObj + ".png";
                            File componentFile = new File(componentPath);
                            if (componentFile.exists()) {
                                BitmapFactory.Options componentOptions = new BitmapFactory.Options();
                                componentOptions.inSampleSize = Util.getSampleSize(bmpFactoryOptions, 1024, 1024);
                                Bitmap componentScaledBmp = null;
                                Bitmap componentBmp = BitmapFactory.decodeFile(componentFile.getAbsolutePath(), componentOptions);
                                // Components are stretched to the whole frame and drawn with their
                                // top-left at the stored point, whereas faces are centred on it.
                                componentScaledBmp = Bitmap.createScaledBitmap(componentBmp, WIDTH, HEIGHT, false);
                                scaledBmp = createSingleImageFromMultipleImages(scaledBmp, componentScaledBmp, newX, newY);
                            }
                        }catch (Exception e){
                            Log.e(TAG, "encode: ", e);
                        }
                    }
                }
            } else {
                Log.d(TAG, "encode: frameInfo size 0 ");
            }
            // Every 20th queued frame (0, 20, 40, …) refreshes the preview sent with progress
            // updates.
            if (generateIndex == nextPreviewIndex) {
                previewString = BitMapToString(scaledBmp);
                nextPreviewIndex += 20;
            }
            // For 360×640 the buffer holds 230,400 Y bytes plus 180 × 320 × 2 = 115,200 chroma
            // bytes, 345,600 in all.
            input = getNV21(WIDTH, HEIGHT, scaledBmp);
            Log.d("Look_AT_WH","WIDTH ==  " + WIDTH);
            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);

            inputBuffer.clear();
            // put throws BufferOverflowException if the frame is larger than the codec's input
            // buffer.
            inputBuffer.put(input);
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts,0);
            // Counted only when pixels were queued, so frames skipped for lack of a buffer leave
            // the preview schedule unchanged.
            generateIndex++;
        }
        ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();
        while (true) {
            // Each poll waits up to 10 ms; for normal frames the loop stops at the first empty
            // poll, so output may be drained on a later call.
            int encoderStatus = mediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After the end of the stream is sent, the drain waits for the encoder's last
                // output, which carries the end-of-stream flag.
                if (frameID >= 0) break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mediaCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // Happens once before the first encoded sample; the track must be added and the
                // muxer started before writeSampleData.
                if (!mMuxerStarted) {
                    MediaFormat newFormat = mediaCodec.getOutputFormat();
                    Log.d(TAG, "encoder output format changed: " + newFormat);
                    mTrackIndex = mediaMuxer.addTrack(newFormat);
                    mediaMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (encoderStatus < 0) {
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];

                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Codec config data is carried by the track format, not written as a sample
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Limits the buffer to the bytes the encoder filled, so only this sample is
                    // written.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mediaMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }

                // Every dequeued output buffer goes back to the codec, including config buffers
                // that were not written.
                mediaCodec.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    private long computePresentationTime(long frameIndex) {
        // Index 2 gives 132 + 2 × 1,000,000 / 25 = 80,132 µs; the long parameter keeps the product
        // out of int overflow.
        return 132 + frameIndex * 1000000 / FRAME_RATE;
    }

    public void release() {
        // Fields are set to null so a second call does nothing and muxing later finds nothing to
        // stop.
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
            Log.i("CODEC", "RELEASE CODEC");
        }
        if (mediaMuxer != null) {
            // A muxer that never got its track was never started, and stop would throw.
            if (mMuxerStarted) mediaMuxer.stop();
            mediaMuxer.release();
            mediaMuxer = null;
            Log.i("CODEC", "RELEASE MUXER");
        }
    }

    private Bitmap createSingleImageFromMultipleImages(Bitmap firstImage, Bitmap secondImage, float x, float y) {
        // The output has the first image's size and config; any part of the second image outside
        // it is clipped.
        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(firstImage, 0f, 0f, null);
        canvas.drawBitmap(secondImage, x, y, null);
        return result;
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(source.getWidth(), source.getHeight());
        matrix.setRotate(angle);
        // With a rotation matrix, createBitmap returns a bitmap sized to the rotated bounds,
        // larger than the source for angles off multiples of 90°.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A quality-50 JPEG keeps the preview string small; Base64.DEFAULT inserts line breaks in
        // the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private static byte[] getNV21(int inputWidth, int inputHeight, Bitmap scaled) {

        int[] argb = new int[inputWidth * inputHeight];

        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        // The chroma size rounds half dimensions up, so a 361×641 frame gets 181 × 321 × 2 chroma
        // bytes.
        byte[] yuv = new byte[inputWidth * inputHeight + ((int) Math.ceil(inputWidth / 2.0)) * ((int) Math.ceil(inputHeight / 2.0)) * 2];

        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

        return yuv;
    }

    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        int u_last = (yuv420sp.length - frameSize) / 2;
        System.out.println(yuv420sp.length + " " + frameSize);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                // Integer BT.601 conversion: for 8-bit RGB, Y lands in 16..235 and U and V centre
                // on 128; the clamps below still bound every value to a byte.
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : Math.min(Y, 255));
                // Chroma comes from the top-left pixel of each 2×2 block, U before V; for even
                // widths the parity of index equals that of the column.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : Math.min(U, 255));
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : Math.min(V, 255));
                }

                index++;
            }
        }
    }
    private void muxing(Context contextof, String filePath) {

        // After doInBackground's release both fields are null, so this block is skipped on the
        // normal path.
        if (mediaMuxer != null) {
            try {
                mediaMuxer.stop();
                mediaMuxer = null;
            } catch (Exception e) {
                Log.e("muxing", Objects.requireNonNull(e.getMessage()));
            }
            Log.i("muxing" , "RELEASE MUXER");
        } else if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodec = null;
            } catch (Exception e) {
                Log.e("muxing" ,  Objects.requireNonNull(e.getMessage()));
            }
            Log.i("muxing" , "RELEASE MUXER");
        }
        try {
            //Read video file
            File videoFile = new File(mStorageDir, "video.mp4");
            File dst = new File(mStorageDir, "backup_video.mp4");
            Movie video = null;
            try {
                // If the rendered video cannot be read, the method returns and leaves video.mp4 as
                // rendered.
                video = MovieCreator.build(videoFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            //Read audio file
            Movie audio = null;
            try {
                audio = MovieCreator.build(filePath);
            } catch (IOException e) {
                // Without its sound the video stays as rendered.
                e.printStackTrace();
                return;
            }

            //Add the first audio track to the video
            Track audioTrack = audio.getTracks().get(0);
            video.addTrack(audioTrack);

            // mp4parser builds the combined movie, which is first written to the backup file.
            Container out = new DefaultMp4Builder().build(video);

            //Write the merged movie to the backup file
            FileChannel fileChannel = null;
            try {
                fileChannel = new FileOutputStream(dst).getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                out.writeContainer(fileChannel);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The merged file replaces video.mp4 by copying over it, and then the backup is
            // removed.
            copyFile(dst, videoFile);
            dst.delete();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src over dst in 360-byte chunks until read returns -1; errors are printed and can
     * leave dst partly written.
     */
    private void copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[360];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ProgressUpdate {
        /**
         * progress[0] is the percent, index the count of queued frames, and bitmapString the
         * latest Base64 JPEG preview or null.
         */
        public void onProgressUpdate(Integer[] progress, int index, String bitmapString);
    }

    public interface onPostExecute {
        /**
         * Called on the main thread after the audio merge attempt, whether it succeeded or not.
         */
        public void onPostExecute();
    }
}
