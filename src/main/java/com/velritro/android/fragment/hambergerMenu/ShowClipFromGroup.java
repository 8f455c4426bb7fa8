/*
 * Shows the clips of one group, read from the local SQLite handler by the group name passed in the
 * fragment's arguments, and lets the user download, unzip, delete, preview, play and love each
 * clip. onCreateView reads the user's session data from SharedPreferences, prepares the app's
 * external Files folder and builds the API client and the list adapter. The adapter's bind step
 * wires every button of a row: downloads run through DownloadTask, their zip is unpacked by
 * Decompress into "VelriTro Downloads" or "VelriTro Preview" under mStorageDir, and a
 * Handler-posted step restores the row's buttons. The adapter reads the fragment's fields directly
 * (storage folder, user id, session flag, API interface) and stores each new download in
 * downloadTask, which onDestroy cancels. hitpage reports row views and preview openings through a
 * second API client.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.JertamHelper;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.Structure.ClipGroup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields are filled in onCreateView, and the adapter is attached only when arguments were
 * supplied, so without arguments the list stays empty.
 */
public class ShowClipFromGroup extends Fragment {
    /**
     * Signed-in flag read once from the "Session" preference in onCreateView. The adapter uses it
     * to pick the love icon and to decide whether the love button calls the API or asks the user
     * to sign in. A later change to the preference is seen only after the view is created again.
     */
    private boolean SESSION;
    /**
     * col receives the "COLLECTION" argument and is 0 when that key is absent, which is the Bundle
     * default.
     */
    int col, round = 0;
    AdapterClipFromGroup adapterClipFromGroup;
    private ArrayList<Integer> listData;
    SQLiteHandler db;
    SQLiteDatabase sqLiteDatabase;
    RecyclerView recyclerView;
    ArrayList<ClipGroup> group_clip;
    String groupName;
    /**
     * Holds only the most recently started download. Each new download from any row overwrites it,
     * so onDestroy can cancel only that last one.
     */
    private DownloadTask downloadTask = null;
    /**
     * Base folder for all clip data, set in onCreateView to <external
     * storage>/Android/data/<package>/Files. Every download, preview and delete path in the
     * adapter is built beneath it.
     */
    private String mStorageDir = "";
    /**
     * 0 when the "UserID" preference is missing. Used in the love preference keys, the love API
     * call and the profile image path.
     */
    private int UserID = 0;
    /**
     * Key of the extra sent with the sign-in intent from the love dialog.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";
    private String Username, UserSocial, UsernameSocial;
    private SharedPreferences sp;
    /**
     * Name of the preferences file holding the session. hitpage reads the same file by the literal
     * "User".
     */
    private static final String P_NAME = "User";

    /**
     * Stays null when client creation in onCreateView throws. Only the love button uses it.
     */
    private APIInterface apiInterface;

    /**
     * Groups digits in threes using the default locale's separator, e.g. 1234567 is shown as
     * 1,234,567 where that separator is a comma.
     */
    DecimalFormat df = new DecimalFormat("###,###,###");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_clip_from_group, container, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        // getActivity() must be attached here. All user values are read once and kept for the life
        // of the view.
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");

        // mkdirs also creates any missing parent folders. Its result is ignored, so a failed
        // create shows up only later, when a download or exists check runs.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";
        File directory = new File(mStorageDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Both checked exceptions are only printed, which leaves apiInterface null and the rest of
        // the view still usable.
        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        recyclerView = view.findViewById(R.id.rvViewAll3);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        //SQLite
        db = new SQLiteHandler(getActivity());
        // The readable database is kept in a field. The rows themselves come from the handler's
        // getclipGroupByName below.
        sqLiteDatabase = db.getReadableDatabase();
        group_clip = new ArrayList<>();
        // The caller passes the group name under "Group" and a number under "COLLECTION"; the
        // title, the query and the adapter all depend on the name.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupName = bundle.getString("Group");
            col = bundle.getInt("COLLECTION");
            Log.d("TAG", "DATA >> " + groupName);
            txtTitle.setText(groupName);
            // Replaces the empty list with the query result. The adapter is handed this same list
            // object, so both see the same rows.
            group_clip = db.getclipGroupByName(groupName);
            adapterClipFromGroup = new AdapterClipFromGroup(getActivity(), group_clip);
            recyclerView.setAdapter(adapterClipFromGroup);
        }
        return view;
    }

    /**
     * Used for the love and view counts in each row.
     */
    private String convertToFormat(int number) {
        return df.format(number);
    }

    /**
     * Deletes depth-first: each child, file or folder, is removed through a recursive call before
     * the folder itself. It stops at the first child that fails and returns false, leaving the
     * rest in place. A plain file skips the loop and is deleted directly. For a path that doesn't
     * exist, dir.delete() returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


    /**
     * One row per ClipGroup entry. Each row's buttons decide between playing a local copy and
     * downloading one, by checking for a folder named by the clip's file name under the download
     * or preview root.
     */
    private class AdapterClipFromGroup extends RecyclerView.Adapter<AdapterClipFromGroup.ViewHolder> {

        Context mContext;
        ArrayList<ClipGroup> group_clip;
        /**
         * Root for preview downloads. The preview video is expected at mStorageDir/VelriTro
         * Preview/<clipFileName>/preview/previewclip.mp4.
         */
        public static final String ROOT_LOCATION_Preview = "VelriTro Preview";
        /**
         * Root for full clip downloads. A clip counts as downloaded when mStorageDir/VelriTro
         * Downloads/<clipFileName> exists.
         */
        private static final String ROOT_LOCATION = "VelriTro Downloads";
        /**
         * Shared by every row and every click handler. Each handler first reassigns it from
         * group_clip.get(i), and several then append ".zip", so it can hold either a folder name
         * or a zip name depending on which handler ran last.
         */
        private String clipFileName;

        /**
         * Caches the views of one item_clip2 row. The download, preview and play buttons, the
         * progress bar, the cancel button and the count text are swapped in and out of view during
         * downloads.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView clipName, groupName, loveCount, viewCount, loveName, loveDate, allClip;
            Button btnAllClip;
            ImageView clipImage, groupClipIcon, loveImage, imagePlay;
            private ImageButton image_love;
            private Button btnDownload, btn_preview, btnPlay;
            private ProgressBar progressBarDownload;
            private Button buttonCancelDownload;
            private TextView textViewCountDownload;

            /**
             * Looks up every view once per holder, so binding only sets values and listeners.
             */
            public ViewHolder(@NonNull View item) {
                super(item);
                progressBarDownload = item.findViewById(R.id.progressBarDownload);
                buttonCancelDownload = item.findViewById(R.id.buttonCancelDownload);
                textViewCountDownload = item.findViewById(R.id.textViewCountDownload);
                image_love = item.findViewById(R.id.IBlove);
                btn_preview = item.findViewById(R.id.btnPreview);
                btnDownload = item.findViewById(R.id.btnDownload);
                clipName = item.findViewById(R.id.Clipname);
                groupName = item.findViewById(R.id.GroupName);
                loveCount = item.findViewById(R.id.LoveCount);
                viewCount = item.findViewById(R.id.ViewCount);
                loveName = item.findViewById(R.id.LoveName);
                loveDate = item.findViewById(R.id.LoveDate);
                btnAllClip = item.findViewById(R.id.btnAllClip);
                clipImage = item.findViewById(R.id.ivClip);
                groupClipIcon = item.findViewById(R.id.ivGroupIcon);
                loveImage = item.findViewById(R.id.LoveImage);
                imagePlay = item.findViewById(R.id.imagePlay);
                btnPlay = item.findViewById(R.id.btnPlay);

            }
        }


        /**
         * Stores the list reference it is given. The fragment passes the list returned by
         * getclipGroupByName.
         */
        public AdapterClipFromGroup(Context mContext, ArrayList<ClipGroup> group_clip) {
            this.mContext = mContext;
            this.group_clip = group_clip;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_clip2, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holderGroup, final int i) {
            // Logs the whole list on every bind, not just this row.
            Log.d("GROUP>>>", "" + group_clip.toString());

            // The shown name comes from JertamHelper.getClipName, given the row's group icon and
            // clip name.
            holderGroup.clipName.setText(JertamHelper.getClipName(getActivity(), group_clip.get(i).getGroupIcon(), group_clip.get(i).getVelritroName()));
            holderGroup.groupName.setText(group_clip.get(i).getGroupname());
            holderGroup.loveName.setText(group_clip.get(i).getLovename());
            holderGroup.loveDate.setText(group_clip.get(i).getLovedate());
            // The love and view counts are stored as text and must parse as integers before
            // formatting, e.g. "2500" is shown as 2,500 under a comma separator.
            holderGroup.loveCount.setText(convertToFormat(Integer.parseInt(group_clip.get(i).getLovecout())));
            holderGroup.viewCount.setText(convertToFormat(Integer.parseInt(group_clip.get(i).getViewcount())));

            // These values are captured by the listeners below, so a click uses the row's data as
            // it was at bind time.
            String loveUserID = group_clip.get(i).getLoveUserid();
            int velritroID = Integer.parseInt(group_clip.get(i).getVelritroID());
            final String groupName = group_clip.get(i).getGroupname();
            final String velritroName = group_clip.get(i).getVelritroName();
            final String clipType = group_clip.get(i).getClipType();

            // Only a signed-in user can have a stored love. Otherwise the icon is always shown
            // unloved and stays clickable, and the click leads to the sign-in dialog.
            if (SESSION) {
                SharedPreferences sp = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                // The key joins the two ids as text, e.g. clip 12 and user 345 give "12345". The
                // value is the clip id, so a match means this user already loved this clip, and
                // the button is disabled.
                int i_love = sp.getInt("" + velritroID + UserID, -1);
                if (i_love == velritroID) {
                    holderGroup.image_love.setImageResource(R.drawable.love);
                    holderGroup.image_love.setEnabled(false);
                } else {
                    holderGroup.image_love.setImageResource(R.drawable.unlove);
                    holderGroup.image_love.setEnabled(true);
                }
            } else {
                holderGroup.image_love.setImageResource(R.drawable.unlove);
                holderGroup.image_love.setEnabled(true);
            }

            // Decides the DOWNLOAD/DELETE label further down; the click handlers check the disk
            // again when clicked.
            clipFileName = group_clip.get(i).getClipFileName();
            File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
            boolean exists = lastClipFile.exists();
            // Type "c" rows offer download and preview. Every other type shows only the play
            // button, which downloads and then plays in one step.
            if (clipType.equals("c")) {
                holderGroup.btnDownload.setVisibility(View.VISIBLE);
                holderGroup.btn_preview.setVisibility(View.VISIBLE);
                holderGroup.btnPlay.setVisibility(View.INVISIBLE);

            } else {
                holderGroup.btnDownload.setVisibility(View.INVISIBLE);
                holderGroup.btn_preview.setVisibility(View.INVISIBLE);
                holderGroup.btnPlay.setVisibility(View.VISIBLE);
            }

            // Plays a downloaded clip, or downloads, unzips and then plays it.
            holderGroup.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // HELPER JERTAM
                    if (JertamHelper.isJertam(getActivity(), group_clip.get(i).getGroupIcon())) {
                        JertamHelper.openJertam(getActivity());
                    } else {
                        //checked folder
                        File directory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files");
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        clipFileName = group_clip.get(i).getClipFileName();
                        File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                        boolean exists = lastClipFile.exists();

                        // Only existence is checked here, not whether the path is a folder, unlike
                        // the label and image checks.
                        if (exists) {
                            // NewCreateActivity receives the clip id, name, type and the folder
                            // name, without ".zip".
                            Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                            intent.putExtra("ClipID", velritroID);
                            intent.putExtra("ClipName", velritroName);
                            intent.putExtra("ClipType", clipType);
                            intent.putExtra("ClipFileName", clipFileName);
                            startActivity(intent);
                        } else {
                            // When Util.checkSizeMemory200MB returns false, the memory alert from
                            // Util is shown and nothing is downloaded.
                            if (!Util.checkSizeMemory200MB()) {
                                Util.alertDialogMemory(getActivity()).show();
                                return;
                            }

                            // The play button is replaced by the progress bar, cancel button and
                            // count text until downloadDone restores it.
                            holderGroup.btnPlay.setVisibility(View.INVISIBLE);
                            holderGroup.progressBarDownload.setVisibility(View.VISIBLE);
                            holderGroup.buttonCancelDownload.setVisibility(View.VISIBLE);
                            holderGroup.textViewCountDownload.setVisibility(View.VISIBLE);

                            //Folder name
                            clipFileName = clipFileName + ".zip";
                            Log.d("clipFileName", "instantiateItem: " + clipFileName);

                            //Download
                            downloadTask = new DownloadTask(getActivity(), holderGroup.btnPlay, null, ROOT_LOCATION, clipFileName, holderGroup.progressBarDownload, holderGroup.buttonCancelDownload, holderGroup.textViewCountDownload, null, null, new DownloadTask.PostDownload() {

                                @Override
                                public void downloadDone(File mFile, final ProgressDialog mProgressDialog) {
                                    // A null file is treated as a failed download. Otherwise the
                                    // zip is unpacked before any UI change.
                                    if (mFile != null) {
                                        //Unzip
                                        Decompress mDecom = new Decompress(getActivity(), mFile, ROOT_LOCATION);
                                        mDecom.unzip();

                                        // A Handler built without arguments uses the Looper of the
                                        // thread running downloadDone. The posted Runnable runs
                                        // after unzip has returned.
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                                holderGroup.btnPlay.setVisibility(View.VISIBLE);
                                                holderGroup.btnPlay.setText("PLAY");
                                                holderGroup.progressBarDownload.setVisibility(View.GONE);
                                                holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                                holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                                // Rebinding every row recomputes its label from
                                                // disk, now that the folder exists.
                                                notifyDataSetChanged();

                                                // clipFileName still holds the ".zip" name from the
                                                // click, so it is reset to the folder name before it
                                                // is put in the intent.
                                                clipFileName = group_clip.get(i).getClipFileName();
                                                Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                                intent.putExtra("ClipID", velritroID);
                                                intent.putExtra("ClipName", velritroName);
                                                intent.putExtra("ClipType", clipType);
                                                intent.putExtra("ClipFileName", clipFileName);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        // On failure the row goes back to its play state, and a
                                        // toast reports the error.
                                        mProgressDialog.dismiss();
                                        holderGroup.btnPlay.setVisibility(View.VISIBLE);
                                        holderGroup.btnPlay.setText("PLAY");
                                        holderGroup.progressBarDownload.setVisibility(View.GONE);
                                        holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                        holderGroup.textViewCountDownload.setVisibility(View.GONE);

                                        Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                        notifyDataSetChanged();
                                    }
                                }
                            }, null);
                            // Starts the download of the zip from the clip host; the result
                            // arrives in downloadDone above.
                            downloadTask.execute("https://dl.clipfiles.example/" + clipFileName);
                        }
                    }
                }
            });

            // Tapping the love count opens HamburgerMenuActivity with "current" set to 6 and this
            // clip's id and name.
            holderGroup.loveCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                    intent.putExtra("current", 6);
                    intent.putExtra("ClipID", velritroID);
                    intent.putExtra("ClipName", velritroName);
                    startActivity(intent);
                }
            });

            // DELETE and the play overlay appear only for a type "c" clip whose download folder
            // exists. When the folder exists but the type differs, neither the label nor the
            // overlay is set here.
            if (exists && lastClipFile.isDirectory()) {
                if (clipType.equals("c")) {
                    holderGroup.btnDownload.setText("DELETE");
                    holderGroup.imagePlay.setVisibility(View.VISIBLE);
                }

            } else {
                holderGroup.btnDownload.setText("DOWNLOAD");
                holderGroup.imagePlay.setVisibility(View.GONE);
            }

            // Deletes the downloaded clip after confirmation, or downloads and unzips it.
            holderGroup.btnDownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (JertamHelper.isJertam(getActivity(), group_clip.get(i).getGroupIcon())) {
                        JertamHelper.openJertam(getActivity());
                    } else {

                        clipFileName = group_clip.get(i).getClipFileName();
                        File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);

                        boolean exists = lastClipFile.exists();
                        // Here plain existence decides the delete path, even if the path is a
                        // file.
                        if (exists) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Not cancelable, so the dialog closes only through its two buttons.
                            builder.setCancelable(false);
                            builder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                            // The negative slot carries the DELETE action; the positive slot below
                            // only closes the dialog.
                            builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the download folder first. A failure is only logged,
                                    // and the dialog still goes on to the preview folder and the
                                    // UI reset.
                                    clipFileName = group_clip.get(i).getClipFileName();
                                    final File clipFolder = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                                    if (deleteDir(clipFolder)) {
                                        Log.d("TAG", "delete zip: Finished");
                                    } else {
                                        Log.d("TAG", "delete zip: Error");
                                    }
                                    // The preview folder with the same name is removed as well,
                                    // when it exists.
                                    File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                    boolean exists = lastClipFile.exists();
                                    if (exists) {
                                        final File previewFolder = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                        if (deleteDir(previewFolder)) {
                                            Log.d("TAG", "delete zip Preview: Finished");
                                        } else {
                                            Log.d("TAG", "delete zip Preview: Error");
                                        }
                                    }

                                    // Closes the dialog, rebinds all rows, then sets this row to
                                    // DOWNLOAD and hides the play overlay.
                                    final Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.cancel();
                                            notifyDataSetChanged();
                                            holderGroup.btnDownload.setText("DOWNLOAD");
                                            holderGroup.imagePlay.setVisibility(View.GONE);
                                        }
                                    });

                                }
                            });
                            // A null listener means CANCEL only dismisses the dialog.
                            builder.setPositiveButton("CANCEL", null);
                            builder.show();
                        } else {

                            // Same check as the play path: when Util.checkSizeMemory200MB returns
                            // false, the alert is shown and the download is skipped.
                            if (!Util.checkSizeMemory200MB()) {
                                Util.alertDialogMemory(getActivity()).show();
                                return;
                            }

                            //Set visible
                            holderGroup.btnDownload.setVisibility(View.INVISIBLE);
                            holderGroup.btn_preview.setVisibility(View.INVISIBLE);
                            holderGroup.progressBarDownload.setVisibility(View.VISIBLE);
                            holderGroup.buttonCancelDownload.setVisibility(View.VISIBLE);
                            holderGroup.textViewCountDownload.setVisibility(View.VISIBLE);

                            //Folder name
                            clipFileName = group_clip.get(i).getClipFileName();
                            clipFileName = clipFileName + ".zip";
                            Log.d("clipFileName", "instantiateItem: " + clipFileName);

                            //Download
                            downloadTask = new DownloadTask(getActivity(), holderGroup.btnDownload, holderGroup.btn_preview, ROOT_LOCATION, clipFileName, holderGroup.progressBarDownload, holderGroup.buttonCancelDownload, holderGroup.textViewCountDownload, null, null, new DownloadTask.PostDownload() {

                                @Override
                                public void downloadDone(File mFile, final ProgressDialog mProgressDialog) {
                                    // On success the zip is unpacked, and the posted step restores
                                    // both buttons and shows DELETE and the play overlay.
                                    if (mFile != null) {
                                        //Unzip
                                        Decompress mDecom = new Decompress(getActivity(), mFile, ROOT_LOCATION);
                                        mDecom.unzip();

                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressDialog.dismiss();
                                                holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                                holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                                holderGroup.progressBarDownload.setVisibility(View.GONE);
                                                holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                                holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                                notifyDataSetChanged();
                                                // Set again after notifyDataSetChanged, so this
                                                // holder shows DELETE right away, before the rebind
                                                // reaches it.
                                                holderGroup.btnDownload.setText("DELETE");
                                                holderGroup.imagePlay.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        // On failure both buttons come back, and the label keeps
                                        // its previous text.
                                        mProgressDialog.dismiss();
                                        holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                        holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                        holderGroup.progressBarDownload.setVisibility(View.GONE);
                                        holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                        holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                    }

                                }
                            }, null);
                            downloadTask.execute("https://dl.clipfiles.example/" + clipFileName);

                        }
                    }

                }
            });

            // Sends a love for the clip when signed in; otherwise offers to go to sign-in.
            holderGroup.image_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SESSION) {
                        // Parsed again from the list as an Integer; it becomes part of the
                        // preference key and the API call.
                        final Integer velritroID = Integer.valueOf(group_clip.get(i).getVelritroID());
                        Log.d("TAG", "velritroID : " + velritroID + " position :" + i);
                        // Sends the clip id, user id and a fixed key string. The callback updates
                        // the row only on HTTP 200.
                        apiInterface.sendLoveClip(velritroID, UserID, "API_KEY_PLACEHOLDER").enqueue(new Callback<List<String>>() {
                            @Override
                            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                Log.d("TAG", "onResponse: " + response.code());
                                // The fragment may be detached by the time the response arrives,
                                // so without an activity nothing is touched.
                                if (getActivity() == null) return;
                                if (response.code() == 200) {
                                    // store value in sharedPreferences
                                    SharedPreferences sp = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Uses the same key form as the bind step, e.g. "12345" for
                                    // clip 12 and user 345, so later binds show this clip as
                                    // loved.
                                    editor.putInt(String.valueOf(velritroID) + UserID, velritroID);
                                    // commit writes at once, so the stored love is already there
                                    // for the next bind.
                                    editor.commit();
                                    // Shows the current user's profile picture in place of the
                                    // last lover's picture; the logo is used while loading and on
                                    // error.
                                    Picasso.get()
                                            .load("http://img.clipfiles.example/profile/" + UserID + ".png")
                                            .placeholder(R.drawable.logo)   // optional
                                            .error(R.drawable.logo)      // optional
                                            .resize(150, 150)   // optional
                                            .centerCrop()                        // optional
                                            .into(holderGroup.loveImage);
                                    // The social display name is used when the "UserSocial"
                                    // preference holds exactly "UserSocial". Otherwise the plain
                                    // username is shown.
                                    if (UserSocial.equals("UserSocial")) {
                                        holderGroup.loveName.setText(UsernameSocial);
                                    } else {
                                        holderGroup.loveName.setText(Username);
                                    }
                                    holderGroup.image_love.setImageResource(R.drawable.love);
                                    // Adds one to the count stored in the list and shows it
                                    // unformatted. Only the text changes; the group_clip entry
                                    // keeps its original count.
                                    int loveCount = Integer.parseInt(group_clip.get(i).getLovecout()) + 1;
                                    holderGroup.loveCount.setText("" + loveCount);
                                    holderGroup.image_love.setEnabled(false);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<String>> call, Throwable t) {
                                call.cancel();
                            }
                        });

                    } else {
                        // Shown when not signed in. The positive button opens
                        // HamburgerMenuActivity with "current" 0 and the sign-in label under
                        // MESSAGE_EXTRA; the negative one closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("กรุณาเข้าสู่ระบบ");
                        builder.setPositiveButton("เข้าสู่ระบบ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                                intent.putExtra("current", 0);
                                intent.putExtra(MESSAGE_EXTRA, "เข้าสู่ระบบ");
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                }
            });

            // Plays the preview video when present; otherwise downloads and unzips the preview,
            // then plays it.
            holderGroup.btn_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clipFileName = group_clip.get(i).getClipFileName();
                    String title = group_clip.get(i).getVelritroName();
                    // The preview hit is sent on every tap, before knowing whether the preview is
                    // local.
                    hitpage(getActivity(), title, "", "", "preview");
                    File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                    boolean exists = lastClipFile.exists();
                    if (exists) {
                        try {
                            //Intent play preview
                            String videoPath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview" + "/previewclip.mp4";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                            // getUriForFile needs a FileProvider with authority <package>.provider
                            // that covers this path, or it throws. The catch below logs any such
                            // error, and the read grant lets the external player open the content
                            // URI.
                            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath)), "video/mp4");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("TAG", "error run intent video: ", e);
                        }

                    } else {
                        // Previews use Util.checkSizeMemory50MB instead of the 200MB check of full
                        // downloads.
                        if (!Util.checkSizeMemory50MB()) {
                            Util.alertDialogMemory(getActivity()).show();
                            return;
                        }

                        //Set visible
                        holderGroup.btnDownload.setVisibility(View.INVISIBLE);
                        holderGroup.btn_preview.setVisibility(View.INVISIBLE);

                        //Zip file name; the folder name stays in clipFileName
                        String zipFileName = clipFileName + ".zip";
                        Log.d("clipFileName", "instantiateItem: " + zipFileName);

                        //Download
                        downloadTask = new DownloadTask(getActivity(), holderGroup.btnDownload, holderGroup.btn_preview, ROOT_LOCATION_Preview, zipFileName, holderGroup.progressBarDownload, holderGroup.buttonCancelDownload, holderGroup.textViewCountDownload, null, null, new DownloadTask.PostDownload() {

                            @Override
                            public void downloadDone(File mFile, final ProgressDialog mProgressDialog) {
                                if (mFile != null) {
                                    //Unzip
                                    Decompress mDecom = new Decompress(getActivity(), mFile, ROOT_LOCATION_Preview);
                                    mDecom.unzip();

                                    final Handler handler = new Handler();
                                    // The UI reset and the player launch run 500 ms after unzip
                                    // returns.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.dismiss();
                                            // The download button was hidden during the preview
                                            // download, so its DOWNLOAD/DELETE label is recomputed
                                            // from the full download folder before it is shown
                                            // again.
                                            clipFileName = group_clip.get(i).getClipFileName();
                                            File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                                            boolean exists = lastClipFile.exists();

                                            if (exists && lastClipFile.isDirectory()) {
                                                holderGroup.btnDownload.setText("DELETE");
                                                holderGroup.imagePlay.setVisibility(View.VISIBLE);
                                            } else {
                                                holderGroup.btnDownload.setText("DOWNLOAD");
                                                holderGroup.imagePlay.setVisibility(View.GONE);
                                            }

                                            holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                            holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                            holderGroup.progressBarDownload.setVisibility(View.GONE);
                                            holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                            holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                            // Launches the player right after a successful preview
                                            // download, with the same provider rules as the direct
                                            // playback above.
                                            try {
                                                //Intent play preview
                                                String videoPath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview" + "/previewclip.mp4";
                                                Log.d("TAG", "run: " + videoPath);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                                                intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath)), "video/mp4");
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Log.e("TAG", "error run intent video: ", e);
                                            }

                                        }
                                    }, 500);// 500 ms delay
                                } else {
                                    // On failure only the buttons come back; no message is shown.
                                    mProgressDialog.dismiss();
                                    holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                    holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                    holderGroup.progressBarDownload.setVisibility(View.GONE);
                                    holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                    holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                }

                            }
                        }, null);
                        // Appends "preview" directly to the zip name with no separator, so
                        // "abc.zip" is requested as "previewabc.zip" on the same host.
                        downloadTask.execute("https://dl.clipfiles.example/preview" + zipFileName);

                    }
                }
            });

            // Loads the clip thumbnail through Util.lodeImageResize with a size of 640 by 360.
            Util.lodeImageResize(holderGroup.clipImage, group_clip.get(i).getClipImagePath(), 640, 360);

            // Tapping the thumbnail plays a downloaded clip, or starts a download whose form
            // depends on the clip type.
            holderGroup.clipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JertamHelper.isJertam(getActivity(), group_clip.get(i).getGroupIcon())) {
                        JertamHelper.openJertam(getActivity());
                    } else {
                        //checked folder
                        clipFileName = group_clip.get(i).getClipFileName();
                        File lastClipFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                        boolean exists = lastClipFile.exists();

                        // Here the clip counts as downloaded only when the path exists and is a
                        // folder.
                        if (exists && lastClipFile.isDirectory()) {
                            Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                            intent.putExtra("ClipID", velritroID);
                            intent.putExtra("ClipName", velritroName);
                            intent.putExtra("ClipType", clipType);
                            intent.putExtra("ClipFileName", clipFileName);
                            startActivity(intent);
                        } else {
                            //Alert Memory
                            if (!Util.checkSizeMemory200MB()) {
                                Util.alertDialogMemory(getActivity()).show();
                                return;
                            }

                            // Type "c" clips ask for confirmation and only download. Other types
                            // download and then play without asking.
                            if (clipType.equals("c") ) {

                                // SET DIALOG
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // Cancelable, so tapping outside closes the dialog without
                                // downloading.
                                builder.setCancelable(true);
                                builder.setMessage("คุณต้องการ Download คลิปนี้เพื่อเล่นหรือไม่");
                                builder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        //Set invisible
                                        holderGroup.btnDownload.setVisibility(View.INVISIBLE);
                                        holderGroup.btn_preview.setVisibility(View.INVISIBLE);
                                        holderGroup.progressBarDownload.setVisibility(View.VISIBLE);
                                        holderGroup.buttonCancelDownload.setVisibility(View.VISIBLE);
                                        holderGroup.textViewCountDownload.setVisibility(View.VISIBLE);

                                        //Folder name
                                        clipFileName = group_clip.get(i).getClipFileName() + ".zip";
                                        Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                        //Download
                                        downloadTask = new DownloadTask(getActivity(), holderGroup.btnDownload, holderGroup.btn_preview, ROOT_LOCATION, clipFileName, holderGroup.progressBarDownload, holderGroup.buttonCancelDownload, holderGroup.textViewCountDownload, null, null, new DownloadTask.PostDownload() {

                                            @Override
                                            public void downloadDone(File mFile, final ProgressDialog mProgressDialog) {

                                                if (mFile != null) {
                                                    //Unzip
                                                    Decompress mDecom = new Decompress(getActivity(), mFile, ROOT_LOCATION);
                                                    mDecom.unzip();

                                                    final Handler handler = new Handler();
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mProgressDialog.dismiss();
                                                            holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                                            holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                                            holderGroup.progressBarDownload.setVisibility(View.GONE);
                                                            holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                                            holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                                            notifyDataSetChanged();
                                                            // Set after the rebind so this holder shows DELETE
                                                            // at once.
                                                            holderGroup.btnDownload.setText("DELETE");
                                                            holderGroup.imagePlay.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else {
                                                    mProgressDialog.dismiss();
                                                    holderGroup.btnDownload.setVisibility(View.VISIBLE);
                                                    holderGroup.btn_preview.setVisibility(View.VISIBLE);
                                                    holderGroup.progressBarDownload.setVisibility(View.GONE);
                                                    holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                                    holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                                }

                                            }
                                        }, null);
                                        downloadTask.execute("https://dl.clipfiles.example/" + clipFileName);

                                    }
                                });
                                builder.setPositiveButton("CANCEL", null);
                                builder.show();
                            } else {

                                // Same flow as the play button's handler: only btnPlay is swapped
                                // for the progress views.
                                holderGroup.btnPlay.setVisibility(View.INVISIBLE);
                                holderGroup.progressBarDownload.setVisibility(View.VISIBLE);
                                holderGroup.buttonCancelDownload.setVisibility(View.VISIBLE);
                                holderGroup.textViewCountDownload.setVisibility(View.VISIBLE);

                                //Folder name
                                clipFileName = group_clip.get(i).getClipFileName();
                                clipFileName = clipFileName + ".zip";
                                Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                //Download
                                downloadTask = new DownloadTask(getActivity(), holderGroup.btnPlay, null, ROOT_LOCATION, clipFileName, holderGroup.progressBarDownload, holderGroup.buttonCancelDownload, holderGroup.textViewCountDownload, null, null, new DownloadTask.PostDownload() {

                                    @Override
                                    public void downloadDone(File mFile, final ProgressDialog mProgressDialog) {
                                        if (mFile != null) {
                                            //Unzip
                                            Decompress mDecom = new Decompress(getActivity(), mFile, ROOT_LOCATION);
                                            mDecom.unzip();

                                            final Handler handler = new Handler();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressDialog.dismiss();
                                                    holderGroup.btnPlay.setVisibility(View.VISIBLE);
                                                    holderGroup.btnPlay.setText("PLAY");
                                                    holderGroup.progressBarDownload.setVisibility(View.GONE);
                                                    holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                                    holderGroup.textViewCountDownload.setVisibility(View.GONE);
                                                    notifyDataSetChanged();

                                                    // Reset from ".zip" to the folder name before
                                                    // launching NewCreateActivity.
                                                    clipFileName = group_clip.get(i).getClipFileName();
                                                    Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                                    intent.putExtra("ClipID", velritroID);
                                                    intent.putExtra("ClipName", velritroName);
                                                    intent.putExtra("ClipType", clipType);
                                                    intent.putExtra("ClipFileName", clipFileName);
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            mProgressDialog.dismiss();
                                            holderGroup.btnPlay.setVisibility(View.VISIBLE);
                                            holderGroup.btnPlay.setText("PLAY");
                                            holderGroup.progressBarDownload.setVisibility(View.GONE);
                                            holderGroup.buttonCancelDownload.setVisibility(View.GONE);
                                            holderGroup.textViewCountDownload.setVisibility(View.GONE);

                                            // Failure is reported with a toast, and the rows are
                                            // rebound.
                                            Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, null);
                                downloadTask.execute("https://dl.clipfiles.example/" + clipFileName);
                            }
                        }
                    }
                }
            });

            // Group icon loaded by Picasso from the row's group icon value, resized to 150 by 150
            // and center-cropped, with the logo as placeholder and error image.
            Picasso.get()
                    .load(group_clip.get(i).getGroupIcon())
                    .placeholder(R.drawable.logo)   // optional
                    .error(R.drawable.logo)      // optional
                    .resize(150, 150)   // optional
                    .centerCrop()                        // optional
                    .into(holderGroup.groupClipIcon);

            // Picture of the last user who loved the clip, built from loveUserID, with the same
            // size and fallbacks.
            Picasso.get()
                    .load("http://img.clipfiles.example/profile/" + loveUserID + ".png")
                    .placeholder(R.drawable.logo)   // optional
                    .error(R.drawable.logo)      // optional
                    .resize(150, 150)   // optional
                    .centerCrop()                        // optional
                    .into(holderGroup.loveImage);

            // Reports a view for this clip each time the row is bound.
            hitpage(getActivity(), "", group_clip.get(i).getVelritroID(), "", "set_view");
        }

        @Override
        public int getItemCount() {
            return group_clip.size();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.onCancel();
        }
    }


    /**
     * Sends one hit for either "set_view" or "preview". It builds its own client each call and
     * reads the user id from the "User" preferences, not from the fragment's fields.
     */
    private void hitpage(Context mContext, String title, String VelritroID, String Lovecount, final String action) {
        SharedPreferences sp = mContext.getSharedPreferences("User", Context.MODE_PRIVATE);
        boolean SESSION = sp.getBoolean("Session", false);
        int UserID = sp.getInt("UserID", 0);
        APIInterface apiInterface = null;
        final String TAG = "com.velritro.android.hitpage";
        try {
            // Uses the Mobi client, not the one behind apiInterface. Either checked exception is
            // printed and leads to the null return below.
            apiInterface = APIClientMobi.getClient(mContext.getResources(), mContext).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (apiInterface == null) {
            return;
        }
        Call hitpages = null;
        // Picks the hit text by action. Any other action shows a "No Case" toast and leaves
        // hitpages null.
        switch (action) {
            case "set_view":
                // For a view the hit text is "view_" plus the clip id, e.g. "view_12".
                hitpages = apiInterface.hitpage(UserID, "0", "velritro", "android",
                        "view_" + VelritroID, "");
                break;
            case "preview":
                // The spaces are already written as %20, and the clip title is appended as given.
                hitpages = apiInterface.hitpage(UserID, "0", "velritro", "android",
                        "seen%20preview%20clip%20" + title, "");
                break;
            default:
                Toast.makeText(mContext, "No Case", Toast.LENGTH_SHORT).show();
                break;
        }

        // Nothing is sent when the action matched no case.
        if (hitpages == null) {
            return;
        }
        // The result is only logged: a 200 logs completion of the action, any other code logs an
        // error.
        hitpages.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "onResponse:" + response.code());
                    Log.d(TAG, "hitpage : finish_" + action);
                } else {
                    Log.d(TAG, "Error hitpage : " + action);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failed hit is cancelled and logged with its exception; the caller is not told.
                call.cancel();
                Log.e("TAG", "Hit Page onFailure: " + t.getMessage(), t);
            }
        });
    }
}
