/*
 * Shows a vertical list of clips whose IDs arrive in the fragment arguments, building each row
 * from the local SQLite clip record and letting the user love, preview, download, delete or play a
 * clip. onCreateView reads state once: session values from the "User" preferences, the storage
 * root, the API client and the database handler. The inner adapter shares all of it. Row actions
 * check whether the unpacked clip or preview folder exists under the storage root. If it is
 * missing, they check free space, run a DownloadTask, unzip the result with Decompress, and then
 * update the row or open NewCreateActivity or a video player. Every bind and every preview tap
 * also sends a page-hit report through hitpage, and onDestroy cancels the download last stored in
 * downloadTask.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.annotation.SuppressLint;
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
import com.velritro.android.ClassController.ResizableImageView;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowFromSeeAll extends Fragment {
    RecyclerView recyclerView;
    ArrayList<String> image_path;
    SQLiteHandler db;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Handle to the P_NAME preferences; onCreateView copies the session values out of it once, so
     * rows do not see a later login or logout until the fragment view is recreated.
     */
    private SharedPreferences sp;
    /**
     * Holds only the most recently started download; each new row action replaces it, and
     * onDestroy cancels whatever it points to at that time.
     */
    private DownloadTask downloadTask = null;
    /**
     * Storage root set in onCreateView; every clip and preview folder path in the adapter is this
     * root plus a root folder name plus the clip file name.
     */
    private String mStorageDir = "";
    /**
     * Clip IDs taken from the "Data" argument; the adapter keeps this same list and looks up each
     * row's details in SQLite by ID.
     */
    private ArrayList<Integer> listData;
    private String grouptitle;
    /**
     * Defaults to 0 when no user is stored; it is sent with love requests and forms the second
     * half of each love key.
     */
    private int UserID = 0;
    /**
     * Read once per view; at bind time it decides whether the heart button sends a love request or
     * asks the user to log in.
     */
    private boolean SESSION;
    private APIInterface apiInterface;
    private String Username, UserSocial, UsernameSocial;
    AdapterClipFromSeeall adapterClipFromSeeall;
    /**
     * Groups digits using the default locale's grouping symbol; for example, 1234567 becomes
     * "1,234,567" where the separator is a comma.
     */
    DecimalFormat df = new DecimalFormat("###,###,###");
    private String convertToFormat(int value){
        return df.format(value);
    }

    /**
     * Name of the preferences file holding the session values, read here and again by hitpage.
     */
    private static final String P_NAME = "User";
    /**
     * Extra key the login prompt uses when it sends text to HamburgerMenuActivity.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_from_see_all, container, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        // Session values are read before the adapter is built because onBindViewHolder uses them
        // for every row.
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");

        // App-specific folder on external storage, such as
        // <external>/Android/data/<package>/Files; it is created if missing so later downloads
        // have a parent directory.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";
        File storageDir = new File(mStorageDir);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // On either exception the stack trace is printed and apiInterface stays null; the love
        // request is the only user of this client.
        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recyclerView = view.findViewById(R.id.rvViewAll2);
        // Vertical, non-reversed layout, so rows appear in the order of the ID list.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(llm);
        //Init database
        db = new SQLiteHandler(getActivity());
        sqLiteDatabase = db.getReadableDatabase();

        // Expects "Data" as an Integer list of clip IDs and "Title" as the heading text; without
        // arguments no adapter is set and the list stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            listData = bundle.getIntegerArrayList("Data");
            grouptitle = bundle.getString("Title");
            txtTitle.setText(grouptitle);
            Log.d("TAG", "DATA >> " + grouptitle);
            // The adapter stores the same list reference it receives, so it shares its contents
            // with listData.
            adapterClipFromSeeall = new AdapterClipFromSeeall(getActivity(), listData);
            recyclerView.setAdapter(adapterClipFromSeeall);
        }
        return view;
    }




    /**
     * Adapter over clip IDs; each bind fetches the row's record from SQLite and wires every row
     * button. velritroAll and clipFileName are single adapter-wide slots that every bind and click
     * overwrites, so the handlers read the record from db again at click time instead of relying
     * on them.
     */
    public class AdapterClipFromSeeall extends RecyclerView.Adapter<AdapterClipFromSeeall.ViewHolder> {
        /**
         * Folder names under mStorageDir: previews unpack below the preview root and full clips
         * below the downloads root, each in a subfolder named after ClipFileName.
         */
        public static final String ROOT_LOCATION_Preview = "VelriTro Preview";
        private static final String ROOT_LOCATION = "VelriTro Downloads";
        private Context mContext;
        List<Integer> data;
        ArrayList<String> group_count;
        private HashMap<String, String> velritroAll;
        private String clipFileName;
        public AdapterClipFromSeeall(Context mContext, List<Integer> data){
            this.mContext = mContext;
            this.data = data;
        }

        /**
         * getItemViewType is not overridden, so viewType is always 0; both switch branches inflate
         * item_clip2, and every row uses the same layout.
         */
        @NonNull
        @Override
        public AdapterClipFromSeeall.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            Log.d("viewtype", String.valueOf(viewType));
            switch (viewType){
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip2, parent,false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip2, parent,false);
                    break;

            }
            return new AdapterClipFromSeeall.ViewHolder(view);
        }

        /**
         * Fills one row from its clip record, sets button states and attaches listeners. The
         * listeners capture position and use it at click time to look the record up again through
         * data.get(position).
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Numeric fields such as the IDs and counts are stored as strings in this map and
            // parsed below.
            velritroAll = db.getClipData(data.get(position).toString());

            final String velritroName = velritroAll.get("ClipName");
            // The two IDs are parsed from text and captured as finals for the listeners below.
            final Integer velritroID = Integer.valueOf(velritroAll.get("VelritroID"));
            final Integer loveUserID = Integer.valueOf(velritroAll.get("LoveUserID"));
            String groupName = velritroAll.get("GroupName");
            final String clipType = velritroAll.get("ClipType");
            final String viewCount = velritroAll.get("ViewCount");
            final String loveCount = velritroAll.get("LoveCount");
            final String loveName = velritroAll.get("LoveName");
            final String loveDate = velritroAll.get("LoveDateText");
            final String clipImage = velritroAll.get("ClipImagePath");
            final String groupIcon = velritroAll.get("GroupIcon");
            final String loveUserIdText = velritroAll.get("LoveUserID");

            holder.clipName.setText(JertamHelper.getClipName(getActivity(), groupIcon, velritroName));
            holder.groupName.setText(groupName);
            // Counts are parsed and then grouped; for example, LoveCount "25300" is shown as
            // "25,300".
            holder.loveCount.setText(convertToFormat(Integer.parseInt(loveCount)));
            holder.viewCount.setText(convertToFormat(Integer.parseInt(viewCount)));
            holder.loveName.setText(loveName);
            holder.loveDate.setText(loveDate);

            // Tapping the love count opens HamburgerMenuActivity with current 6 and the clip's ID,
            // name and LoveUserID as extras.
            holder.loveCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                    intent.putExtra("current", 6);
                    intent.putExtra("ClipID", velritroID);
                    intent.putExtra("LoveUserID", loveUserID);
                    intent.putExtra("ClipName", velritroName);
                    startActivity(intent);
                }
            });
            // The love key is the clip ID text followed by the user ID; clip 12 and user 345 give
            // "12345". The same formula is used when a love succeeds.
            String loveKey = String.valueOf(velritroID) + UserID;
            // With a session, a row counts as loved when its LOVE_CONTENT entry (-1 if missing)
            // equals the clip ID. Loved rows get the filled heart with the button disabled. Both
            // branches set image and enabled state because recycled holders keep the previous
            // row's values.
            if (SESSION){
                SharedPreferences spLove_Content = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                int lovedID = spLove_Content.getInt(loveKey, -1);
                if(lovedID == velritroID){
                    holder.image_love.setImageResource(R.drawable.love);
                    holder.image_love.setEnabled(false);
                }else{
                    holder.image_love.setImageResource(R.drawable.unlove);
                    holder.image_love.setEnabled(true);
                }
            } else {
                holder.image_love.setImageResource(R.drawable.unlove);
                holder.image_love.setEnabled(true);
            }

            // Names the unpacked folder under the downloads root; the matching archive name is
            // this plus ".zip".
            clipFileName = velritroAll.get("ClipFileName");
            // check file & directory exists
            File clipDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
            // An existing folder means the full clip was unpacked, so type "c" rows offer DELETE
            // and show the play overlay. Other types keep their button text here, but that button
            // is hidden for them below.
            if (clipDir.exists() && clipDir.isDirectory()) {
                if (clipType.equals("c")) {
                    holder.btnDownload.setText("DELETE");
                    holder.imagePlay.setVisibility(View.VISIBLE);
                }
            } else {
                holder.btnDownload.setText("DOWNLOAD");

                holder.imagePlay.setVisibility(View.GONE);

            }

            // Type "c" rows use DOWNLOAD/DELETE plus PREVIEW; every other type uses the single
            // play button, which downloads on demand and then launches.
            if (clipType.equals("c")) {
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btn_preview.setVisibility(View.VISIBLE);
                holder.btnPlay.setVisibility(View.INVISIBLE);
            } else {
                holder.btnPlay.setVisibility(View.VISIBLE);
                holder.btnDownload.setVisibility(View.INVISIBLE);
                holder.btn_preview.setVisibility(View.INVISIBLE);
            }

                // If the unpacked folder exists, play opens NewCreateActivity with the clip's ID,
                // name, type and folder name. Otherwise it downloads the zip, unzips it and opens
                // the same activity when done.
                holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When JertamHelper.isJertam reports true for this group icon,
                        // JertamHelper.openJertam runs instead of any download or play.
                        if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                            JertamHelper.openJertam(getActivity());
                        } else {
                            // Ensures the storage root exists before DownloadTask writes into it,
                            // in case the folder has been removed since onCreateView.
                            File storageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files");
                            if (!storageDir.exists()) {
                                storageDir.mkdirs();
                            }

                            // The record is read again at click time because the shared
                            // clipFileName may hold another row's name or a ".zip" suffix from an
                            // earlier click.
                            velritroAll = db.getClipData(data.get(position).toString());
                            clipFileName = velritroAll.get("ClipFileName");
                            File clipFolder = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                            if (clipFolder.exists()) {
                                Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                intent.putExtra("ClipID", velritroID);
                                intent.putExtra("ClipName", velritroName);
                                intent.putExtra("ClipType", clipType);
                                intent.putExtra("ClipFileName", clipFileName);
                                startActivity(intent);
                            } else {
                                // Util.checkSizeMemory200MB gates full-clip downloads; when it
                                // fails, Util.alertDialogMemory is shown and nothing is
                                // downloaded.
                                if (Util.checkSizeMemory200MB()) {
                                    // The play button is swapped for the progress bar, cancel
                                    // button and count text while downloading; both outcomes of
                                    // downloadDone swap them back.
                                    holder.btnPlay.setVisibility(View.INVISIBLE);
                                    holder.progressBarDownload.setVisibility(View.VISIBLE);
                                    holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                                    holder.textViewCountDownload.setVisibility(View.VISIBLE);
                                    // The shared field is suffixed here, so "abc" becomes
                                    // "abc.zip", and that name is used both as the saved file name
                                    // and in the request path.
                                    clipFileName = clipFileName + ".zip";
                                    Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                    // DownloadTask gets the play button, no preview button, the
                                    // downloads root and the progress views. downloadDone receives
                                    // the file (or null) with a progress dialog that each branch
                                    // dismisses.
                                    downloadTask = new DownloadTask(getActivity(), holder.btnPlay,
                                            null, ROOT_LOCATION, clipFileName,
                                            holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload, null, null, new DownloadTask.PostDownload() {
                                        @Override
                                        public void downloadDone(File file, ProgressDialog mProgressDialog) {
                                            if (file != null) {
                                                // The archive is unpacked into the downloads root
                                                // before the UI update is posted, so the folder
                                                // exists when NewCreateActivity starts.
                                                Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                decompress.unzip();
                                                // new Handler() binds to the looper of the thread
                                                // calling downloadDone; post runs the view changes
                                                // after the current message finishes.
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialog.dismiss();
                                                        holder.btnPlay.setVisibility(View.VISIBLE);
                                                        holder.btnPlay.setText("PLAY");
                                                        holder.progressBarDownload.setVisibility(View.GONE);
                                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                                        holder.textViewCountDownload.setVisibility(View.GONE);
                                                        // notifyDataSetChanged rebinds every row, so this
                                                        // row recomputes its state from the file system.
                                                        notifyDataSetChanged();
                                                        // ClipFileName is read again because the field still
                                                        // carries the ".zip" suffix, while the activity is
                                                        // given the bare folder name.
                                                        clipFileName = db.getClipData(data.get(position).toString()).get("ClipFileName");
                                                        Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                                        intent.putExtra("ClipID", velritroID);
                                                        intent.putExtra("ClipName", velritroName);
                                                        intent.putExtra("ClipType", clipType);
                                                        intent.putExtra("ClipFileName", clipFileName);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                // A null file counts as failure: the row is
                                                // restored, an "Unzip Error" toast is shown and the
                                                // list is rebound, with no activity started.
                                                mProgressDialog.dismiss();
                                                holder.btnPlay.setVisibility(View.VISIBLE);
                                                holder.btnPlay.setText("PLAY");
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }, null);
                                    // The request URL is the download base followed by the zip
                                    // name.
                                    downloadTask.execute("https://dl.example/" + clipFileName);
                                } else {
                                    // not enough free memory
                                    Util.alertDialogMemory(getActivity()).create().show();
                                }
                            }
                        }

                    }
                });


            // Whether this tap deletes or downloads depends on whether the unpacked folder exists
            // at click time, not on the button's current text.
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                        JertamHelper.openJertam(getActivity());
                    } else {
                        velritroAll = db.getClipData(data.get(position).toString());
                        clipFileName = velritroAll.get("ClipFileName");
                        File file = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                        if (file.exists()) {
                            // Tapping outside does not close this confirmation. DELETE sits in the
                            // negative slot and CANCEL in the positive slot; CANCEL has a null
                            // listener, so it only closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(false);
                            builder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                            builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The name is fetched again inside the dialog callback because
                                    // the shared field may have changed while the dialog was open.
                                    clipFileName = db.getClipData(data.get(position).toString()).get("ClipFileName");
                                    // clip
                                    if (deleteDir(new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName))) {
                                        Log.d("TAG", "delete zip: Finished");
                                    } else {
                                        Log.d("TAG", "delete zip: Error");
                                    }
                                    //preview
                                    File preClip = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                    // The preview folder is removed too when present, so the next
                                    // preview tap downloads it again; deleteDir results are only
                                    // logged.
                                    if (preClip.exists()) {
                                        if (deleteDir(preClip)) {
                                            Log.d("TAG", "delete zip Preview: Finished");
                                        } else {
                                            Log.d("TAG", "delete zip Preview: Error");
                                        }
                                    }

                                    // The UI reset is posted after the deletions, so the rebind
                                    // triggered by it shows DOWNLOAD because the folder is gone.
                                    new Handler().post(new Runnable() {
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
                            builder.setPositiveButton("CANCEL", null);
                            builder.show();
                        } else {
                            // Download branch: both action buttons are hidden and the progress
                            // views shown; DownloadTask receives both buttons together with the
                            // downloads root.
                            if (Util.checkSizeMemory200MB()) {
                                holder.btnDownload.setVisibility(View.INVISIBLE);
                                holder.btn_preview.setVisibility(View.INVISIBLE);
                                holder.progressBarDownload.setVisibility(View.VISIBLE);
                                holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                                holder.textViewCountDownload.setVisibility(View.VISIBLE);
                                // Appends ".zip" to the name read at the start of this click.
                                clipFileName = clipFileName + ".zip";
                                Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                downloadTask = new DownloadTask(getActivity(), holder.btnDownload, holder.btn_preview, ROOT_LOCATION, clipFileName, holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload, null, null, new DownloadTask.PostDownload() {
                                    @Override
                                    public void downloadDone(File file, ProgressDialog mProgressDialog) {
                                        // On success the archive is unpacked and the row switches
                                        // to DELETE with the play overlay; with a null file only
                                        // the buttons and progress views are restored, with no
                                        // message.
                                        if (file != null) {
                                            Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                            decompress.unzip();
                                            new Handler().post(new Runnable() {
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
                                        }
                                    }
                                }, null);
                                downloadTask.execute("https://dl.example/" + clipFileName);
                            } else {
                                // not enough free memory
                                Util.alertDialogMemory(getActivity()).create().show();
                            }
                        }
                    }

                }
            });





            // The heart's behaviour is fixed per bind by SESSION: logged-in rows send a love
            // request, other rows show a login prompt.
            if (SESSION) {
                holder.image_love.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        velritroAll = db.getClipData(data.get(position).toString());
                        // Shadows the bind-time ID with one read from db at click time for this
                        // position.
                        final Integer velritroID = Integer.valueOf(velritroAll.get("VelritroID"));
                        Log.d("TAG", "velritroID : " + velritroID + " position :" + position);
                        // The response body is a list of strings, but only the status code is
                        // used.
                        Call<List<String>> call = apiInterface.sendLoveClip(velritroID, UserID, "YOUR_API_KEY");
                        call.enqueue(new Callback<List<String>>() {

                            @Override
                            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                Log.d("TAG", "onResponse: "+ response.code());
                                // The fragment may be detached by the time the callback runs;
                                // getActivity() is then null and the update is skipped.
                                if (getActivity() == null) return;
                                // Only status 200 records the love; any other code is just logged
                                // and leaves the heart enabled.
                                if (response.code() == 200) {
                                    SharedPreferences spLove_Content = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = spLove_Content.edit();
                                    String loveKey = String.valueOf(velritroID) + UserID;
                                    // Stores the clip ID under the love key, which bind compares
                                    // with the clip ID to show the filled heart. commit writes
                                    // synchronously, so the next bind sees it.
                                    editor.putInt(loveKey, velritroID);
                                    editor.commit();

                                    // Replaces the row's avatar with the current user's profile
                                    // image, resized to 150x150 and center-cropped, with the logo
                                    // as placeholder and error image.
                                    Picasso.get().load("http://image-6.example/profile/" + UserID + ".png")
                                            .placeholder(R.drawable.logo).error(R.drawable.logo).resize(150,150)
                                            .centerCrop().into(holder.loveImage);
                                    holder.loveName.setText(Username);
                                    // The name shown is UsernameSocial when UserSocial equals the
                                    // literal "UserSocial", otherwise Username.
                                    if (UserSocial.equals("UserSocial")) {
                                        holder.loveName.setText(UsernameSocial);
                                    } else {
                                        holder.loveName.setText(Username);
                                    }
                                    holder.image_love.setImageResource(R.drawable.love);
                                    // The new count is the bind-time LoveCount plus one, written
                                    // without convertToFormat; "1234" becomes "1235" with no
                                    // separator.
                                    int intLoveCount = Integer.parseInt(loveCount) + 1;
                                    holder.loveCount.setText(intLoveCount+"");
                                    holder.image_love.setEnabled(false);

                                }
                            }

                            @Override
                            public void onFailure(Call<List<String>> call, Throwable t) {
                                // On network failure the call is cancelled and the row is left
                                // unchanged.
                                call.cancel();
                            }
                        });
                    }
                });
            } else {
                holder.image_love.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a session, the positive button opens HamburgerMenuActivity with
                        // current 0 and text under MESSAGE_EXTRA; the negative button cancels the
                        // dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("กรุณาเข้าสู่ระบบ");
                        builder.setPositiveButton("เข้าสู่ระบบ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                                intent.putExtra("current", 0);
                                intent.putExtra(MESSAGE_EXTRA, "เข้าสู่ระบบ");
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
                });
            }

            // Reports a preview hit on every tap, then plays previewclip.mp4 if the preview folder
            // exists. Otherwise it downloads and unpacks the preview archive first.
            holder.btn_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    velritroAll = db.getClipData(data.get(position).toString());
                    clipFileName = velritroAll.get("ClipFileName");
                    String clipNameText = velritroAll.get("ClipName");
                    // hitpage runs before any check, so a tap that then fails the space check is
                    // still reported.
                    hitpage(getActivity(), clipNameText, "", "", "preview");
                    File directoryFile = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                    if (directoryFile.exists()) {
                        try {
                            // The video path is the storage root, the preview root, ClipFileName,
                            // then preview/previewclip.mp4.
                            String VIDEO_URI = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URI));
                            // FileProvider turns the file into a content URI under
                            // "<package>.provider", replacing the data set in the constructor, and
                            // the read flag lets the player open it. Any exception, such as a path
                            // outside the provider's roots, is logged and no player opens.
                            i.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(VIDEO_URI)), "video/mp4");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(i);
                        }catch (Exception e){
                            Log.e("TAG", "error run intent video: ", e);
                        }
                    } else {
                        // check memory is enough
                        if (Util.checkSizeMemory50MB()) {
                            holder.btnDownload.setVisibility(View.INVISIBLE);
                            holder.btn_preview.setVisibility(View.INVISIBLE);
                            // A local fileName is built here, so the shared clipFileName field
                            // keeps its bare name.
                            String fileName = clipFileName + ".zip";
                            Log.d("clipFileName", "instantiateItem: " + fileName);

                                downloadTask = new DownloadTask(getActivity(), holder.btnDownload, holder.btn_preview, ROOT_LOCATION_Preview, fileName, holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload, null, null, new DownloadTask.PostDownload() {
                                    @Override
                                    public void downloadDone(File file, ProgressDialog mProgressDialog) {
                                        if (file != null) {
                                            // Unpacks into the preview root, which leaves the full
                                            // clip's folder untouched.
                                            Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION_Preview);
                                            decompress.unzip();
                                            // The player launches 500 ms after posting; until then
                                            // the row's buttons stay hidden.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressDialog.dismiss();
                                                    // The DELETE/DOWNLOAD text is recomputed from the
                                                    // full clip folder, since that state is independent
                                                    // of the preview just fetched.
                                                    clipFileName = db.getClipData(data.get(position).toString()).get("ClipFileName");
                                                    File clipDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                                                    if (clipDir.exists() && clipDir.isDirectory()) {
                                                        holder.btnDownload.setText("DELETE");
                                                        holder.imagePlay.setVisibility(View.VISIBLE);
                                                    } else {
                                                        holder.btnDownload.setText("DOWNLOAD");
                                                        holder.imagePlay.setVisibility(View.GONE);
                                                    }

                                                    holder.btnDownload.setVisibility(View.VISIBLE);
                                                    holder.btn_preview.setVisibility(View.VISIBLE);
                                                    holder.progressBarDownload.setVisibility(View.GONE);
                                                    holder.buttonCancelDownload.setVisibility(View.GONE);
                                                    holder.textViewCountDownload.setVisibility(View.GONE);



                                                    try {
                                                        String VIDEO_URI = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                                                        Log.d("TAG", "run: " + VIDEO_URI);
                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URI));
                                                        i.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(VIDEO_URI)), "video/mp4");
                                                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        startActivity(i);
                                                    }catch (Exception e){
                                                        Log.e("TAG", "error run intent video: ", e);
                                                    }
                                                }
                                            }, 500);

                                        } else {
                                            mProgressDialog.dismiss();
                                            holder.btnDownload.setVisibility(View.VISIBLE);
                                            holder.btn_preview.setVisibility(View.VISIBLE);
                                            holder.progressBarDownload.setVisibility(View.GONE);
                                            holder.buttonCancelDownload.setVisibility(View.GONE);
                                            holder.textViewCountDownload.setVisibility(View.GONE);
                                        }
                                    }
                                }, null);
                                // The preview URL is the base plus "preview" plus the zip name;
                                // "abc" requests a path ending in "previewabc.zip".
                                downloadTask.execute("https://dl.example/preview" + fileName);
                        } else {
                            // not enough free memory
                            Util.alertDialogMemory(getActivity()).create().show();
                        }


                    }
                }
            });

            // The thumbnail is resized to 640x360; the placeholder shows while loading and on any
            // load error.
            Picasso.get().load(clipImage).placeholder(R.drawable.cc_placeholder).error(R.drawable.cc_placeholder).resize(640,360).into(holder.clipImage);
            // Tapping the thumbnail plays the clip when its folder exists; otherwise it downloads,
            // asking first for type "c" and starting at once for other types.
            holder.clipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                        JertamHelper.openJertam(getActivity());
                    } else {
                        velritroAll = db.getClipData(data.get(position).toString());
                        clipFileName = velritroAll.get("ClipFileName");
                        File clipDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                        if (clipDir.exists() && clipDir.isDirectory()) {
                            Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                            intent.putExtra("ClipID", velritroID);
                            intent.putExtra("ClipName", velritroName);
                            intent.putExtra("ClipType", clipType);
                            intent.putExtra("ClipFileName", clipFileName);
                            startActivity(intent);
                        } else {
                            // The 200 MB check runs before the dialog, so the dialog appears only
                            // when space was available at tap time.
                            if (Util.checkSizeMemory200MB()) {
                                if (clipType.equals("c")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    // This dialog closes on an outside tap, unlike the delete
                                    // confirmation.
                                    builder.setCancelable(true);
                                    builder.setMessage("คุณต้องการ Download คลิปนี้เพื่อเล่นหรือไม่");
                                    builder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            holder.btnDownload.setVisibility(View.INVISIBLE);
                                            holder.btn_preview.setVisibility(View.INVISIBLE);
                                            holder.progressBarDownload.setVisibility(View.VISIBLE);
                                            holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                                            holder.textViewCountDownload.setVisibility(View.VISIBLE);
                                            // The zip name is built from a fresh db read when
                                            // DOWNLOAD is pressed, because the shared field may
                                            // have changed while the dialog was shown.
                                            clipFileName = db.getClipData(data.get(position).toString()).get("ClipFileName") + ".zip";
                                            Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                            downloadTask = new DownloadTask(getActivity(), holder.btnDownload,
                                                    holder.btn_preview, ROOT_LOCATION, clipFileName,
                                                    holder.progressBarDownload, holder.buttonCancelDownload,
                                                    holder.textViewCountDownload, null, null, new DownloadTask.PostDownload() {
                                                @Override
                                                public void downloadDone(File file, ProgressDialog mProgressDialog) {
                                                    // After this download the row shows DELETE and the
                                                    // play overlay, but no activity starts; the non-"c"
                                                    // branch below opens NewCreateActivity.
                                                    if (file != null) {
                                                        Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                        decompress.unzip();
                                                        new Handler().post(new Runnable() {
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
                                                    }
                                                }
                                            }, null);
                                            downloadTask.execute("https://dl.example/" + clipFileName);
                                        }
                                    });
                                    builder.setPositiveButton("CANCEL", null);
                                    builder.show();
                                } else {
                                    // Non-"c" branch repeats the play-button flow: download,
                                    // unzip, then open NewCreateActivity, or show "Unzip Error" on
                                    // a null file.
                                    holder.btnPlay.setVisibility(View.INVISIBLE);
                                    holder.progressBarDownload.setVisibility(View.VISIBLE);
                                    holder.buttonCancelDownload.setVisibility(View.VISIBLE);
                                    holder.textViewCountDownload.setVisibility(View.VISIBLE);
                                    clipFileName = clipFileName + ".zip";
                                    Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                    downloadTask = new DownloadTask(getActivity(), holder.btnPlay,
                                            null, ROOT_LOCATION, clipFileName,
                                            holder.progressBarDownload, holder.buttonCancelDownload, holder.textViewCountDownload, null, null, new DownloadTask.PostDownload() {
                                        @Override
                                        public void downloadDone(File file, ProgressDialog mProgressDialog) {
                                            if (file != null) {
                                                Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                decompress.unzip();
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialog.dismiss();
                                                        holder.btnPlay.setVisibility(View.VISIBLE);
                                                        holder.btnPlay.setText("PLAY");
                                                        holder.progressBarDownload.setVisibility(View.GONE);
                                                        holder.buttonCancelDownload.setVisibility(View.GONE);
                                                        holder.textViewCountDownload.setVisibility(View.GONE);
                                                        notifyDataSetChanged();
                                                        clipFileName = db.getClipData(data.get(position).toString()).get("ClipFileName");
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
                                                holder.btnPlay.setVisibility(View.VISIBLE);
                                                holder.btnPlay.setText("PLAY");
                                                holder.progressBarDownload.setVisibility(View.GONE);
                                                holder.buttonCancelDownload.setVisibility(View.GONE);
                                                holder.textViewCountDownload.setVisibility(View.GONE);
                                                Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }, null);
                                    downloadTask.execute("https://dl.example/" + clipFileName);
                                }
                            } else {
                                // not enough free memory
                                Util.alertDialogMemory(getActivity()).create().show();
                            }
                        }
                    }
                }
            });
            // The group icon and the avatar are both 150x150 and center-cropped with the logo as
            // fallback; the avatar URL ends in LoveUserID plus ".png".
            Picasso.get().load(groupIcon).placeholder(R.drawable.logo).error(R.drawable.logo).resize(150,150).centerCrop().into(holder.groupClipIcon);
            Picasso.get().load("http://image-6.example/profile/" + loveUserIdText + ".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.loveImage);

            // Reports a view hit with this row's VelritroID on every bind, including rebinds from
            // scrolling and from each notifyDataSetChanged above.
            hitpage(getActivity(), "", velritroAll.get("VelritroID"), "", "set_view");
        }

        /**
         * One row per entry in data, duplicates included.
         */
        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the row's views from item_clip2; the progress bar, cancel button and count text
         * are passed to DownloadTask along with the action buttons.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView clipName;
            TextView groupName;
            TextView loveCount;
            TextView viewCount;
            TextView loveName;
            TextView loveDate;
            ImageView imagePlay;
            private Button btn_preview, btnDownload;

            Button btnAllClip;
            ImageView groupClipIcon;
            ImageView loveImage;
            ResizableImageView clipImage;
            TextView allClip;
            private ImageButton image_love;
            private ProgressBar progressBarDownload;
            private Button buttonCancelDownload, btnPlay;
            private TextView textViewCountDownload;

            public ViewHolder(View view) {
                super(view);

                progressBarDownload = view.findViewById(R.id.progressBarDownload);
                buttonCancelDownload = view.findViewById(R.id.buttonCancelDownload);
                textViewCountDownload = view.findViewById(R.id.textViewCountDownload);
                image_love = view.findViewById(R.id.IBlove);
                btn_preview = view.findViewById(R.id.btnPreview);
                btnDownload = view.findViewById(R.id.btnDownload);


                clipName = view.findViewById(R.id.Clipname);
                groupName = view.findViewById(R.id.GroupName);
                loveCount = view.findViewById(R.id.LoveCount);
                viewCount = view.findViewById(R.id.ViewCount);
                loveName = view.findViewById(R.id.LoveName);
                loveDate = view.findViewById(R.id.LoveDate);

                btnAllClip = view.findViewById(R.id.btnAllClip);
                clipImage = view.findViewById(R.id.ivClip);
                groupClipIcon = view.findViewById(R.id.ivGroupIcon);
                loveImage = view.findViewById(R.id.LoveImage);
                imagePlay = view.findViewById(R.id.imagePlay);
                btnPlay = view.findViewById(R.id.btnPlay);
            }
        }
    }

    /**
     * Deletes a file or folder tree depth-first, returning false at the first failure and leaving
     * the remaining entries. The folder itself goes last because File.delete removes only empty
     * directories; for A holding file f and B/g, g is deleted before B, f in list order, then A.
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
     * Calls onCancel only on the task currently held in downloadTask; tasks replaced earlier are
     * not reached from here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.onCancel();
        }
    }

    /**
     * Sends a page-hit report whose label depends on page. "set_view" reports "view_" plus the ID,
     * and "preview" reports a label ending in the clip name. Any other value shows a "No Case"
     * toast and sends nothing.
     */
    private void hitpage(Context context, String clipNameToHitpage, String velritroID, String TAG, String page) {
        SharedPreferences sp = context.getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        sp.getBoolean("Session", false);
        // Read fresh from preferences at call time rather than taken from the fragment field,
        // defaulting to 0.
        final int UserID = sp.getInt("UserID", 0);
        APIInterface apiInterfaceMobi = null;
        // A new client is built for every report; a CertificateException leaves it null and the
        // check below returns, while an IOException returns at once.
        try {
            apiInterfaceMobi = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (apiInterfaceMobi == null) {
            return;
        }
        Call<ResponseBody> call = null;
        if (page.equals("set_view")) {
            // velritroID "12" gives the label "view_12"; the other string arguments are fixed.
            call = apiInterfaceMobi.hitpage(UserID, "0", "velritro", "android", "view_" + velritroID, "");
        } else if (page.equals("preview")) {
            // Spaces in this label are already percent-encoded as %20, with the clip name appended
            // as given.
            call = apiInterfaceMobi.hitpage(UserID, "0", "velritro", "android", "seen%20preview%20clip%20" + clipNameToHitpage, "");
        } else {
            Toast.makeText(context, "No Case", Toast.LENGTH_SHORT).show();
            return;
        }
        if (call == null) {
            return;
        }
        final String TAG_HITPAGE = "com.velritro.android.hitpage";
        // Results are only logged; neither success nor failure changes any UI or stored state.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG_HITPAGE, "onResponse:" + response.code());
                    Log.d(TAG_HITPAGE, "hitpage : finish_" + page);
                } else {
                    Log.d(TAG_HITPAGE, "Error hitpage : " + page);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                call.cancel();
                Log.e("TAG", "Hit Page onFailure: " + t.getMessage(), t);
            }
        });
    }
}
