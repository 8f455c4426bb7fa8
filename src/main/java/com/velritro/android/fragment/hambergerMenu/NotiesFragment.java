/*
 * Shows the user's notices in a list, filled first from the local SQLite table and then replaced
 * by a fresh copy fetched from the server. Tapping a row records it as read in shared preferences
 * and opens a dialog chosen by the notice type. BANNER notices open a clip dialog built from the
 * local clip table, with buttons that download and unzip, delete, preview, play or "love" the
 * clip. NEWS notices show title, detail and image, and REWARD notices show a plain alert. The
 * click listeners share the fragment's db handle, storage path, session values, the velritroAll
 * map and the downloadTask field, all of which onCreateView sets up before any row can be tapped.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.Structure.GetLastNoticeID;
import com.velritro.android.Structure.NoticeTitle;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted by HamburgerMenuActivity: onCreateView casts getActivity() to that class, so attaching
 * this fragment to any other activity throws ClassCastException.
 */
public class NotiesFragment extends Fragment {

    /**
     * Assigned in onCreateView from db.getReadableDatabase(); every query in this class goes
     * through the SQLiteHandler methods instead.
     */
    private SQLiteDatabase sqLiteDatabase;
    private RecyclerView recyclerView;
    private FragmentManager supportFragmentManager;
    /**
     * Kept as a field so the network callback in onCreateView can swap in the refreshed notice
     * list and notify it.
     */
    private AdapterNoties adapterNoties;
    private SharedPreferences sp;
    APIInterface apiInterface;
    /**
     * Extra key sent to HamburgerMenuActivity together with the login label when the user chooses
     * to sign in from the love prompt.
     */
    static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";
    /**
     * Folder under mStorageDir where full clip zips are saved and unzipped; each clip unzips into
     * a sub-folder named by its ClipFileName.
     */
    public static final String ROOT_LOCATION = "VelriTro Downloads";
    /**
     * Folder under mStorageDir for preview zips; a preview's video is expected at
     * <this>/<ClipFileName>/preview/previewclip.mp4.
     */
    public static final String ROOT_LOCATION_Preview = "VelriTro Preview";
    /**
     * Name of the private preferences file that holds the login session fields read in
     * onCreateView.
     */
    private static final String P_NAME = "User";
    private GetLastNoticeID getLastNoticeID;
    /**
     * UserID, the user name fields and SESSION are read only once, in onCreateView, so every
     * dialog opened later uses those values even if the stored session changes.
     */
    int UserID = 0;
    String Username, UserSocial, UsernameSocial;
    boolean SESSION;
    private GetLastNoticeID getList;
    /**
     * Base directory for downloads, set in onCreateView; every clip, preview and delete path in
     * the listeners is built from it.
     */
    String mStorageDir;
    SQLiteHandler db;
    /**
     * Group names returned by db.getclipGroup(); the number of times a name appears is used as the
     * clip count for that group in the banner dialog.
     */
    ArrayList<String> group_count;
    /**
     * Column-to-value map for the clip behind the tapped banner; each button listener reloads it
     * from the database before use, so it is shared state that changes on each click.
     */
    HashMap<String, String> velritroAll;
    /**
     * Groups digits in threes with the locale's separator, e.g. 1234567 becomes "1,234,567" in a
     * locale that uses commas.
     */
    private static DecimalFormat df = new DecimalFormat("###,###,###");
    /**
     * Holds only the most recently started download; onDestroy cancels this one task.
     */
    DownloadTask downloadTask;

    /**
     * Reads the session, makes the storage folder, builds the API client, adjusts the host
     * activity's header, shows cached notices at once and then starts the server sync that
     * rewrites the notice table.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_noties, container, false);
        // Defaults apply when nothing is stored: Session false, UserID 0 and empty name strings,
        // which the love button treats as a logged-out user.
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");

        // mkdirs creates every missing parent folder; its boolean result is ignored, so a failure
        // only shows up later when a file under this path is written.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";
        File fileStorageDir = new File(mStorageDir);
        if (!fileStorageDir.exists()) {
            fileStorageDir.mkdirs();
        }

        // If building the client throws, apiInterface stays null; the guard before the sync then
        // returns the view with only the cached notices.
        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((HamburgerMenuActivity) getActivity()).setCurrent_fm(1);
        ((HamburgerMenuActivity) getActivity()).imageclip().setVisibility(View.VISIBLE);
        ((HamburgerMenuActivity) getActivity()).title().setVisibility(View.GONE);
        // The same handler is used later by every row click to look up clip data and group names.
        db = new SQLiteHandler(getActivity());
        sqLiteDatabase = db.getReadableDatabase();
        // Cached rows are shown right away, so the list is not empty while the network request
        // runs.
        ArrayList<NoticeTitle> noticeData = db.getNoticeData();
        supportFragmentManager = getActivity().getSupportFragmentManager();
        recyclerView = view.findViewById(R.id.rvViewAllNoti);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this list by reference; the sync callback replaces
        // adapterNoties.noties with a new list rather than changing this one.
        adapterNoties = new AdapterNoties(getActivity(), noticeData);
        recyclerView.setAdapter(adapterNoties);
        // Sync: from notice 0 the server sends every live notice, so the table is refilled with them.
        if (apiInterface == null) return view;
        // Retrofit runs the request off the main thread and on Android delivers onResponse and
        // onFailure on the main thread, so the adapter can be updated directly there.
        apiInterface.getlastnoticeid(0).enqueue(new Callback<GetLastNoticeID>() {
            @Override
            public void onResponse(Call<GetLastNoticeID> call, Response<GetLastNoticeID> response) {
                // Only a 200 reply replaces the table; any other status keeps the cached notices
                // unchanged.
                if (response.code() == 200) {
                    getLastNoticeID = response.body();
                    // The table is cleared before inserting, so notices absent from the reply
                    // disappear instead of piling up beside the new rows.
                    db.deleteNoticeAll();
                    for (GetLastNoticeID.UpdateNotice n : getLastNoticeID.updateNotice) {
                        db.addNotice(n.noticeID, n.noticeType, n.title, n.detail, n.imagePath, n.clipID, n.date, n.dateOrder, n.isActive, n.externalLink);
                    }
                    // The list is re-read from the database instead of built from the reply, so
                    // rows come back in the same form and order as the initial cached load.
                    adapterNoties.noties = db.getNoticeData();
                    adapterNoties.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<GetLastNoticeID> call, Throwable t) {
                // On network failure the cached list stays on screen and nothing is retried.
                call.cancel();
            }
        });
        return view;
    }

    /**
     * Binds NoticeTitle rows to item_noties views; each ViewHolder carries the click logic that
     * opens the per-type notice dialog.
     */
    public class AdapterNoties extends RecyclerView.Adapter<AdapterNoties.ViewHolder> {

        private Context mContext;
        /**
         * Package-visible so the sync callback in onCreateView can replace it before calling
         * notifyDataSetChanged.
         */
        ArrayList<NoticeTitle> noties;

        public AdapterNoties(Context mContext, ArrayList<NoticeTitle> noties) {
            this.mContext = mContext;
            this.noties = noties;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Log.d("viewtype", "" + viewType);
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_noties, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Sets the default icon first because holders are recycled, then switches to n2 when this
         * notice's id appears as a value in NOTIFICATION_COUNT. Example: after a tap on notice 42
         * the file holds "42" -> 42, so the row for id 42 shows n2 on its next bind.
         */
        @Override
        public void onBindViewHolder(AdapterNoties.ViewHolder holder, int position) {
            holder.imageView.setImageResource(R.drawable.n);
            int id = noties.get(position).getNoticeId();
            SharedPreferences readNotices = getActivity().getSharedPreferences("NOTIFICATION_COUNT", Context.MODE_PRIVATE);
            Map<String, ?> keys = readNotices.getAll();
            // Every stored entry is scanned on each bind, so the cost grows with the number of
            // notices ever opened.
            for (String key : keys.keySet()) {
                int notice = readNotices.getInt(key, 0);
                // A stored value of 0 is skipped, so a notice whose id is 0 or negative never
                // shows as read.
                if (notice > 0) {
                    if (notice == id) {
                        holder.imageView.setImageResource(R.drawable.n2);
                    }
                }
            }
            holder.textTitle.setText(noties.get(position).getTitle());
            holder.textDate.setText(noties.get(position).getDate());
        }

        @Override
        public int getItemCount() {
            // The row count follows whichever list is current, the cached one or the one set after
            // the sync.
            return noties.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textTitle, textDate, groupName;
            TextView clipName;
            TextView loveName;
            TextView loveCount;
            TextView viewCount;
            TextView loveDate;
            TextView allClip;
            ImageView imageView;

            /**
             * The click listener is attached once per holder and reads the row position when
             * clicked, so it stays correct when the holder is rebound to another row.
             */
            public ViewHolder(View view) {
                super(view);
                textTitle = view.findViewById(R.id.txtNotiTitle);
                textDate = view.findViewById(R.id.textNotiDate);
                imageView = view.findViewById(R.id.imageN);

                view.setOnClickListener(new View.OnClickListener() {
                    // Shared by all the nested listeners of one holder's banner dialog; it holds
                    // the clip's base file name, and some download paths append ".zip" to it,
                    // which is why most listeners reload it from the database first.
                    String clipFileName;

                    @Override
                    public void onClick(View v) {
                        // Position is taken at click time, since the adapter may have been rebound
                        // with a new list after the holder was created.
                        final int position = getAdapterPosition();
                        // The rebind this requests runs on a later layout pass, after the commit
                        // below, so the tapped row picks up the read icon.
                        notifyDataSetChanged();
                        int id = noties.get(position).getNoticeId();

                        SharedPreferences readNotices = getActivity().getSharedPreferences("NOTIFICATION_COUNT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = readNotices.edit();
                        // Key and value are both the notice id; onBindViewHolder compares values,
                        // so the key only keeps one entry per notice.
                        editor.putInt(id + "", id);
                        // commit writes synchronously, so the stored id is already there when the
                        // rebind runs.
                        editor.commit();

                        // Id of the clip this notice points to, used for the clip table lookup in
                        // the BANNER branch.
                        final Integer velritroID = noties.get(position).getVelritroID();
                        String type = noties.get(position).getType();
                        Log.d("TYPE", "onClick: " + type + velritroID.toString());
                        // Only the exact strings BANNER, NEWS and REWARD get a reaction; any other
                        // type only marks the row as read.
                        if (type.equals("BANNER")) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_notice);
                            dialog.setCancelable(true);
                            final TextView clipNameTxt = dialog.findViewById(R.id.Clipname);
                            final TextView groupName = dialog.findViewById(R.id.GroupName);
                            final TextView lovecountTxt = dialog.findViewById(R.id.LoveCount);
                            final TextView viewCountTxt = dialog.findViewById(R.id.ViewCount);
                            final TextView loveName = dialog.findViewById(R.id.LoveName);
                            final TextView loveDate = dialog.findViewById(R.id.LoveDate);
                            final TextView allClip = dialog.findViewById(R.id.textAllClip);
                            final Button btnAllClip = dialog.findViewById(R.id.btnAllClip);
                            ImageButton lovecontent = dialog.findViewById(R.id.IBlove);
                            final Button btnPreview = dialog.findViewById(R.id.btnPreview);
                            final Button btnDownload = dialog.findViewById(R.id.btnDownload);
                            ImageView clipImage = dialog.findViewById(R.id.ivClip);
                            ImageView groupImage = dialog.findViewById(R.id.ivGroupIcon);
                            ImageView LoveImage = dialog.findViewById(R.id.LoveImage);
                            ImageView iconDelete = dialog.findViewById(R.id.imagePlay);
                            final Button btnPlay = dialog.findViewById(R.id.btnPlay);

                            // Group names and clip data are re-read from the database each time a
                            // banner is opened, so the dialog reflects the latest local tables.
                            group_count = db.getclipGroup();
                            velritroAll = db.getClipData(noties.get(position).getVelritroID().toString());
                            Log.d("CLIPALL", "CLIP ALL " + velritroAll);
                            // An empty map means the clip is not in the local table; the else
                            // branch then shows a toast and no dialog.
                            if (!velritroAll.isEmpty()) {
                                /** Get Data **/
                                Integer VelriTroID = Integer.valueOf(velritroAll.get("VelritroID"));
                                Integer AccountID = Integer.valueOf(velritroAll.get("LoveUserID"));
                                String ClipName = velritroAll.get("ClipName");
                                String GroupName = velritroAll.get("GroupName");
                                final String ClipType = velritroAll.get("ClipType");
                                String ViewCount = velritroAll.get("ViewCount");
                                String LoveCount = velritroAll.get("LoveCount");
                                String LoveName = velritroAll.get("LoveName");
                                String LoveDate = velritroAll.get("LoveDateText");
                                String ClipImagePath = velritroAll.get("ClipImagePath");
                                String GroupIcon = velritroAll.get("GroupIcon");
                                String LoveUserID = velritroAll.get("LoveUserID");
                                clipFileName = velritroAll.get("ClipFileName");

                                Log.d("Notice", ClipName);
                                clipNameTxt.setText(ClipName);
                                groupName.setText(GroupName);
                                // Counts are stored as strings and reformatted, e.g. "12500" shows
                                // as "12,500" in a locale that uses commas.
                                lovecountTxt.setText(NotiesFragment.convertToFormat(Integer.parseInt(LoveCount)));
                                viewCountTxt.setText(NotiesFragment.convertToFormat(Integer.parseInt(ViewCount)));
                                loveName.setText(LoveName);
                                loveDate.setText(LoveDate);
                                /** Check File Exists **/
                                File clipDir = new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION + "/" + clipFileName);

                                // Clip type "c" gets the download and preview buttons; every other
                                // type gets only the play button.
                                if (ClipType.equals("c")) {
                                    btnDownload.setVisibility(View.VISIBLE);
                                    btnPreview.setVisibility(View.VISIBLE);
                                    btnPlay.setVisibility(View.INVISIBLE);

                                } else {
                                    btnPlay.setVisibility(View.VISIBLE);
                                    btnDownload.setVisibility(View.INVISIBLE);
                                    btnPreview.setVisibility(View.INVISIBLE);
                                }
                                /** Play interactive **/
                                btnPlay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Recreates the base folder in case it was removed since
                                        // onCreateView, before anything is saved under it.
                                        File fileStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files");
                                        if (!fileStorageDir.exists()) {
                                            fileStorageDir.mkdirs();
                                        }
                                        File dirCheck = new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION + "/" + clipFileName);
                                        if (!dirCheck.exists()) {

                                            // Downloads only when Util reports enough free space
                                            // for the 200MB check; otherwise Util's memory alert
                                            // is shown and nothing else happens.
                                            if (Util.checkSizeMemory200MB()){
                                                // Reloading resets clipFileName to the base name, so
                                                // ".zip" is added exactly once here, e.g. "abc"
                                                // becomes "abc.zip" for both the saved file name and
                                                // the URL tail.
                                                velritroAll = db.getClipData(noties.get(position).getVelritroID().toString());
                                                clipFileName = velritroAll.get("ClipFileName");
                                                clipFileName = clipFileName + ".zip";
                                                Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                                // The task is given btnPlay and ROOT_LOCATION, and
                                                // calls downloadDone with the saved file, or null,
                                                // plus its progress dialog.
                                                downloadTask = new DownloadTask(getActivity(), btnPlay, null, NotiesFragment.ROOT_LOCATION, clipFileName, null, null, null, null, null, new DownloadTask.PostDownload() {
                                                    @Override
                                                    public void downloadDone(File file, final ProgressDialog progressDialog) {
                                                        // A null file counts as failure: the progress dialog
                                                        // is dismissed, the play button restored and an
                                                        // error toast shown.
                                                        if (file != null) {
                                                            // Unzipping into ROOT_LOCATION creates the folder
                                                            // that the dirCheck above finds on the next tap, so
                                                            // the next play starts at once.
                                                            Decompress decompress = new Decompress(getActivity(), file, NotiesFragment.ROOT_LOCATION);
                                                            decompress.unzip();
                                                            // The dismiss, button reset and activity start are
                                                            // posted to a Handler to run as one step after the
                                                            // unzip call returns.
                                                            new Handler().post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressDialog.dismiss();
                                                                    btnPlay.setVisibility(View.VISIBLE);
                                                                    btnPlay.setText("PLAY");
                                                                    notifyDataSetChanged();
                                                                    // Resets clipFileName from "abc.zip" back to "abc",
                                                                    // since NewCreateActivity receives the folder name
                                                                    // as in the direct-play branch.
                                                                    clipFileName = velritroAll.get("ClipFileName");
                                                                    Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                                                    intent.putExtra("ClipID", VelriTroID);
                                                                    intent.putExtra("ClipName", ClipName);
                                                                    intent.putExtra("ClipType", ClipType);
                                                                    intent.putExtra("ClipFileName", clipFileName);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                        } else {
                                                            progressDialog.dismiss();
                                                            btnPlay.setVisibility(View.VISIBLE);
                                                            btnPlay.setText("PLAY");
                                                            Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                                            notifyDataSetChanged();
                                                        }
                                                    }
                                                }, null);
                                                // The URL ends with the zip name, so the remote file
                                                // name matches the local one.
                                                downloadTask.execute("https://dl.cliphost.example/" + clipFileName);
                                            }else{
                                                Util.alertDialogMemory(getActivity()).show();
                                            }

                                        } else {
                                            // Clip already unpacked: the player starts at once
                                            // with the clip id, name, type and folder name.
                                            Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                            intent.putExtra("ClipID", VelriTroID);
                                            intent.putExtra("ClipName", ClipName);
                                            intent.putExtra("ClipType", ClipType);
                                            intent.putExtra("ClipFileName", clipFileName);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                /** Clip Downloaded **/
                                if (clipDir.exists() && clipDir.isDirectory()) {
                                    if (ClipType.equals("c")) {
                                        btnDownload.setText("DELETE");
                                        iconDelete.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    btnDownload.setText("DOWNLOAD");
                                    iconDelete.setVisibility(View.GONE);
                                }
                                /** Button DownLoadClip **/
                                btnDownload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reloading drops any ".zip" suffix an earlier tap left on
                                        // clipFileName, so the folder check uses the base name.
                                        velritroAll = db.getClipData(noties.get(position).getVelritroID().toString());
                                        clipFileName = velritroAll.get("ClipFileName");
                                        final File dir = new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION + "/" + clipFileName);
                                        if (dir.exists()) {
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                                            // The prompt cannot be dismissed by tapping outside;
                                            // the user must pick one of its two buttons.
                                            alertBuilder.setCancelable(false);
                                            alertBuilder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                                            // The negative-role button carries the DELETE label
                                            // and does the deletion; the positive CANCEL button
                                            // has no listener and just closes the prompt.
                                            alertBuilder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int id) {

                                                    // deleteDir removes the folder tree depth-first; its
                                                    // result is only logged and the label is reset
                                                    // either way.
                                                    if (deleteDir(new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION + "/" + clipFileName))) {
                                                        Log.d("TAG", "delete zip: Finished");
                                                    } else {
                                                        Log.d("TAG", "delete zip: Error");
                                                    }
                                                    // The preview copy of the same clip is removed too,
                                                    // so a delete clears both folders.
                                                    File dirPreview = new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION_Preview + "/" + clipFileName);
                                                    if (dirPreview.exists()) {
                                                        if (deleteDir(dirPreview)) {
                                                            Log.d("TAG", "delete zip Preview: Finished");
                                                        } else {
                                                            Log.d("TAG", "delete zip Preview: Error");
                                                        }
                                                    }

                                                    // Posted UI reset: closes the prompt, rebinds the
                                                    // list and flips the button back to DOWNLOAD with
                                                    // the delete icon hidden.
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.cancel();
                                                            notifyDataSetChanged();
                                                            btnDownload.setText("DOWNLOAD");
                                                            iconDelete.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            });
                                            alertBuilder.setPositiveButton("CANCEL", null);
                                            alertBuilder.show();
                                        } else {
                                            // Same 200MB space check as for play; without space
                                            // only the memory alert appears.
                                            if (Util.checkSizeMemory200MB()) {
                                                // Both buttons stay hidden while the task runs; the
                                                // task receives them and the callback shows them
                                                // again.
                                                btnDownload.setVisibility(View.INVISIBLE);
                                                btnPreview.setVisibility(View.INVISIBLE);
                                                // From here the shared field holds "name.zip" until
                                                // another listener reloads it from the database.
                                                clipFileName = clipFileName + ".zip";
                                                Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                                downloadTask = new DownloadTask(getActivity(), btnDownload, btnPreview, NotiesFragment.ROOT_LOCATION, clipFileName, null, null, null, null, null, new DownloadTask.PostDownload() {
                                                    @Override
                                                    public void downloadDone(File file, final ProgressDialog progressDialog) {
                                                        // On success the zip is unpacked into ROOT_LOCATION
                                                        // and the button becomes DELETE with the delete icon
                                                        // shown.
                                                        if (file != null) {
                                                            Decompress decompress = new Decompress(getActivity(), file, NotiesFragment.ROOT_LOCATION);
                                                            decompress.unzip();
                                                            new Handler().post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressDialog.dismiss();
                                                                    btnDownload.setVisibility(View.VISIBLE);
                                                                    btnPreview.setVisibility(View.VISIBLE);
                                                                    notifyDataSetChanged();
                                                                    btnDownload.setText("DELETE");
                                                                    iconDelete.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        } else {
                                                            // On failure the buttons come back with their old
                                                            // label and no message is shown.
                                                            progressDialog.dismiss();
                                                            btnDownload.setVisibility(View.VISIBLE);
                                                            btnPreview.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }, null);
                                                downloadTask.execute("https://dl.cliphost.example/" + clipFileName);
                                            } else {
                                                Util.alertDialogMemory(getActivity()).show();
                                            }

                                        }
                                    }
                                });

                                /** Button Preview **/
                                btnPreview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        velritroAll = db.getClipData(noties.get(position).getVelritroID().toString());
                                        clipFileName = velritroAll.get("ClipFileName");
                                        String dirPreview = mStorageDir + "/" + NotiesFragment.ROOT_LOCATION_Preview + "/" + clipFileName;
                                        File filePreview = new File(dirPreview);
                                        if (filePreview.exists()) {
                                            try {
                                                // Expected location of the preview video inside the
                                                // unzipped preview folder.
                                                String videoPath = mStorageDir + "/" + NotiesFragment.ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                                                // The Uri passed here is replaced by setDataAndType,
                                                // which sets the FileProvider content Uri and the
                                                // video/mp4 type that the viewer app actually
                                                // receives.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                                                // The authority is the package name plus
                                                // ".provider", which must match a FileProvider
                                                // declared in the app manifest covering this path,
                                                // or getUriForFile throws IllegalArgumentException.
                                                Uri videoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath));
                                                intent.setDataAndType(videoUri, "video/mp4");
                                                // Lets the receiving video app read the content Uri
                                                // without any storage permission of its own.
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                startActivity(intent);

                                            } catch (Exception e) {
                                                Log.e("TAG", "error run intent video: ", e);
                                            }
                                        } else {
                                            // Previews need only the 50MB free-space check instead
                                            // of 200MB.
                                            if(Util.checkSizeMemory50MB()) {
                                                btnDownload.setVisibility(View.INVISIBLE);
                                                btnPreview.setVisibility(View.INVISIBLE);
                                                // A local name carries ".zip", so the shared
                                                // clipFileName keeps the base name that the later
                                                // folder and video paths depend on.
                                                String ClipFileName = clipFileName + ".zip";
                                                Log.d("clipFileName", "instantiateItem: " + ClipFileName);
                                                downloadTask = new DownloadTask(getActivity(), btnDownload, btnPreview, ROOT_LOCATION_Preview, ClipFileName, null, null, null, null, null, new DownloadTask.PostDownload() {
                                                    @Override
                                                    public void downloadDone(File file, final ProgressDialog progressDialog) {
                                                        if (file != null) {
                                                            Decompress decompress = new Decompress(getActivity(), file, NotiesFragment.ROOT_LOCATION_Preview);
                                                            decompress.unzip();
                                                            // The label refresh and video start run 500 ms after
                                                            // the unzip call, through postDelayed.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    progressDialog.dismiss();
                                                                    // Re-checks the full-clip folder, since the
                                                                    // DOWNLOAD/DELETE label depends on it and not on the
                                                                    // preview.
                                                                    File dirCheck = new File(mStorageDir + "/" + NotiesFragment.ROOT_LOCATION + "/" + clipFileName);
                                                                    if (dirCheck.exists() && dirCheck.isDirectory()) {
                                                                        btnDownload.setText("DELETE");
                                                                        iconDelete.setVisibility(View.VISIBLE);
                                                                    } else {
                                                                        btnDownload.setText("DOWNLOAD");
                                                                        iconDelete.setVisibility(View.GONE);
                                                                    }
                                                                    btnDownload.setVisibility(View.VISIBLE);
                                                                    btnPreview.setVisibility(View.VISIBLE);
                                                                    try {
                                                                        String videoPath = mStorageDir + "/" + NotiesFragment.ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                                                                        Log.d("TAG", "run: " + videoPath);
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                                                                        Uri videoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath));
                                                                        intent.setDataAndType(videoUri, "video/mp4");
                                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                        startActivity(intent);
                                                                    } catch (Exception e) {
                                                                        Log.e("TAG", "error run intent video: ", e);
                                                                    }
                                                                }
                                                            }, 500);
                                                        } else {
                                                            // Preview download failed: both buttons return and
                                                            // no video is started.
                                                            progressDialog.dismiss();
                                                            btnDownload.setVisibility(View.VISIBLE);
                                                            btnPreview.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }, null);
                                                downloadTask.execute("https://dl.cliphost.example/preview" + ClipFileName);
                                            }else{
                                                Util.alertDialogMemory(getActivity()).show();
                                            }

                                        }
                                    }
                                });

                                /** Clip Image **/
                                clipImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        velritroAll = db.getClipData(noties.get(position).getVelritroID().toString());
                                        clipFileName = velritroAll.get("ClipFileName");
                                        // Folder check uses the freshly reloaded base name, the
                                        // same rule as the play button.
                                        File dir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);

                                        if (dir.exists() && dir.isDirectory()) {
                                            Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                            intent.putExtra("ClipID", VelriTroID);
                                            intent.putExtra("ClipName", ClipName);
                                            intent.putExtra("ClipType", ClipType);
                                            intent.putExtra("ClipFileName", clipFileName);
                                            startActivity(intent);
                                        } else {
                                            // The space check runs before any prompt, so with too
                                            // little space the user sees only the memory alert.
                                            if(Util.checkSizeMemory200MB()) {
                                                if (ClipType.equals("c")) {
                                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                                                    alertBuilder.setCancelable(true);
                                                    alertBuilder.setMessage("คุณต้องการ Download คลิปนี้เพื่อเล่นหรือไม่");
                                                    // Again the negative-role button, labeled DOWNLOAD,
                                                    // starts the work while CANCEL only closes the
                                                    // prompt.
                                                    alertBuilder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, int id) {

                                                            btnDownload.setVisibility(View.INVISIBLE);
                                                            btnPreview.setVisibility(View.INVISIBLE);
                                                            // ".zip" is appended inside the button handler,
                                                            // after the reload above, so it is added once per
                                                            // confirmed download.
                                                            clipFileName = clipFileName + ".zip";
                                                            Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                                            // Same download, unzip and DELETE-label flow as the
                                                            // download button, reached from the image.
                                                            downloadTask = new DownloadTask(getActivity(), btnDownload, btnPreview, NotiesFragment.ROOT_LOCATION, clipFileName, null, null, null, null, null, new DownloadTask.PostDownload() {
                                                                @Override
                                                                public void downloadDone(File file, final ProgressDialog progressDialog) {
                                                                    if (file != null) {
                                                                        Decompress decompress = new Decompress(getActivity(), file, NotiesFragment.ROOT_LOCATION);
                                                                        decompress.unzip();
                                                                        new Handler().post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                progressDialog.dismiss();
                                                                                btnDownload.setVisibility(View.VISIBLE);
                                                                                btnPreview.setVisibility(View.VISIBLE);
                                                                                notifyDataSetChanged();
                                                                                btnDownload.setText("DELETE");
                                                                                iconDelete.setVisibility(View.VISIBLE);
                                                                            }
                                                                        });
                                                                    } else {
                                                                        progressDialog.dismiss();
                                                                        btnDownload.setVisibility(View.VISIBLE);
                                                                        btnPreview.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            }, null);
                                                            downloadTask.execute("https://dl.cliphost.example/" + clipFileName);
                                                        }
                                                    });
                                                    alertBuilder.setPositiveButton("CANCEL", null);
                                                    alertBuilder.show();
                                                } else {

                                                    // Non-"c" clips skip the prompt and follow the play
                                                    // button's flow: download, unzip, then open the
                                                    // player.
                                                    clipFileName = clipFileName + ".zip";
                                                    Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                                    downloadTask = new DownloadTask(getActivity(), btnPlay, null, NotiesFragment.ROOT_LOCATION, clipFileName, null, null, null, null, null, new DownloadTask.PostDownload() {
                                                        @Override
                                                        public void downloadDone(File file, final ProgressDialog progressDialog) {
                                                            if (file != null) {
                                                                Decompress decompress = new Decompress(getActivity(), file, NotiesFragment.ROOT_LOCATION);
                                                                decompress.unzip();
                                                                new Handler().post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        progressDialog.dismiss();
                                                                        btnPlay.setVisibility(View.VISIBLE);
                                                                        btnPlay.setText("PLAY");
                                                                        notifyDataSetChanged();
                                                                        // Restores the base name before it is passed as
                                                                        // ClipFileName, matching the direct-play intents.
                                                                        clipFileName = velritroAll.get("ClipFileName");
                                                                        Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                                                        intent.putExtra("ClipID", VelriTroID);
                                                                        intent.putExtra("ClipName", ClipName);
                                                                        intent.putExtra("ClipType", ClipType);
                                                                        intent.putExtra("ClipFileName", clipFileName);
                                                                        startActivity(intent);
                                                                    }
                                                                });
                                                            } else {
                                                                progressDialog.dismiss();
                                                                btnPlay.setVisibility(View.VISIBLE);
                                                                btnPlay.setText("PLAY");
                                                                Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                                                notifyDataSetChanged();
                                                            }
                                                        }
                                                    }, null);
                                                    downloadTask.execute("https://dl.cliphost.example/" + clipFileName);
                                                }

                                            }else{
                                                Util.alertDialogMemory(getActivity()).show();
                                            }
                                        }
                                    }
                                });

                                // Love state is kept in LOVE_CONTENT under the clip id followed by
                                // the user id, storing the clip id as value. Example: clip 15 and
                                // user 7 give key "157" holding 15.
                                if (SESSION) {
                                    SharedPreferences preferences = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                                    // The default -1 cannot equal a positive clip id, so a missing
                                    // entry shows the unloved icon.
                                    int numlove = preferences.getInt(VelriTroID + "" + UserID, -1);
                                    if (numlove == VelriTroID) {
                                        lovecontent.setImageResource(R.drawable.love);
                                        // Once loved, the button is disabled so the same user
                                        // cannot send the love request again from this dialog.
                                        lovecontent.setEnabled(false);
                                    } else {
                                        lovecontent.setImageResource(R.drawable.unlove);
                                        lovecontent.setEnabled(true);
                                    }
                                } else {
                                    lovecontent.setImageResource(R.drawable.unlove);
                                    // Logged-out users keep an enabled button, so a tap reaches
                                    // the sign-in prompt in the listener below.
                                    lovecontent.setEnabled(true);
                                }

                                /** Love Content **/
                                lovecontent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Uses the SESSION value read in onCreateView, not a fresh
                                        // read of preferences.
                                        if (SESSION) {
                                            Log.d("TAG", "velritroID : " + String.valueOf(VelriTroID) + " position :" + position);
                                            // Sends the clip id and user id with a fixed key
                                            // string; any non-200 reply leaves the dialog
                                            // unchanged.
                                            Call<List<String>> insertLoveCall = apiInterface.sendLoveClip(VelriTroID, UserID, "API_KEY_PLACEHOLDER");
                                            insertLoveCall.enqueue(new Callback<List<String>>() {
                                                @Override
                                                public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                                    Log.d("TAG", "onResponse: " + response.code());
                                                    // The reply may arrive after the fragment is
                                                    // detached; getActivity() is then null and the
                                                    // preference and UI updates are skipped.
                                                    if (getActivity() == null) return;
                                                    if (response.code() == 200) {
                                                        SharedPreferences preference = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = preference.edit();
                                                        // Written with the same key format read at dialog
                                                        // open, so reopening this clip shows it as loved.
                                                        editor.putInt(String.valueOf(VelriTroID) + UserID, VelriTroID);
                                                        editor.commit();

                                                        // The current user's avatar replaces the previous
                                                        // lover's picture, since they are now the latest to
                                                        // love the clip.
                                                        Util.lodeImageResize(LoveImage, "http://image-6.cliphost.example/profile/" + UserID + ".png", 150, 150);

                                                        // Social logins store the literal "UserSocial" in
                                                        // this field; those users are shown by their social
                                                        // name.
                                                        if (UserSocial.equals("UserSocial")) {
                                                            loveName.setText(UsernameSocial);
                                                        } else {
                                                            loveName.setText(Username);
                                                        }

                                                        lovecontent.setImageResource(R.drawable.love);
                                                        // The count is the value read at dialog open plus
                                                        // one and is not run through convertToFormat, e.g.
                                                        // "1234" becomes "1235" with no separator.
                                                        String lovecountStr = LoveCount;
                                                        int lovecounting = Integer.parseInt(lovecountStr);
                                                        lovecounting = lovecounting + 1;
                                                        lovecountStr = lovecounting + "";
                                                        lovecountTxt.setText(lovecountStr);
                                                        lovecontent.setEnabled(false);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<List<String>> call, Throwable t) {
                                                    // On network failure nothing changes and the button
                                                    // stays enabled for another try.
                                                    call.cancel();
                                                }
                                            });
                                        } else {
                                            // Logged-out users get a prompt whose positive button
                                            // opens HamburgerMenuActivity at screen 0 with
                                            // MESSAGE_EXTRA set; the negative button just closes
                                            // it.
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                                            alertBuilder.setMessage("กรุณาเข้าสู่ระบบ");
                                            alertBuilder.setPositiveButton("เข้าสู่ระบบ", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                                                    intent.putExtra("current", 0);
                                                    intent.putExtra(MESSAGE_EXTRA, "เข้าสู่ระบบ");
                                                    startActivity(intent);
                                                }
                                            });
                                            alertBuilder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alertBuilder.show();

                                        }
                                    }
                                });
                                // Tapping the love count opens HamburgerMenuActivity at screen 6
                                // with the clip id, the LoveUserID value and the clip name.
                                lovecountTxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                                        intent.putExtra("current", 6);
                                        intent.putExtra("ClipID", VelriTroID);
                                        intent.putExtra("LoveUserID", AccountID);
                                        intent.putExtra("ClipName", ClipName);
                                        startActivity(intent);
                                    }
                                });
                                /** Find GroupName **/
                                if (Collections.frequency(group_count, GroupName) > 1) {
                                    allClip.setText("(ดูเพิ่มเติมทั้งหมด " + Collections.frequency(group_count, GroupName) + " คลิป)");
                                    btnAllClip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                                            intent.putExtra("current", 5);
                                            intent.putExtra("Group", GroupName);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                // Images are requested with fixed target sizes: 640x360 for the
                                // clip and 150x150 for icons.
                                Util.lodeImageResize(clipImage, ClipImagePath, 640, 360);
                                Util.lodeImageResize(groupImage, GroupIcon, 150, 150);
                                // The lover's avatar URL is built from the LoveUserID stored with
                                // the clip.
                                Util.lodeImageResize(LoveImage, "http://image-6.cliphost.example/profile/" + LoveUserID + ".png", 150, 150);
                                // The dialog is shown only after every field, listener and image
                                // request is set up.
                                dialog.show();
                            } else {
                                Toast.makeText(getActivity(), "ไม่มีข้อมูล", Toast.LENGTH_SHORT).show();
                            }
                        } else if (type.equals("NEWS")) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_news);
                            dialog.setCancelable(true);
                            TextView titleTxt = dialog.findViewById(R.id.txtTitle);
                            TextView detailTxt = dialog.findViewById(R.id.txtDetail);
                            ImageView ClipImage = dialog.findViewById(R.id.ivClip);

                            String Title = noties.get(position).getTitle();
                            String Detail = noties.get(position).getDetail();
                            String ClipImagePath = noties.get(position).getImagepath();

                            titleTxt.setText(Title);
                            detailTxt.setText(Detail);

                            Util.lodeImageResize(ClipImage, ClipImagePath, 640, 360);

                            dialog.show();

                        } else if (type.equals("REWARD")) {
                            Toast.makeText(getActivity(), "ไม่มีข้อมูล", Toast.LENGTH_SHORT).show();
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                            alertBuilder.setCancelable(false);
                            alertBuilder.setMessage("ไม่มีข้อมูล");
                            alertBuilder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    onResume();
                                }
                            });
                            alertBuilder.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Formats with the shared df pattern, e.g. 9876543 becomes "9,876,543" in a locale that uses
     * commas.
     */
    public static String convertToFormat(int amount) {
        return df.format(amount);
    }

    /**
     * Deletes children before their parent, since File.delete fails on a non-empty directory.
     * Example: dir/a/b.txt removes b.txt, then a, then dir; the first failure stops the walk and
     * returns false, leaving the rest in place.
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
        // For a plain file the loop is skipped and only this delete runs.
        return dir.delete();
    }

    /**
     * Cancels the download stored last in downloadTask when the fragment is destroyed; tasks
     * started earlier are no longer referenced here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.onCancel();
        }
    }


}
