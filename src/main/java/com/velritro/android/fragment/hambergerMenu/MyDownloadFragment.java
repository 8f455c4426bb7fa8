/*
 * Lists the clip folders found under the app's download directory on external storage, one
 * RecyclerView row per directory entry, and fills each row from the SQLite record looked up by
 * that entry's name. onCreateView reads the session values from the "User" preferences, builds the
 * API client and the storage path, then SetAdapter lists the directory and hands the File array to
 * the inner adapter. Row handlers look the record up again at click time to delete the clip and
 * preview folders through deleteDir, send a love through Retrofit, download and play a preview, or
 * open the clip editor. After a change they call removeAt, which re-lists the directory and
 * refreshes the rows. The most recently started preview download is kept in downloadTask so
 * onDestroy can cancel it.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.ResizableImageView;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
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
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyDownloadFragment extends Fragment {
    /**
     * Read once in onCreateView; it decides both how the love icon is drawn at bind time and
     * whether a love click calls the API or shows the login prompt.
     */
    private boolean SESSION;
    private SharedPreferences sp;
    /**
     * Defaults to 0 when the preference is missing; it is sent with the love request and forms the
     * profile image path after a successful love.
     */
    private int UserID = 0;
    private String Username;
    /**
     * Created in onCreateView; the adapter queries it by directory entry name on every bind and
     * again inside each click handler.
     */
    SQLiteHandler db;
    RecyclerView recyclerView;
    /**
     * Stays null if client creation throws either caught exception; the love click handler is its
     * only user.
     */
    private APIInterface apiInterface;
    /**
     * Each preview download started from a row replaces this reference, so onDestroy can reach
     * only the latest task.
     */
    private DownloadTask downloadTask = null;
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    /**
     * Set in onCreateView to a path ending in "/Android/data/<package>/Files" under the external
     * storage root; every clip, preview and listing path is this value plus "/" and a folder name.
     */
    private String mStorageDir = "";
    /**
     * Name of the preferences file that holds the session flag, the user id and the display names.
     */
    private static final String P_NAME = "User";// Share perfer name
    /**
     * Groups digits in threes with the default locale's separator, so 1234567 is shown as
     * 1,234,567 in an English locale.
     */
    DecimalFormat df = new DecimalFormat("###,###,###");
    private TextView textView;
    /**
     * UserSocial is compared with the literal "UserSocial" after a love succeeds to choose between
     * UsernameSocial and Username for the row's name.
     */
    private String UserSocial, UsernameSocial;
    /**
     * Extra key put on the intent that the login prompt sends to HamburgerMenuActivity.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";

    public MyDownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_download, container, false);

        // The handler is tied to the host activity; the return value of getReadableDatabase is not
        // kept.
        db = new SQLiteHandler(getActivity());
        db.getReadableDatabase();

        // Session manager
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);

        // These values are read only here, so a login made elsewhere shows up in this list only
        // after the view is created again.
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");

        // Example: for package p the listing directory becomes <external
        // root>/Android/data/p/Files/VelriTro Downloads.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";

        // If getClient throws, the stack trace is printed and the fragment carries on with
        // apiInterface left null.
        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recyclerView = view.findViewById(R.id.rvMydownload);
        // Vertical, not reversed, so rows appear in the order of the File array.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        // Empty-state label, toggled by SetAdapter and removeAt from the entry count.
        textView = view.findViewById(R.id.textViewNoData);
        // Must run after recyclerView and textView are assigned, because it sets the adapter and
        // the empty-state label.
        SetAdapter();
        return view;
    }

    /**
     * Get list clip from download
     */
    private void SetAdapter() {
        // Every entry directly under the download root, whether a folder or a plain file, becomes
        // one row; names are only logged. If the root does not exist, no adapter is set and the
        // empty-state label is shown.
        String rootPath = mStorageDir + "/" + ROOT_LOCATION;
        File file = new File(rootPath);
        File[] files = file.listFiles();
        if (file.exists()) {
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
            }

            // The adapter keeps this array as its row source until removeAt replaces it with a
            // fresh listing.
            AdapterClipFromDownload adapter = new AdapterClipFromDownload(getActivity(), files);
            recyclerView.setAdapter(adapter);
            // A root with zero entries shows the empty-state label, otherwise it is hidden.
            if (adapter.getItemCount() == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats a count with df's grouping, e.g. 1500 becomes "1,500".
     */
    private String convertToFormat(int n) {
        return df.format(n);
    }

    /**
     * Rows are indexed by position in the File array; the entry name at that index is the key
     * passed to db.getClipAllByDownload, so row content comes from the database while the array
     * only decides how many rows exist and in which order.
     */
    public class AdapterClipFromDownload extends RecyclerView.Adapter<AdapterClipFromDownload.ViewHolder> {
        private Context mContext;
        /**
         * Shared by all rows and overwritten on every bind and by the image click; the delete,
         * preview and download handlers use their own local copies instead.
         */
        private String clipFileName;
        /**
         * Shared record map, replaced on every bind and click; each handler reads it immediately
         * after reassigning it.
         */
        private HashMap<String, String> velritroAll;
        private File[] files;
        /**
         * Same value as the fragment's ROOT_LOCATION, so paths built here and in SetAdapter and
         * removeAt point to the same folder.
         */
        private static final String ROOT_LOCATION = "VelriTro Downloads";
        /**
         * Preview zips are downloaded under this folder name, and deleting a clip also removes the
         * subfolder with the same clip name here.
         */
        public static final String ROOT_LOCATION_Preview = "VelriTro Preview";

        /**
         * The array is stored as given; getItemCount reads its length, so it must not be null.
         */
        public AdapterClipFromDownload(Context context, File[] files) {
            mContext = context;
            this.files = files;
        }

        /**
         * Holds the views of one item_clip2 row, found once per holder so binding does not search
         * the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView clipName, groupName, loveCount, viewCount,
                    loveName, loveDate, allClip;
            ResizableImageView clipImage;
            Button btnAllClip;
            ImageView groupClipIcon, loveImage, imagePlay;
            private Button btnDownload;
            private Button btn_preview, btnPlay;
            private ImageButton image_love;
            private ProgressBar progressBarDownload;
            private Button buttonCancelDownload;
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

        /**
         * Every view type inflates the same item_clip2 layout; the type is only logged.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("viewtype", viewType + "");
            int layout = R.layout.item_clip2;
            View itemOne = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            return new ViewHolder(itemOne);
        }

        /**
         * Fills a row from the database record for files[position], chooses buttons by clip type
         * and folder presence, and attaches click handlers that capture this position and the
         * bind-time values.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // An empty map returns early, leaving the row's views and listeners as they were.
            velritroAll = db.getClipAllByDownload(files[position].getName());
            //Check empty cliplist
            if (velritroAll.isEmpty()) {
                return;
            }
            final String ClipName = velritroAll.get("ClipName");
            // Integer.valueOf throws NumberFormatException if the stored id is not numeric text,
            // and the same holds for the parseInt calls on the counts below.
            final Integer velritroID = Integer.valueOf(velritroAll.get("VelritroID"));
            final Integer loveUserID = Integer.valueOf(velritroAll.get("LoveUserID"));
            String groupname = velritroAll.get("GroupName");
            String clipType = velritroAll.get("ClipType");
            String viewCount = velritroAll.get("ViewCount");
            String loveCount = velritroAll.get("LoveCount");
            String loveName = velritroAll.get("LoveName");
            String loveDate = velritroAll.get("LoveDateText");
            String clipImagePath = velritroAll.get("ClipImagePath");
            String groupIcon = velritroAll.get("GroupIcon");
            String userID = velritroAll.get("LoveUserID");

            holder.clipName.setText(ClipName);
            holder.groupName.setText(groupname);
            // Stored counts are text; "1500" is parsed to 1500 and shown as "1,500".
            holder.loveCount.setText(convertToFormat(Integer.parseInt(loveCount)));
            holder.viewCount.setText(convertToFormat(Integer.parseInt(viewCount)));
            holder.loveName.setText(loveName);
            holder.loveDate.setText(loveDate);
            // Tapping the love count opens HamburgerMenuActivity with current set to 6 and the
            // clip's id, love user id and name.
            holder.loveCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                    intent.putExtra("current", 6);
                    intent.putExtra("ClipID", velritroID);
                    intent.putExtra("LoveUserID", loveUserID);
                    intent.putExtra("ClipName",ClipName);
                    startActivity(intent);
                }
            });
            // The love state comes from the LOVE_CONTENT preferences written by a successful love:
            // the icon is filled and disabled only when the key equal to the id holds that id and
            // the key equal to the group name holds that name, e.g. "42" to 42 and "Pop" to "Pop".
            if (SESSION) {
                SharedPreferences loveContent = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                int love_id = loveContent.getInt(String.valueOf(velritroID), -1);
                // The value read for the position key is discarded and has no effect on the icon.
                loveContent.getInt(String.valueOf(position), -1);
                String lovegroup = loveContent.getString(groupname, "");
                // love_id is compared with the unboxed velritroID; -1, the default for a missing
                // key, leaves the icon unfilled.
                if (love_id == velritroID && lovegroup.equals(groupname)) {
                    holder.image_love.setImageResource(R.drawable.love);
                    holder.image_love.setEnabled(false);
                } else {
                    holder.image_love.setImageResource(R.drawable.unlove);
                    holder.image_love.setEnabled(true);
                }
            } else {
                holder.image_love.setImageResource(R.drawable.unlove);
                holder.image_love.setEnabled(true);
            }
            // The record's ClipFileName names the clip's folder under the download root, which
            // decides the button labels below.
            clipFileName = velritroAll.get("ClipFileName");
            File mediaStorageDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);

            // When the folder exists, type "c" labels btnDownload DELETE and shows the play
            // overlay; any other type labels btnPlay DELETE instead.
            if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
                if (clipType.equals("c")) {
                    holder.btnDownload.setText("DELETE");
                    holder.imagePlay.setVisibility(View.VISIBLE);

                } else {
                    holder.btnPlay.setText("DELETE");
                    holder.btnPlay.setVisibility(View.VISIBLE);
                }

            } else {
                // Removal is posted to the RecyclerView's queue rather than run here, because
                // notifying the adapter while RecyclerView is laying out or binding throws an
                // IllegalStateException.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        removeAt(position);
                    }
                });
                holder.imagePlay.setVisibility(View.GONE);
            }
            // Type "c" shows download and preview and hides play; other types show only play.
            // INVISIBLE keeps the hidden buttons' space in the layout, unlike GONE.
            if(clipType.equals("c")){
                holder.btnDownload.setVisibility(View.VISIBLE);
                holder.btn_preview.setVisibility(View.VISIBLE);
                holder.btnPlay.setVisibility(View.INVISIBLE);
            }else {
                holder.btnPlay.setVisibility(View.VISIBLE);
                holder.btnDownload.setVisibility(View.INVISIBLE);
                holder.btn_preview.setVisibility(View.INVISIBLE);
            }
            // Delete path for non-"c" rows: the record is looked up again from files[position] at
            // click time, and nothing happens if the clip folder is already gone.
            holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    velritroAll = db.getClipAllByDownload(files[position].getName());
                    final String clipFileName = velritroAll.get("ClipFileName");

                    //Check is Diractory Clip
                    File mediaStorageDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);

                    if (mediaStorageDir.exists()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                        // DELETE sits on the negative button and CANCEL on the positive one;
                        // CANCEL has a null listener, so it only dismisses.
                        builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // A false result from deleteDir is only logged; the preview step
                                // and the row refresh still run.
                                if (deleteDir(new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName))) {
                                    Log.d("TAG", "delete zip: Finished");
                                } else {
                                    Log.d("TAG", "delete zip: Error");
                                }
                                // The preview download for the same clip name is removed too, if
                                // present.
                                File directory = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                if (directory.exists()) {
                                    if (deleteDir(directory)) {
                                        Log.d("TAG", "delete zip Preview: Finished");
                                    } else {
                                        Log.d("TAG", "delete zip Preview: Error");
                                    }
                                }
                                // The Handler binds to the looper of the dialog's click thread, so
                                // the cancel and removeAt run after this click callback has
                                // returned.
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.cancel();
                                        removeAt(position);
                                    }
                                });

                            }
                        });
                        builder.setPositiveButton("CANCEL", null);
                        builder.show();
                    }
                }
            });
            // For "c" rows this handler deletes the downloaded clip after confirmation, resetting
            // the label and overlay before the row is refreshed; if the folder is already missing
            // it refreshes the row straight away without a dialog.
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    velritroAll = db.getClipAllByDownload(files[position].getName());
                    final String clipFileName = velritroAll.get("ClipFileName");

                    //Check is Diractory Clip
                    File mediaStorageDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);

                    if (mediaStorageDir.exists()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");
                        builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (deleteDir(new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName))) {
                                    Log.d("TAG", "delete zip: Finished");
                                } else {
                                    Log.d("TAG", "delete zip: Error");
                                }
                                File directory = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                if (directory.exists()) {
                                    if (deleteDir(directory)) {
                                        Log.d("TAG", "delete zip Preview: Finished");
                                    } else {
                                        Log.d("TAG", "delete zip Preview: Error");
                                    }
                                }
                                Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.cancel();
                                        holder.btnDownload.setText("DOWNLOAD");
                                        holder.imagePlay.setVisibility(View.GONE);
                                        removeAt(position);
                                    }
                                });

                            }
                        });
                        builder.setPositiveButton("CANCEL", null);
                        builder.show();

                    } else {

                        removeAt(position);

                    }

                }
            });
            //Love click: send love when logged in, otherwise ask to log in
            holder.image_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SESSION) {

                        // The id is looked up again at click time; the request pairs it with the
                        // session's UserID.
                        velritroAll = db.getClipAllByDownload(files[position].getName());
                        final Integer velritroID = Integer.valueOf(velritroAll.get("VelritroID"));

                        Log.d("TAG", "velritroID : " + velritroID + " position :" + position);
                        Call<List<String>> call = apiInterface.sendLoveClip(velritroID, UserID, "YOUR_API_KEY");
                        // enqueue runs the request off the calling thread, and Retrofit on Android
                        // delivers these callbacks on the main thread, which is why views are
                        // updated directly.
                        call.enqueue(new Callback<List<String>>() {
                            @Override
                            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                                Log.d("TAG", "onResponse: " + response.code());
                                // The fragment may have been detached before the reply arrived;
                                // without an activity there are no preferences or views to update.
                                if (getActivity() == null) return;
                                // Only HTTP 200 counts as success; the response body is not read,
                                // and any other code leaves the row unchanged.
                                if (response.code() == 200) {

                                    // Writes the id-to-id and group-to-group pairs that the
                                    // bind-time check reads, so a rebound row still shows the
                                    // filled, disabled icon.
                                    SharedPreferences loveContent = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = loveContent.edit();
                                    editor.putInt(String.valueOf(velritroID), velritroID);
                                    editor.putInt(String.valueOf(position), position);
                                    editor.putString(groupname, groupname);
                                    editor.putInt("customerID", 0);
                                    // commit writes synchronously, so the values are stored before
                                    // the row is updated.
                                    editor.commit();
                                    Picasso.get().load("http://images.appcdn.example/profile/" + UserID + ".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.loveImage);
                                    if (UserSocial.equals("UserSocial")) {
                                        holder.loveName.setText(UsernameSocial);
                                    } else {
                                        holder.loveName.setText(Username);
                                    }
                                    holder.image_love.setImageResource(R.drawable.love);
                                    // The count comes from the bind-time text and is set without
                                    // convertToFormat, so "1500" becomes "1501".
                                    int count = Integer.parseInt(loveCount);
                                    holder.loveCount.setText(count + 1 + "");
                                    holder.image_love.setEnabled(false);
                                }

                            }

                            @Override
                            public void onFailure(Call<List<String>> call, Throwable t) {
                                // On a network failure the call is cancelled and the row stays as
                                // it was.
                                call.cancel();
                            }
                        });
                    } else {

                        // Without a session, a dialog offers a button that opens
                        // HamburgerMenuActivity with current 0 and the MESSAGE_EXTRA text, or
                        // closes.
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
                }
            });
            // Plays the clip's preview if its folder already exists under the preview root;
            // otherwise downloads the preview zip, unzips it and then plays it.
            holder.btn_preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    velritroAll = db.getClipAllByDownload(files[position].getName());
                    final String clipFileName = velritroAll.get("ClipFileName");
                    File mediaStorageDir = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                    if (mediaStorageDir.exists()) {
                        //Play Videos
                        try {
                            // Fixed layout inside the preview folder:
                            // <clip>/preview/previewclip.mp4.
                            String filePath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
                            // setDataAndType replaces the file path given to the constructor with
                            // a FileProvider content URI under the authority <package>.provider,
                            // and the read-grant flag lets the chosen player open it.
                            intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath)), "video/mp4");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("TAG", "error run intent video: ", e);
                        }
                    } else {

                        // Both buttons stay hidden while downloading; the task receives the
                        // progress bar, cancel button and counter views of this row.
                        holder.btnDownload.setVisibility(View.INVISIBLE);
                        holder.btn_preview.setVisibility(View.INVISIBLE);
                        // The zip shares the clip's folder name, e.g. "abc" is downloaded as
                        // "abc.zip".
                        String downloadFileName = clipFileName + ".zip";
                        Log.d("clipFileName", "instantiateItem: " + downloadFileName);
                        // Assigning the field replaces any earlier task, so onDestroy can cancel
                        // only this latest one.
                        downloadTask = new DownloadTask(getActivity(),
                                holder.btnDownload,
                                holder.btn_preview,
                                ROOT_LOCATION_Preview,
                                downloadFileName,
                                holder.progressBarDownload,
                                holder.buttonCancelDownload,
                                holder.textViewCountDownload,
                                null,
                                null,
                                //Post download
                                new DownloadTask.PostDownload() {
                                    @Override
                                    public void downloadDone(File file, final ProgressDialog mProgressDialog) {
                                        // A null file dismisses the progress dialog and leaves the
                                        // row's buttons hidden.
                                        if (file != null) {
                                            // The zip and the preview folder name are passed to
                                            // Decompress before the delayed UI step runs.
                                            new Decompress(getActivity(), file, ROOT_LOCATION_Preview).unzip();
                                            Handler handler = new Handler();
                                            // After 500 ms the row is restored and the preview is
                                            // played, all on the handler's thread.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressDialog.dismiss();
                                                    // The main clip folder is checked again so the
                                                    // download button gets DELETE or DOWNLOAD to match
                                                    // what is on disk.
                                                    File file = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                                                    if (file.exists() && file.isDirectory()) {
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
                                                        //Play video
                                                        String filePath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip.mp4";
                                                        Log.d("TAG", "run: "+filePath);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
                                                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath)), "video/mp4");
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        Log.e("TAG", "error run intent video: ", e);
                                                    }
                                                }
                                            }, 500);
                                        } else {
                                            mProgressDialog.dismiss();
                                        }
                                    }
                                }, null);
                        // The download URL is the fixed preview base followed directly by the zip
                        // name.
                        downloadTask.execute("https://downloads.appcdn.example/preview" + downloadFileName);
                    }

                }
            });
            //Set view Image
            Util.lodeImage(holder.clipImage, clipImagePath);
            //On click Image => open Clip Works
            holder.clipImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unlike the other handlers, this writes the shared clipFileName field, and it
                    // also reads the clip type at click time.
                    velritroAll = db.getClipAllByDownload(files[position].getName());
                    clipFileName = velritroAll.get("ClipFileName");
                    final File mediaStorageDir = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                    String clipType = velritroAll.get("ClipType");
                    // An existing clip folder opens NewCreateActivity with the bind-time id and
                    // name plus the click-time type and folder name; a missing folder refreshes
                    // the list instead.
                    if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {

                        //Open Clip Works
                        Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                        intent.putExtra("ClipID", velritroID);
                        intent.putExtra("ClipName", ClipName);
                        intent.putExtra("ClipType", clipType);
                        intent.putExtra("ClipFileName", clipFileName);
                        startActivity(intent);

                    } else {

                        removeAt(position);
                    }


                }
            });
            //Set view Group Icon
            Picasso.get().load(groupIcon).placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.groupClipIcon);
            //Set view Profile Icon
            Picasso.get().load("http://images.appcdn.example/profile/" + userID + ".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(holder.loveImage);


        }

        /**
         * The row count is the number of directory entries, including entries that have no
         * database record and bind as unchanged rows.
         */
        @Override
        public int getItemCount() {
            return  files.length;
        }


        /**
         * Re-lists the download root, then notifies the removal and a change range so rows from
         * position on rebind and capture their new indices. Example: with 5 entries and row 2
         * deleted, the new listing has 4, rows from 2 are refreshed, and the empty label stays
         * hidden.
         */
        public void removeAt(int position) {
            String rootPath = mStorageDir + "/" + ROOT_LOCATION;
            files = new File(rootPath).listFiles();
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, files.length);
            if (files.length == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Deletes depth-first: a folder's children are removed recursively before the folder itself,
     * and the first failed child stops the walk with false, leaving the rest in place. A plain
     * file is simply deleted, and a path that does not exist returns false.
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
     * Cancels only the task that downloadTask currently references, through DownloadTask's own
     * onCancel; nothing is done if no preview download was started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.onCancel();
        }
    }

}
