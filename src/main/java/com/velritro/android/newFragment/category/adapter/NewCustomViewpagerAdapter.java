/*
 * Binds one clip row of a RecyclerView per clip id: each id is looked up in the activity-scoped
 * GetClipContentAllViewModel, and its name, group, love and view counts and images fill a
 * MyHolder. Whether a clip is stored is decided by a directory named after its file name under
 * storageDir, and the row's download, delete, play and preview buttons follow that check. Download
 * clicks run a DownloadTaskNew, pass the archive to Decompress, then restore the row's buttons and
 * either rebind all rows or open NewCreateActivity. Love clicks send a request through
 * apiInterface and record success in the LOVE_CONTENT preferences, which the next bind reads back.
 */
package com.velritro.android.newFragment.category.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTaskNew;
import com.velritro.android.ClassController.JertamHelper;
import com.velritro.android.ClassController.ResizableImageView;
import com.velritro.android.ClassController.RoundedImageView;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;
import com.velritro.android.Structure.allClipContent.GetClipContentAll;
import com.velritro.android.Structure.allClipContent.GetClipContentAllViewModel;
import com.velritro.android.fragment.hambergerMenu.NotiesFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row state is kept on disk and in preferences, not in the adapter, and every bind rebuilds it
 * from there. Click handlers call notifyDataSetChanged after a download or delete to refresh the
 * rows.
 */
public class NewCustomViewpagerAdapter  extends RecyclerView.Adapter<NewCustomViewpagerAdapter.MyHolder> {
    Context context;
    private LayoutInflater layoutInflater;
    /**
     * Clip ids, one per row, in display order. onBindViewHolder resolves each id to full clip data
     * through allClip, and getItemCount uses this list's size.
     */
    private List<Integer> content_data;
    /**
     * Group names read from db on every bind. Duplicates are meaningful: the number of times a
     * group name appears is the clip count shown for that group.
     */
    private ArrayList<String> group_count;
    /**
     * UserID and SESSION start from the constructor arguments, but hitpage overwrites both from
     * the User preferences. After a preview click, the love checks use the stored values.
     */
    int UserID;
    boolean SESSION;
    String Username, UserSocial, UsernameSocial;
    private GetClipContentAllViewModel allClip;
    private SQLiteHandler db;
    APIInterface apiInterfaceMobi = null;
    private APIInterface apiInterface;
    /**
     * Root under which the ROOT_LOCATION and ROOT_LOCATION_Preview folders hold one unzipped
     * directory per clip file name.
     */
    private final File mediaStorageDir;
    String storageDir;
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    public static final String ROOT_LOCATION_Preview = "VelriTro Preview";
    /**
     * Holds only the most recently started task. Each download click assigns a new one here.
     */
    DownloadTaskNew downloadTask;
    String clipFileName;

    /**
     * Precondition: context must be an AppCompatActivity, since it is cast for ViewModelProviders
     * below; otherwise a ClassCastException is thrown.
     */
    public NewCustomViewpagerAdapter(Context context, GetVelriTroContentGroup.ContentData content_data, boolean session, int user_id, String user_name, String user_social, String user_name_social) {
        this.context = context;
        this.UserID = user_id;
        this.SESSION = session;
        this.Username = user_name;
        this.UserSocial = user_social;
        this.UsernameSocial = user_name_social;
        this.content_data = content_data.data;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view model is scoped to the activity, so the adapter shares clip data with other
        // users of the same activity rather than owning it.
        allClip = ViewModelProviders.of((AppCompatActivity) context).get(GetClipContentAllViewModel.class);
        // For package p this gives the external storage root followed by /Android/data/p/Files. A
        // clip stored under file name n then lives in the directory n inside the ROOT_LOCATION
        // folder there.
        storageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files";
        mediaStorageDir = new File(storageDir);

        // mkdirs also creates missing parents. Its boolean result is not checked, so a failure
        // only shows later as missing files.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // A CertificateException is only logged and leaves apiInterfaceMobi null. An IOException
        // returns from the constructor immediately, so apiInterface and db are not assigned.
        try {
            apiInterfaceMobi = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException ce) {
            ce.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {

            // apiInterface is the client the love button uses. A CertificateException here only
            // logs and leaves it null.
            apiInterface = APIClientEltevel.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException ce) {
            ce.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The handler is read on every bind for the group list.
        db = new SQLiteHandler(context);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent lets the
        // layout params in item_clip apply.
        View view = layoutInflater.inflate(R.layout.item_clip, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // The lookup runs on every bind, so the row reflects the view model's current data for
        // this id.
        final GetClipContentAll.AllClip item = allClip.loadClipById(content_data.get(position));

        // Re-read on every bind so that group counts follow the database.
        group_count = db.getclipGroup();
        final Integer velritroID = item.velritroID;
        final String velritroName = item.clipName;
        final String clipType = item.clipType;
        final String groupname = item.groupName;
        final String loveCount = item.loveCount;
        final String viewCount = item.viewCount;
        String loveUserID = "";
        String loveName = "";
        String loveDate = "";

        // Only the first loveInfo entry is shown. A null or empty list leaves all three values
        // empty, and the empty loveUserID later produces a profile image request with no user id
        // in its path.
        if (item.loveInfo != null && item.loveInfo.size() > 0) {
            loveName = item.loveInfo.get(0).loveName;
            loveDate = item.loveInfo.get(0).loveDateText;
            loveUserID = item.loveInfo.get(0).loveUserID + "";
        }

        final String clipImage = item.clipImagePath;
        final String groupIcon = item.groupIcon;
        final String clipFileName = item.clipFileName;
        // A clip counts as downloaded when this path exists. The unzipped content is a directory
        // named after clipFileName inside the ROOT_LOCATION folder.
        final File file = new File(storageDir + "/VelriTro Downloads/" + item.clipFileName);

        // Only type "c" clips switch to DELETE with the play badge. For other types that already
        // have a directory, the text keeps whatever the recycled row held, but the next block
        // hides btnDownload for them anyway.
        if (file.exists() && file.isDirectory())
        {
            if (item.clipType.equals("c"))
            {
                holder.btnDownload.setText("DELETE");
                holder.imagePlay.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            holder.btnDownload.setText("DOWNLOAD");
            holder.imagePlay.setVisibility(View.GONE);
        }

        // Set visible button Download and Preview
        if (item.clipType.equals("c"))
        {
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.btn_preview.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Rows that are not type "c" never show download or preview; they get a single play
            // button that downloads on demand and then opens the clip. INVISIBLE keeps the hidden
            // buttons' space in the layout.
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.btnDownload.setVisibility(View.INVISIBLE);
            holder.btn_preview.setVisibility(View.INVISIBLE);
        }

        // Button function for play or download velritro
        holder.btnPlay.setOnClickListener(view ->
        {
            // JertamHelper.isJertam on the group icon is checked first on every open and download
            // path. When it is true, openJertam runs and no file check or download happens.
            if (JertamHelper.isJertam(context, item.groupIcon)) {
                JertamHelper.openJertam(context);
            } else if (file.exists()){
                // Every path into NewCreateActivity in this adapter sends the keys ClipID,
                // ClipName, ClipType and ClipFileName. A change to one key must be made in all of
                // them.
                Intent intent = new Intent(context, NewCreateActivity.class);
                intent.putExtra("ClipID", velritroID);
                intent.putExtra("ClipName", velritroName);
                intent.putExtra("ClipType", clipType);
                intent.putExtra("ClipFileName", clipFileName);
                context.startActivity(intent);
            } else {

                // A download starts only when Util.checkSizeMemory200MB returns true. Otherwise
                // the dialog from Util.alertDialogMemory is shown and the row is left unchanged.
                if (Util.checkSizeMemory200MB()) {
                    // The play button is hidden while the progress bar, cancel button and counter
                    // are shown. These views go to DownloadTaskNew, and downloadDone restores them
                    // on both success and failure.
                    holder.btnPlay.setVisibility(View.INVISIBLE);
                    holder.progressBarDownload.setVisibility(View.VISIBLE);
                    holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                    holder.textViewCountDownload.setVisibility(View.VISIBLE);

                    Log.d("clipFileName", "instantiateItem: "+clipFileName);

                    // btnPlay is passed with null in the second button slot because play rows have
                    // no preview button.
                    downloadTask = new DownloadTaskNew(context, holder.btnPlay,null, ROOT_LOCATION, clipFileName,
                            holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload,
                            new DownloadTaskNew.PostDownload() {
                                @Override
                                public void downloadDone(File zipFile, ProgressDialog mProgressDialog) {
                                    // A non-null zipFile is unzipped into ROOT_LOCATION. A null
                                    // one takes the failure branch, which restores the buttons and
                                    // shows a toast without opening anything.
                                    if (zipFile != null) {
                                        Decompress decompress = new Decompress(context, zipFile, ROOT_LOCATION);
                                        decompress.unzip();
                                        // new Handler() binds to the looper of the thread running
                                        // downloadDone. The Runnable runs on a later turn of that
                                        // looper, after unzip has returned.
                                        Handler mHandler = new Handler();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                                holder.btnPlay.setVisibility(View.VISIBLE);
                                                holder.btnPlay.setText("PLAY");
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                // notifyDataSetChanged rebinds every row, so this
                                                // row reruns the directory check and its buttons
                                                // follow what is now on disk.
                                                notifyDataSetChanged();

                                                Intent intent = new Intent(context, NewCreateActivity.class);
                                                intent.putExtra("ClipID", velritroID);
                                                intent.putExtra("ClipName", velritroName);
                                                intent.putExtra("ClipType", clipType);
                                                intent.putExtra("ClipFileName", clipFileName);
                                                context.startActivity(intent);
                                            }
                                        });

                                    } else {
                                        mProgressDialog.dismiss();
                                        holder.btnPlay.setVisibility(View.VISIBLE);
                                        holder.btnPlay.setText("PLAY");
                                        holder.progressBarDownload.setVisibility(View.GONE);
                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                        holder.textViewCountDownload.setVisibility(View.GONE);
                                        Toast.makeText(context, "Unzip Error", Toast.LENGTH_SHORT).show();
                                        notifyDataSetChanged();
                                    }
                                }
                            }, null);

                    // The request path is clipFileName followed by .zip; for example, a clip
                    // stored as abc fetches abc.zip.
                    downloadTask.execute(new String[]{"https://dl.content.example/"+ clipFileName + ".zip"});
                } else {
                    Util.alertDialogMemory(context).show();
                }
            }
        });

        //Button download velritro
        holder.btnDownload.setOnClickListener(view -> {
            if (JertamHelper.isJertam(context, item.groupIcon)) {
                JertamHelper.openJertam(context);
            } else if (file.exists()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setCancelable(false);
                alert.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                // The destructive action sits on the negative button and CANCEL on the positive
                // one. The labels, not the button roles, tell the user which is which.
                alert.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Deletes the full clip directory first, then the preview directory of the
                        // same name if it exists. deleteDir failures are only logged, so a partly
                        // deleted clip can still count as stored after the rebind.
                        File dir = new File(storageDir + "/VelriTro Downloads/" + clipFileName);
                        if (deleteDir(dir)) {
                            Log.d("TAG", "delete zip: Finished");
                        } else {
                            Log.d("TAG", "delete zip: Error");
                        }
                        // delete file VelriTro preview
                        File filePreview = new File(storageDir + "/VelriTro Preview/" + clipFileName);
                        if (filePreview.exists())
                        {

                            if (deleteDir(filePreview)) {
                                Log.d("TAG", "delete zip Preview: Finished");
                            } else {
                                Log.d("TAG", "delete zip Preview: Error");
                            }

                        }

                        //Post the UI update to the handler
                        final Handler mHandler = new Handler();
                        // dialog.cancel closes the confirmation. notifyDataSetChanged rebinds rows
                        // from disk, and this holder's text and badge are also set here directly.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                notifyDataSetChanged();
                                holder.btnDownload.setText("DOWNLOAD");
                                holder.imagePlay.setVisibility(View.GONE);
                            }

                        });

                    }

                });
                alert.setPositiveButton("CANCEL", null);
                alert.show();
            } else {
                // Full-clip download from the DOWNLOAD button. On success the row switches to
                // DELETE with the play badge. On failure the buttons return with an Unzip Error
                // toast, and no rebind happens.
                if (Util.checkSizeMemory200MB()) {
                    holder.btnDownload.setVisibility(View.INVISIBLE);
                    holder.btn_preview.setVisibility(View.INVISIBLE);
                    holder.progressBarDownload.setVisibility(View.VISIBLE);
                    holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                    holder.textViewCountDownload.setVisibility(View.VISIBLE);
                    // The download and preview buttons are both handed to the task so it can
                    // manage them while the transfer runs.
                    downloadTask = new DownloadTaskNew(context, holder.btnDownload, holder.btn_preview, ROOT_LOCATION,
                            clipFileName, holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload,
                            new DownloadTaskNew.PostDownload() {
                                @Override
                                public void downloadDone(File zipFile, ProgressDialog mProgressDialog) {
                                    if (zipFile != null) {
                                        Decompress decompress = new Decompress(context, zipFile, ROOT_LOCATION);
                                        decompress.unzip();
                                        Handler mHandler = new Handler();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                                holder.btnDownload.setVisibility(View.VISIBLE);
                                                holder.btn_preview.setVisibility(View.VISIBLE);
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                notifyDataSetChanged();
                                                holder.btnDownload.setText("DELETE");
                                                holder.imagePlay.setVisibility(View.VISIBLE);
                                            }
                                        });

                                    } else {
                                        mProgressDialog.dismiss();
                                        holder.btnDownload.setVisibility(View.VISIBLE);
                                        holder.btn_preview.setVisibility(View.VISIBLE);
                                        holder.progressBarDownload.setVisibility(View.GONE);
                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                        holder.textViewCountDownload.setVisibility(View.GONE);
                                        Toast.makeText(context, "Unzip Error", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, null);

                    Log.d("clipFileName", "instantiateItem: "+clipFileName);
                    downloadTask.execute(new String[]{"https://dl.content.example/"+ clipFileName + ".zip"});
                } else {
                    Util.alertDialogMemory(context).show();
                }
            }
        });

        //Button Preview velritro
        holder.btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every preview click records a hit first, whether or not the preview is already
                // stored. hitpage also reloads SESSION and UserID from preferences.
                hitpage(context, velritroName, "", "", "preview");

                // A stored preview plays at once. Otherwise the preview archive is downloaded,
                // gated by checkSizeMemory50MB instead of the 200MB check used for full clips.
                if (new File(storageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName).exists()) {
                    try {
                        // This path is built from the external storage root instead of storageDir,
                        // but both name the same Files directory. The file played is
                        // preview/previewclip.mp4 inside the clip's preview directory.
                        String videoPath= Environment.getExternalStorageDirectory() +"/Android/data/"+ context.getPackageName()
                                + "/Files/"+ ROOT_LOCATION_Preview+ "/" + clipFileName + "/preview/previewclip.mp4";
                        // The authority, package name plus ".provider", must match a FileProvider
                        // declared for the app. getUriForFile throws IllegalArgumentException for
                        // a path outside the provider's roots, and the catch below only logs it.
                        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen video app read the
                        // content URI.
                        Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(videoPath));
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                        intent.setDataAndType(videoUri, "video/mp4");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("TAG", "error run intent video: ", e);
                    }
                } else {

                    // While a preview downloads, the download and preview buttons are hidden, so a
                    // second transfer cannot be started from this row.
                    if (Util.checkSizeMemory50MB()) {
                        holder.btnDownload.setVisibility(View.INVISIBLE);
                        holder.btn_preview.setVisibility(View.INVISIBLE);
                        holder.progressBarDownload.setVisibility(View.VISIBLE);
                        holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                        holder.textViewCountDownload.setVisibility(View.VISIBLE);

                        Log.d("clipFileName", "instantiateItem: "+clipFileName);
                        downloadTask = new DownloadTaskNew(context, holder.btnDownload, holder.btn_preview, ROOT_LOCATION_Preview,
                                clipFileName, holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload,
                                (zipFile, mProgressDialog) -> {
                                    if (zipFile != null)
                                    {
                                        Decompress decompress = new Decompress(context, zipFile, ROOT_LOCATION_Preview);
                                        decompress.unzip();

                                        Handler mHandler = new Handler();
                                        // Runs 500 ms after unzip returns. It first resets the
                                        // DELETE or DOWNLOAD text from disk, then restores the
                                        // buttons and launches the video viewer.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();

                                                // file is the full-clip directory, not the preview
                                                // one. A freshly fetched preview therefore leaves
                                                // the row at DOWNLOAD unless the full clip is also
                                                // stored.
                                                if (file.exists() && file.isDirectory())
                                                {
                                                    holder.btnDownload.setText("DELETE");
                                                    holder.imagePlay.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    holder.btnDownload.setText("DOWNLOAD");
                                                    holder.imagePlay.setVisibility(View.GONE);
                                                }

                                                holder.btnDownload.setVisibility(View.VISIBLE);
                                                holder.btn_preview.setVisibility(View.VISIBLE);
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);

                                                try {
                                                    String videoPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
                                                            + "/Files/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                                                    Log.d("TAG", "run: " + videoPath);
                                                    Uri videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(videoPath));
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                                                    intent.setDataAndType(videoUri, "video/mp4");
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    context.startActivity(intent);
                                                } catch (Exception e) {
                                                    Log.e("TAG", "error run intent video: ", e);
                                                }
                                            }
                                        }, 500);
                                    }
                                    else
                                    {
                                        mProgressDialog.dismiss();
                                        holder.btnDownload.setVisibility(View.VISIBLE);
                                        holder.btn_preview.setVisibility(View.VISIBLE);
                                        holder.progressBarDownload.setVisibility(View.GONE);
                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                        holder.textViewCountDownload.setVisibility(View.GONE);
                                        Toast.makeText(context, "Download Error", Toast.LENGTH_SHORT).show();
                                    }
                                }, null);
                        // The request name is "preview" directly followed by clipFileName and
                        // .zip; for example, a clip stored as abc fetches previewabc.zip.
                        downloadTask.execute(new String[]{"https://dl.content.example/preview" + clipFileName + ".zip"});
                    } else {
                        Util.alertDialogMemory(context).show();
                    }
                }
            }
        });

        //Button image click download velritro
        holder.clipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail acts as a shortcut. A stored clip (directory present) opens in
                // NewCreateActivity, and a missing one is downloaded after the 200MB check.
                if (JertamHelper.isJertam(context, groupIcon)) {
                    JertamHelper.openJertam(context);
                } else if (file.exists() && file.isDirectory()) {
                    Intent intent = new Intent(context, NewCreateActivity.class);
                    intent.putExtra("ClipID", velritroID);
                    intent.putExtra("ClipName", velritroName);
                    intent.putExtra("ClipType", clipType);
                    intent.putExtra("ClipFileName", clipFileName);
                    context.startActivity(intent);
                }
                else {
                    if (Util.checkSizeMemory200MB()) {
                        // Type "c" clips ask first, in a cancelable dialog, and DOWNLOAD then runs
                        // the same flow as the DOWNLOAD button. Other types download straight away
                        // and open like the play button.
                        if (clipType.equals("c")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setCancelable(true);
                            alert.setMessage("คุณต้องการ Download คลิปนี้เพื่อเล่นหรือไม่");
                            alert.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    holder.btnDownload.setVisibility(View.INVISIBLE);
                                    holder.btn_preview.setVisibility(View.INVISIBLE);
                                    holder.progressBarDownload.setVisibility(View.VISIBLE);
                                    holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                                    holder.textViewCountDownload.setVisibility(View.VISIBLE);

                                    Log.d("clipFileName", "instantiateItem: "+clipFileName);

                                    downloadTask = new DownloadTaskNew(context, holder.btnDownload, holder.btn_preview, ROOT_LOCATION,
                                            clipFileName, holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload,
                                            new DownloadTaskNew.PostDownload() {
                                                @Override
                                                public void downloadDone(File zipFile, ProgressDialog mProgressDialog) {
                                                    if (zipFile != null) {
                                                        Decompress decompress = new Decompress(context, zipFile, ROOT_LOCATION);
                                                        decompress.unzip();
                                                        Handler mHandler = new Handler();
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mProgressDialog.dismiss();
                                                                holder.btnDownload.setVisibility(View.VISIBLE);
                                                                holder.btn_preview.setVisibility(View.VISIBLE);
                                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                                notifyDataSetChanged();
                                                                holder.btnDownload.setText("DELETE");

                                                                holder.imagePlay.setVisibility(View.VISIBLE);
                                                            }
                                                        });

                                                    } else {
                                                        // This failure branch restores the buttons without a
                                                        // toast or a rebind.
                                                        mProgressDialog.dismiss();
                                                        holder.btnDownload.setVisibility(View.VISIBLE);
                                                        holder.btn_preview.setVisibility(View.VISIBLE);
                                                        holder.progressBarDownload.setVisibility(View.GONE);
                                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                                        holder.textViewCountDownload.setVisibility(View.GONE);

                                                    }
                                                }
                                            }, null);

                                    downloadTask.execute(new String[]{"https://dl.content.example/"+ clipFileName + ".zip"});

                                }

                            });
                            alert.setPositiveButton("CANCEL", null);
                            alert.show();
                        } else {

                            holder.btnPlay.setVisibility(View.INVISIBLE);
                            holder.progressBarDownload.setVisibility(View.VISIBLE);
                            holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                            holder.textViewCountDownload.setVisibility(View.VISIBLE);

                            Log.d("clipFileName", "instantiateItem: " + clipFileName);
                            downloadTask = new DownloadTaskNew(context, holder.btnPlay,null, ROOT_LOCATION, clipFileName,
                                    holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload,
                                    new DownloadTaskNew.PostDownload() {
                                        @Override
                                        public void downloadDone(File zipFile, ProgressDialog mProgressDialog) {
                                            if (zipFile != null) {
                                                Decompress decompress = new Decompress(context, zipFile, ROOT_LOCATION);
                                                decompress.unzip();
                                                Handler mHandler = new Handler();
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialog.dismiss();
                                                        holder.btnPlay.setVisibility(View.VISIBLE);
                                                        holder.btnPlay.setText("PLAY");
                                                        holder.progressBarDownload.setVisibility(View.GONE);
                                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                                        holder.textViewCountDownload.setVisibility(View.GONE);

                                                        notifyDataSetChanged();

                                                        Intent intent = new Intent(context, NewCreateActivity.class);
                                                        intent.putExtra("ClipID", velritroID);
                                                        intent.putExtra("ClipName", velritroName);
                                                        intent.putExtra("ClipType", clipType);
                                                        intent.putExtra("ClipFileName", clipFileName);
                                                        context.startActivity(intent);
                                                    }
                                                });

                                            } else {
                                                mProgressDialog.dismiss();
                                                holder.btnPlay.setVisibility(View.VISIBLE);
                                                holder.btnPlay.setText("PLAY");
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                Toast.makeText(context, "Unzip Error", Toast.LENGTH_SHORT).show();
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }, null);

                            downloadTask.execute(new String[]{"https://dl.content.example/"+ clipFileName + ".zip"});
                        }
                    } else {
                        Util.alertDialogMemory(context).show();
                    }
                }
            }
        });

        //Check if Love velritro
        if (SESSION) {
            // The love key is the clip id followed directly by the user id, as a string. For clip
            // 12 and user 34 the key is "1234" holding 12; a stored value equal to the clip id
            // means the user has already loved it, and a missing key reads as -1.
            SharedPreferences sharedpreferences = context.getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
            if (sharedpreferences.getInt(velritroID + "" + UserID, -1) != velritroID) {
                holder.image_love.setImageResource(R.drawable.unlove);
                holder.image_love.setEnabled(true);
            } else {
                holder.image_love.setImageResource(R.drawable.love);
                holder.image_love.setEnabled(false);
            }
        } else {
            // Without a session the heart stays enabled, so a click can reach the sign-in dialog
            // in the handler below.
            holder.image_love.setImageResource(R.drawable.unlove);
            holder.image_love.setEnabled(true);
        }

        holder.clipName.setText(JertamHelper.getClipName(context, groupIcon, velritroName));
        holder.groupName.setText(groupname);
        // loveCount and viewCount must parse as int, or Integer.parseInt throws
        // NumberFormatException during bind.
        holder.loveCount.setText(NotiesFragment.convertToFormat(Integer.parseInt(loveCount)));
        holder.viewCount.setText(NotiesFragment.convertToFormat(Integer.parseInt(viewCount)));
        holder.loveName.setText(loveName);
        holder.loveDate.setText(loveDate);

        // Show all clip in group if more than 1
        if (Collections.frequency(group_count, groupname) > 1) {
            holder.allClip.setText("(ดูเพิ่มเติมทั้งหมด "+Collections.frequency(group_count, groupname)+" คลิป)");
            holder.groupClip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HamburgerMenuActivity.class);
                    intent.putExtra("current", 5);
                    intent.putExtra("Group", groupname);
                    context.startActivity(intent);
                }
            });
        } else {
            // A recycled row may still hold another group's count and link.
            holder.allClip.setText("");
            holder.groupClip.setOnClickListener(null);
        }

        holder.image_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SESSION is read at click time, so a hitpage call made after binding can change
                // which branch runs.
                if (SESSION) {
                    final Integer cid = item.velritroID;
                    Log.d("TAG", "velritroID : " + cid + " position :"+ position);
                    // The love request is sent asynchronously. Only HTTP 200 updates anything;
                    // other codes and failures leave the row as it was.
                    apiInterface.sendLoveClip(cid, UserID, "API_KEY_PLACEHOLDER").enqueue(new Callback<List<String>>() {
                        @Override
                        public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                            Log.d("TAG", "onResponse: " + response.code());
                            if (response.code() == 200) {
                                //Set true sharedpreferences
                                SharedPreferences.Editor editor = context.getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE).edit();
                                // Writes the same key format the bind check reads, so the heart
                                // stays filled when the row is rebound. commit writes
                                // synchronously.
                                editor.putInt(cid + "" + UserID, cid);
                                editor.commit();

                                //Set profile image of the lover
                                Picasso.get().load("http://img.content.example/profile/" + UserID + ".png")
                                        .placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.loveImage);
                                //Set myName
                                if (UserSocial.equals("UserSocial")) {
                                    holder.loveName.setText(UsernameSocial);
                                } else {
                                    holder.loveName.setText(Username);
                                }
                                //Set image love
                                holder.image_love.setImageResource(R.drawable.love);
                                // If loveCount was "9", the row shows 10. The value is set raw,
                                // without NotiesFragment.convertToFormat, and is based on the
                                // count captured at bind time.
                                int newLoveCount = Integer.parseInt(loveCount) + 1;
                                holder.loveCount.setText(newLoveCount + "");
                                //Disable further clicks
                                holder.image_love.setEnabled(false);

                            }

                        }

                        @Override
                        public void onFailure(Call<List<String>> call, Throwable t) {
                            call.cancel();
                        }
                    });
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("กรุณาเข้าสู่ระบบ");
                    builder.setPositiveButton("เข้าสู่ระบบ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the menu activity on sign-in with current 0 and the sign-in
                            // label under the hamburger key.
                            Intent intent = new Intent(context, HamburgerMenuActivity.class);
                            intent.putExtra("current", 0);
                            intent.putExtra("com.velritro.android.key_current_hamburger", "เข้าสู่ระบบ");
                            context.startActivity(intent);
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

        //Open love list page of the velritro
        holder.loveCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the love count opens the menu activity with current 6 and this clip's id
                // and name.
                Intent intent = new Intent(context, HamburgerMenuActivity.class);
                intent.putExtra("current", 6);
                intent.putExtra("ClipID", velritroID);
                intent.putExtra("ClipName", velritroName);
                context.startActivity(intent);
            }
        });

        // Images are requested on every bind. Picasso cancels an earlier pending request for the
        // same target view, so a recycled row does not end up with an older image.
        Picasso.get().load(groupIcon).placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.groupClipIcon);
        Picasso.get().load("http://img.content.example/profile/"+ loveUserID+".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.loveImage);
        Log.d("TAG_NEWARIVEL", item.clipImagePath);
        Picasso.get().load(item.clipImagePath).placeholder(R.drawable.cc_placeholder).error(R.drawable.cc_placeholder).into(holder.clipImage);
    }

    /**
     * Records a page hit through a newly created APIClientMobi client. action picks the label:
     * "set_view" sends "view_" plus key, "preview" sends a fixed phrase plus velriTroName, and any
     * other action shows a "No Case" toast and sends nothing. The outcome is only logged.
     */
    final void hitpage(Context context, String velriTroName, String key, String actionMessage, String action) {
        final String TAG = "com.velritro.android.hitpage";
        SharedPreferences sharedpreferences;
        sharedpreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        // Overwrites the adapter's SESSION and UserID with the User preferences, using false and 0
        // when a key is missing. Later binds and love clicks use these values.
        SESSION = sharedpreferences.getBoolean("Session", false);
        UserID = sharedpreferences.getInt("UserID", 0);

        APIInterface apiInterface = null;
        try {
            apiInterface = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException ce) {
            ce.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A CertificateException while building the client leaves apiInterface null, and this
        // guard stops before any request.
        if (apiInterface == null)
            return;

        Call<ResponseBody> caller = null;
        // key is used only for set_view, and velriTroName only for preview.
        if (action.equals("set_view")){
            caller = apiInterface.hitpage(UserID,"0","velritro","android","view_"+key, "");
        } else if (action.equals("preview")) {
            // For a clip named Intro the label ends in clip%20Intro; the spaces are written as %20
            // in the literal itself.
            caller = apiInterface.hitpage(UserID,"0","velritro","android","seen%20preview%20clip%20"+velriTroName ,"");
        } else {
            Toast.makeText(context, "No Case", Toast.LENGTH_SHORT).show();
            return;
        }

        if (caller == null)
            return;

        caller.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "onResponse:" + response.code());
                    Log.d(TAG, "hitpage : finish_" + action);
                } else {
                    Log.d(TAG, "Error hitpage : " + action);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed hit is cancelled and logged with its stack trace. There is no retry.
                call.cancel();
                Log.e("TAG", "Hit Page onFailure: " + t.getMessage(), t);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null id list yields zero rows instead of an exception.
        return (content_data == null) ? 0 : content_data.size();
    }

    /**
     * Looks up the views of item_clip once per row. Bind reassigns every listener on each call, so
     * a recycled holder never keeps handlers from its previous clip.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        final Button btnPlay, btn_preview, btnDownload, buttonCancelDownload;
        final ImageView imagePlay;
        final ProgressBar progressBarDownload;
        final TextView textViewCountDownload;
        private final ImageButton image_love;
        private final TextView clipName, groupName, loveCount, viewCount, loveName, loveDate, allClip;
        private final ImageView groupClipIcon;
        private final RoundedImageView loveImage;
        ResizableImageView clipImage;
        private final Button groupClip;

        public MyHolder(View itemView) {
            super(itemView);
            btnPlay = itemView.findViewById(R.id.btnPlay);
            btn_preview = itemView.findViewById(R.id.btnPreview);
            clipImage = itemView.findViewById(R.id.ivClip);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            imagePlay = itemView.findViewById(R.id.imagePlay);
            progressBarDownload = itemView.findViewById(R.id.progressBarDownload);
            buttonCancelDownload = itemView.findViewById(R.id.buttonCancelDownload);
            textViewCountDownload = itemView.findViewById(R.id.textViewCountDownload);
            clipName = itemView.findViewById(R.id.Clipname);
            groupName = itemView.findViewById(R.id.GroupName);
            loveCount = itemView.findViewById(R.id.LoveCount);
            viewCount = itemView.findViewById(R.id.ViewCount);
            loveName = itemView.findViewById(R.id.LoveName);
            loveDate = itemView.findViewById(R.id.LoveDate);
            groupClipIcon = itemView.findViewById(R.id.ivGroupIcon);
            loveImage = itemView.findViewById(R.id.LoveImage);
            image_love = itemView.findViewById(R.id.IBlove);
            groupClip = itemView.findViewById(R.id.btnAllClip);
            allClip = itemView.findViewById(R.id.textAllClip);
        }

    }

    /**
     * Deletes depth first, stopping at the first failure and returning false, which can leave part
     * of the tree in place. For dir/a/b.txt the order is b.txt, then a, then dir. A plain file
     * skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // File.delete refuses a non-empty directory, so every child must be removed before the
            // final delete.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

}
