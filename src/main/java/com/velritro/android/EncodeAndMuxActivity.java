/*
 * Renders a clip with the faces passed in the launching intent, then hands off to
 * PlayClipActivity. onCreate reads the face images and clip details, checks free storage, and
 * starts a RenderClip task with two callbacks. The progress callback updates the bar, the percent
 * text and a preview image. The completion callback opens the player with the clip's id, name,
 * type and file name and finishes this screen. The task is kept in renderClip so that back presses
 * and destruction can cancel it.
 */
package com.velritro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velritro.android.ClassController.RenderClip;
import com.velritro.android.ClassController.Util;
import com.velritro.android.SQLite.SQLiteHelper;

import java.util.ArrayList;

public class EncodeAndMuxActivity extends AppCompatActivity {

    private static final String ROOT_LOCATION = "VelriTro Downloads";

    private static final String TAG = "EncodeAndMuxActivity";
    private String ClipName;
    private RenderClip renderClip;
    private String mStorageDir = "";
    private ProgressBar progressBar;
    private TextView textProgress;
    private ImageView imageViewLoading;
    private Button buttonCancel;
    private String fileName;
    private SQLiteHelper helper;
    private int ClipID;
    private String ClipType;
    private Bitmap bitmapFace1 = null;
    private Bitmap bitmapFace2 = null;
    /**
     * Starts as an empty list, so the list branch in onCreate is taken when there is no launching
     * intent; with an intent it becomes the extra, which is null when absent.
     */
    private ArrayList<String> arrayFileName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_and_mux);

        imageViewLoading = findViewById(R.id.imageViewLoading);

        Intent intent = getIntent();
        if (intent != null) {

            byte[] byteArrayFaceMaster1 = getIntent().getByteArrayExtra("Actor1");
            byte[] byteArrayFaceMaster2 = getIntent().getByteArrayExtra("Actor2");

            // Each face stays null if its extra is missing, and BitmapFactory also yields null for
            // bytes it cannot decode.
            if (byteArrayFaceMaster1 != null) {
                bitmapFace1 = BitmapFactory.decodeByteArray(byteArrayFaceMaster1, 0, byteArrayFaceMaster1.length);
            }

            if (byteArrayFaceMaster2 != null) {
                bitmapFace2 = BitmapFactory.decodeByteArray(byteArrayFaceMaster2, 0, byteArrayFaceMaster2.length);
            }
            fileName = intent.getStringExtra("clipFileName");
            arrayFileName = intent.getStringArrayListExtra("clipFileNameList");
            ClipID = intent.getIntExtra("ClipID", 0);
            ClipName = intent.getStringExtra("ClipName");
            ClipType = intent.getStringExtra("ClipType");
        }

        progressBar = findViewById(R.id.progressBar2);
        textProgress = findViewById(R.id.textProgress);

        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/Files";

        buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // With too little free space only the dialog is shown: no render starts and renderClip
        // stays null, so cancelRender later does nothing.
        if (!Util.checkSizeMemory200MB()) {
            Util.alertDialogMemory(this).show();
        } else {

            // A missing clipFileNameList extra selects a single-file render from clipFileName;
            // otherwise the list is rendered and the single file name is passed as null.
            if (arrayFileName == null) {

                renderClip = new RenderClip(getApplicationContext(), null, fileName, bitmapFace1, bitmapFace2, new RenderClip.ProgressUpdate() {
                    // Preview target for this callback: a preview is shown only when progress
                    // equals it exactly, and it advances by 20 on each match (0, 20, 40 and so
                    // on); at 20 with a null preview string it still moves on to 40.
                    int nextPreviewPercent = 0;

                    @Override
                    public void onProgressUpdate(Integer[] progressint, int framecount, String bitmap) {
                        progressBar.setProgress(progressint[0]);
                        textProgress.setText(progressint[0] + " %");
                        if (progressint[0] == nextPreviewPercent) {
                            if (bitmap != null) {
                                imageViewLoading.setImageBitmap(StringToBitMap(bitmap));
                            }
                            nextPreviewPercent += 20;
                        }
                    }
                }, new RenderClip.onPostExecute() {
                    @Override
                    public void onPostExecute() {


                        Intent intent = new Intent(getApplicationContext(), PlayClipActivity.class);
                        intent.putExtra("ClipID", ClipID);
                        intent.putExtra("ClipName", ClipName);
                        intent.putExtra("ClipType", ClipType);
                        intent.putExtra("clipFileName", fileName);
                        startActivity(intent);
                        finish();
                    }
                });
                renderClip.execute("");
            } else {
                renderClip = new RenderClip(getApplicationContext(), arrayFileName, null, bitmapFace1, bitmapFace2, new RenderClip.ProgressUpdate() {
                    int nextPreviewPercent = 0;

                    @Override
                    public void onProgressUpdate(Integer[] progressint, int framecount, String bitmap) {
                        progressBar.setProgress(progressint[0]);
                        textProgress.setText(progressint[0] + " %");
                        if (progressint[0] == nextPreviewPercent) {
                            if (bitmap != null) {
                                imageViewLoading.setImageBitmap(StringToBitMap(bitmap));
                            }
                            nextPreviewPercent += 20;
                        }
                    }
                }, new RenderClip.onPostExecute() {
                    @Override
                    public void onPostExecute() {

                        Intent intent = new Intent(getApplicationContext(), PlayClipActivity.class);
                        intent.putExtra("ClipID", ClipID);
                        intent.putExtra("ClipName", ClipName);
                        intent.putExtra("ClipType", ClipType);
                        intent.putExtra("clipFileName", fileName);
                        startActivity(intent);
                        finish();
                    }
                });
                renderClip.execute("");

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Decodes a Base64 preview string to a Bitmap. Malformed Base64 throws and is caught, which
     * gives null, and undecodable image data also gives null; a null passed to setImageBitmap
     * clears the preview.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The render is cancelled before the default back handling finishes the activity.
        cancelRender();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // A render still running when the screen goes (a rotation makes a new screen that renders
        // again) is cancelled and released, so it stops encoding and opens no player.
        cancelRender();
        super.onDestroy();
    }

    // Cancels and releases the render before leaving. Exceptions are only logged so that leaving
    // still completes.
    private void cancelRender() {
        try {
            if (renderClip != null) {
                renderClip.cancel(true);
                renderClip.release();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
