/*
 * Shows the result of a finished clip render and offers save, share, new-clip and love actions.
 * onCreate reads the clip fields from the intent and the login state from the "User" preferences,
 * then opens an optional banner dialog built from the local clip database. It also reports a page
 * hit, then shows either the rendered video.mp4 from app storage or the image at ImagePath. Saving
 * copies the source file into a DCIM subfolder on a background task. Starting a new clip or going
 * back deletes the rendered files, clears this task's activities and starts MainActivity.
 */
package com.velritro.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velritro.android.ClassController.ResizableImageView;
import com.velritro.android.ClassController.UploadVideosFacebook;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.SQLite.SQLiteHandler;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayClipActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference file whose "Session" and "UserID" keys are re-read in onCreate, onResume and at
     * each love click.
     */
    private static final String P_NAME = "User";
    private SharedPreferences sp;

    /**
     * Set either from a video frame or from the decoded image file; only the image case puts it on
     * screen.
     */
    private Bitmap bmThumbnail;

    private FullscreenVideoLayout mVdoView;
    private String mStorageDir;

    private ImageButton image_love;

    /**
     * Extra key passed to HamburgerMenuActivity together with the login message.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";

    private Button buttonShareFacebook;
    private Button buttonNewClip;
    private Button buttonSaveToPhone;

    private SQLiteHandler db;

    /**
     * Stays 0 when the intent has no "ClipID" extra, and the banner lookup and love key then use
     * 0.
     */
    private int ClipID = 0;
    private int UserID;

    private String ClipName;
    private String ClipType;

    private boolean SESSION;
    /**
     * Set by banner() from the clip row, and read when the banner is tapped and after a successful
     * save.
     */
    private String externalLink = "";
    /**
     * Its value selects the display mode: null, empty, or a file path.
     */
    private String ImagePath = "";
    private String fileName;
    private String TAG = "PlayClipActivity";

    private APIInterface apiInterface;
    private APIInterface apiInterfaceMobi;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_clip);

        // The database must exist before banner(ClipID), which reads the clip row from it.
        db = new SQLiteHandler(getApplicationContext());

        Intent intent = getIntent();

        if (intent != null) {
            fileName = intent.getStringExtra("clipFileName");
            ClipID = intent.getIntExtra("ClipID", 0);
            ClipName = intent.getStringExtra("ClipName");
            ClipType = intent.getStringExtra("ClipType");
            ImagePath = intent.getStringExtra("ImagePath");
        }

        sp = getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);

        // Runs before the API clients and the video view are set up, because it needs only the
        // local database.
        banner(ClipID);

        try {
            apiInterface = APIClientEltevel.getClient(getResources(), this).create(APIInterface.class);
            apiInterfaceMobi = APIClientMobi.getClient(getResources(), this).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //hitpage send data
        apiInterfaceMobi.hitpage(UserID, "0", "velritro", "android", "render_VDO_finish_" + ClipName, "")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            Log.d(TAG, "hitpage : render_VDO_finish_" + ClipName);
                        } else
                            Log.d(TAG, "Error hitpage : render_" + ClipName);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failed hit is cancelled and logged, and the screen carries on.
                        call.cancel();
                        Log.e("TAG", "Hit Page onFailure: " + t.getMessage(), t);
                    }
                });

        mVdoView = findViewById(R.id.vdoView);

        // Same app folder as NewCreateActivity uses, but the rendered video sits directly in it as
        // video.mp4.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/Files";

        // There are three display cases. When ImagePath is null, the video is shown and autoplays.
        // When it is empty, the video is loaded and started but its view is GONE. Otherwise the
        // image file is decoded into bmThumbnail and shown in the video view, which has no source.
        if (ImagePath != null) {

            if (ImagePath.equals("")) {
                mVdoView.setShouldAutoplay(true);

                final File videoFile = new File(mStorageDir, "video.mp4");

                try {
                    // When frame extraction throws, the thumbnail falls back to the MediaStore
                    // mini-size thumbnail of the same file.
                    bmThumbnail = retriveVideoFrameFromVideo(videoFile.getAbsolutePath());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                }

                mVdoView.setVisibility(View.GONE);
                mVdoView.setActivity(this);

                try {
                    mVdoView.isShouldAutoplay();
                    mVdoView.reset();
                    mVdoView.hideControls();
                    mVdoView.setVideoURI(Uri.fromFile(new File(mStorageDir, "video.mp4")));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // start() is called even when setVideoURI threw, since the catch only logs.
                mVdoView.start();

            } else {

                mVdoView.setVisibility(View.VISIBLE);

                final File imgFile = new File(ImagePath);

                // When the image file is missing, the view stays visible with no child, and
                // bmThumbnail stays null.
                if (imgFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bmThumbnail = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    ImageView imageView = new ImageView(this);
                    imageView.setImageBitmap(bmThumbnail);
                    // The image is added as a child that fills the video layout, so it covers the
                    // area that no video source fills.
                    mVdoView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

            }

        } else {

            // This branch repeats the empty-path video setup, except that the view stays VISIBLE.
            mVdoView.setShouldAutoplay(true);

            final File videoFile = new File(mStorageDir, "video.mp4");

            try {
                bmThumbnail = retriveVideoFrameFromVideo(videoFile.getAbsolutePath());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }

            mVdoView.setVisibility(View.VISIBLE);
            mVdoView.setActivity(this);

            try {
                mVdoView.isShouldAutoplay();
                mVdoView.reset();
                mVdoView.hideControls();
                mVdoView.setVideoURI(Uri.fromFile(new File(mStorageDir, "video.mp4")));
            } catch (IOException e) {
                e.printStackTrace();
            }

            mVdoView.start();

            // Logs null, since this branch runs only when ImagePath is null.
            Log.d("ImagePath", "ImagePath = " + ImagePath);

        }

        buttonShareFacebook = findViewById(R.id.buttonShareFacebook);
        buttonNewClip = findViewById(R.id.buttonNewClip);
        buttonSaveToPhone = findViewById(R.id.buttonSaveToPhone);

        // All three buttons go to this activity's onClick, which tells them apart by view id.
        buttonShareFacebook.setOnClickListener(this);
        buttonNewClip.setOnClickListener(this);
        buttonSaveToPhone.setOnClickListener(this);

        image_love = findViewById(R.id.IBlove);

        // Loved state is cached locally in "LOVE_CONTENT" under ClipID and UserID concatenated as
        // text, with the ClipID as its value. For example, clip 12 and user 3 give key "123", as do
        // clip 1 and user 23, so only a stored value equal to ClipID shows the loved icon and
        // disables the button.
        if (SESSION) {
            SharedPreferences session = getSharedPreferences("LOVE_CONTENT", MODE_PRIVATE);
            if (session.getInt(ClipID+""+UserID, -1) == ClipID) {
                image_love.setImageResource(R.drawable.love);
                image_love.setEnabled(false);
            } else {
                image_love.setImageResource(R.drawable.unlove);
                image_love.setEnabled(true);
            }
        } else {
            image_love.setImageResource(R.drawable.unlove);
            image_love.setEnabled(true);
        }

        // Session and user are re-read at click time, so a login done after onCreate counts for
        // the request.
        image_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sp = getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
                SESSION = sp.getBoolean("Session", false);
                UserID = sp.getInt("UserID", 0);

                if (SESSION) {

                    // Copied into a final local so the callback builds the cache key from the same
                    // clip ID that was sent.
                    final Integer velritroID = ClipID; //clipID

                    apiInterface.sendLoveClip(velritroID, UserID, "API_KEY_PLACEHOLDER")
                            .enqueue(new Callback<List<String>>() {
                                @Override
                                public void onResponse(Call<List<String>> call, Response<List<String>> response) {

                                    // Only status 200 caches the love and disables the button;
                                    // other statuses and failures leave it enabled so the user can
                                    // tap again.
                                    if (response.code() == 200) {
                                        SharedPreferences session = getSharedPreferences("LOVE_CONTENT", MODE_PRIVATE);

                                        SharedPreferences.Editor editor = session.edit();

                                        // Uses the same concatenated key that onCreate checks;
                                        // commit() writes synchronously before the icon changes.
                                        editor.putInt(velritroID+""+UserID,  velritroID);
                                        editor.putInt("customerID", 0);
                                        editor.commit();

                                        image_love.setImageResource(R.drawable.love);

                                        image_love.setEnabled(false);
                                    }

                                }

                                @Override
                                public void onFailure(Call<List<String>> call, Throwable t) {
                                    call.cancel();
                                }
                            });

                } else {

                    // Not logged in: a dialog either opens HamburgerMenuActivity with "current" 0
                    // and the message extra, or just closes, and this activity stays in place.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayClipActivity.this);

                    builder.setMessage("กรุณาเข้าสู่ระบบ");
                    builder.setPositiveButton("เข้าสู่ระบบ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PlayClipActivity.this, HamburgerMenuActivity.class);
                            intent.putExtra("current", 0);
                            intent.putExtra(MESSAGE_EXTRA,"เข้าสู่ระบบ");
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });

    }

    /**
     * Reads the clip row with the ID as text; the "ShareInstruction" value is used as the banner
     * image URL. externalLink is stored whether or not a banner is shown, so the save flow can
     * still use it.
     */
    private void banner(final int velritroID) {

        final HashMap<String, String> clip = db.getClipData(String.valueOf(velritroID));

        String ShareInstruction = clip.get("ShareInstruction");
        externalLink = clip.get("ExternalLink");

        //OPEN DIALOG BANNER
        if (!ShareInstruction.equals("")) {
            final Dialog dialogBanner = new Dialog(this);
            dialogBanner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBanner.setContentView(R.layout.dialog_banner);
            dialogBanner.setCancelable(true);
            // A transparent background and MATCH_PARENT width and height let the banner layout
            // fill the screen with no dialog frame.
            dialogBanner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogBanner.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogBanner.getWindow().setAttributes(lp);

            ImageView ivClose = dialogBanner.findViewById(R.id.imageViewClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBanner.cancel();
                }
            });

            ResizableImageView ivBanner = dialogBanner.findViewById(R.id.imageViewBanner);
            // Picasso shows the same drawable while loading and on error.
            Picasso.get().load(ShareInstruction).placeholder(R.drawable.bg_item_cilp).error(R.drawable.bg_item_cilp).into(ivBanner);
            // The banner is tappable only when a non-empty external link exists; a tap opens it
            // with ACTION_VIEW.
            if (externalLink != null && !externalLink.isEmpty()) {
                ivBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
                        startActivity(intent);
                    }
                });
            }
            dialogBanner.show();
            //END OPEN DIALOG BANNER
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the login state, which may have changed in HamburgerMenuActivity.
        sp = getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);

    }

    /**
     * Grabs the frame closest to 1 microsecond into the video, which is effectively the first
     * frame. Any exception is rethrown as a Throwable with the cause's message appended. The
     * retriever is released in finally on both paths, and the result can still be null when no
     * frame is available.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // API 14 and above use the overload that takes a header map, passed empty here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"
                    + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonShareFacebook) {

            ShareVideoAndImageToFacebook();

        } else if (v.getId() == R.id.buttonNewClip) {

            // Delete the rendered video
            final File externalVideoFile = new File(mStorageDir, "video.mp4");
            // The delete result is ignored; the activity stack is then cleared and MainActivity
            // started.
            externalVideoFile.delete();

            finishAffinity();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));

        } else if (v.getId() == R.id.buttonSaveToPhone) {

            // Its millisecond value prefixes the saved file name, as in "<millis>_video.mp4", so
            // repeated saves do not overwrite each other.
            final Date date = Calendar.getInstance().getTime();

            // A folder named after the app under public DCIM; the mkdirs result is not checked,
            // and a failed copy shows up later as the error toast.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), getResources().getString(R.string.app_name));

            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            // Types "c", "cq" and "cr" copy the rendered video. "pq" and every other type copy the
            // image at ImagePath as a .jpg.
            if (ClipType.equals("c")) {

                final File renderedVideoFile = new File(mStorageDir, "video.mp4");
                final File storageVideoFile = new File(storageDir, date.getTime() + "_video.mp4");

                // The "c", "cq" and "cr" branches are identical: each copies the rendered video
                // into DCIM.
                new saveVideoAndImage(this, storageVideoFile.getAbsolutePath(), renderedVideoFile.getAbsolutePath(), externalLink).execute();

            } else if (ClipType.equals("pq")) {

                final File storageImageFile = new File(storageDir, date.getTime() + "_IMG.jpg");

                // Source is ImagePath, so the saved .jpg name says nothing about the source file's
                // real format.
                new saveVideoAndImage(this, storageImageFile.getAbsolutePath(), ImagePath, externalLink).execute();

            } else if (ClipType.equals("cq")) {

                final File renderedVideoFile = new File(mStorageDir, "video.mp4");
                final File storageVideoFile = new File(storageDir, date.getTime() + "_video.mp4");

                new saveVideoAndImage(this, storageVideoFile.getAbsolutePath(), renderedVideoFile.getAbsolutePath(), externalLink).execute();

            } else if (ClipType.equals("cr")) {

                final File renderedVideoFile = new File(mStorageDir, "video.mp4");
                final File storageVideoFile = new File(storageDir, date.getTime() + "_video.mp4");

                new saveVideoAndImage(this, storageVideoFile.getAbsolutePath(), renderedVideoFile.getAbsolutePath(), externalLink).execute();

            } else {

                final File storageImageFile = new File(storageDir, date.getTime() + "_IMG.jpg");

                new saveVideoAndImage(this, storageImageFile.getAbsolutePath(), ImagePath, externalLink).execute();

            }

        }

    }


    private void ShareVideoAndImageToFacebook() {

        final File videoFile = new File(mStorageDir, "video.mp4");

        // The uploader instance is not kept; it receives the rendered video path, clip type, name
        // and ImagePath, with two null arguments.
        new UploadVideosFacebook(PlayClipActivity.this, videoFile.getAbsolutePath(), null, null, ClipType, ClipName, ImagePath);

    }

    @Override
    public void onBackPressed() {

        // Delete the rendered video and image
        final File externalVideoFile = new File(mStorageDir, "video.mp4");
        // Both rendered outputs are removed only if present. MainActivity is started before
        // finishAffinity, whereas buttonNewClip clears first and then starts.
        if (externalVideoFile.exists())
            externalVideoFile.delete();

        if (ImagePath != null) {
            final File imagePath = new File(ImagePath);
            if (imagePath.exists())
                imagePath.delete();
        }

        startActivity(new Intent(getApplicationContext(), MainActivity.class));

        finishAffinity();

    }

    /**
     * Copies one file into public storage off the UI thread and reports the result. The
     * constructor shows a loading dialog, doInBackground copies and media-scans the file, and
     * onPostExecute dismisses the dialog, shows a toast and may open the external link.
     */
    @SuppressLint("StaticFieldLeak")
    private class saveVideoAndImage extends AsyncTask <Void, Void, Boolean>{

        private Dialog mDialog;
        private String mNewPath;
        private String mAssetPath;
        private String mExternalLink;
        private Context mContext;
        /**
         * The loading dialog is shown in the constructor, so the task must be created on the UI
         * thread.
         */
        public saveVideoAndImage(Context context, String pathNew, String pathAsset, String externalLink){
            mContext = context;
            mNewPath = pathNew;
            mAssetPath = pathAsset;
            this.mExternalLink = externalLink;
            mDialog = new Util().dialogLoading(context);
            mDialog.show();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                File storageFile = new File(this.mNewPath);

                final File fileAsset = new File(this.mAssetPath);
                // A missing source returns false at once, without creating the destination file.
                if (fileAsset.exists()) {

                    final InputStream in = new FileInputStream(fileAsset);
                    OutputStream out = new FileOutputStream(storageFile);

                    byte[] bBuffer = new byte[1024];
                    int read;
                    // read() returns -1 at end of file, so the loop stops there; each chunk is at
                    // most 1024 bytes.
                    while ((read = in.read(bBuffer)) > 0) {
                        out.write(bBuffer, 0, read);
                    }

                    // Any IOException during the copy goes to the catch below and gives false.
                    in.close();
                    out.close();

                    // Asks the media scanner to index the new file so galleries can list it; no
                    // completion callback is given.
                    MediaScannerConnection.scanFile(mContext, new String[]{storageFile.getAbsolutePath()}, null, null);
                    return true;
                }else{
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The dialog is dismissed first, whatever the result.
            mDialog.dismiss();

            if (aBoolean == true) {
                Toast.makeText(getApplicationContext(), "บันทึกเรียบร้อย", Toast.LENGTH_SHORT).show();
                // After a successful save, a non-empty link is opened in a browser; when no app
                // can handle it, a long toast is shown.
                if (mExternalLink != null && !mExternalLink.isEmpty()) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalLink));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        Toast.makeText(mContext, "No application can handle this request."
                                + "\nPlease install a webbrowser", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            } else{
                Toast.makeText(getApplicationContext(), "เกิดข้อผิดพลาด", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
