/*
 * Shows a home screen of clip groups. The fragment fetches the group list from the API, fills
 * parallel lists of banner and group data on a worker thread, and then hands them to a
 * RecyclerView. The first row of that list is an auto-advancing banner pager, and each other row
 * is a ViewPager of clips. Each clip page reads its details from the local SQLite handler by clip
 * ID and offers download, delete, preview, play and love actions; the download actions check
 * storage under mStorageDir before starting a DownloadTask and unzipping the result. The inner
 * adapters read the fragment's lists, typefaces, API interface and storage path directly, which is
 * why loadContent fills those lists before it attaches the adapter. Page views and previews are
 * reported through hitpage, and onDestroy stops the banner timer and the most recent download.
 */
package com.velritro.android.fragmentbottom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velritro.android.ClassController.CustomScrollView;
import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.HeightWrappingViewPager;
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
import com.velritro.android.ViewpagerBannerAdapter;
import com.facebook.share.widget.ShareDialog;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the session values read from the "User" preferences, the storage root and the per-group
 * lists filled by loadContent. The inner adapters read these fields directly rather than receiving
 * copies, so a change here affects every row and page.
 */
public class CategoryFragment extends StatedFragment {
    private View view;
    private static final String P_NAME = "User";
    /**
     * Extra key sent with the intent that opens the login screen. The field is static but not
     * final, so it holds this value unless it is reassigned.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";
    /**
     * The login flag and user ID are read in onCreateView and read again in onResume. The love
     * button reads SESSION when it is clicked, so a later login is seen without rebuilding pages.
     */
    private boolean SESSION;
    private int UserID;
    private SQLiteDatabase sqLiteDatabase;
    private SharedPreferences sp;
    private FragmentManager supportfragment;
    private ShareDialog shareDialog;
    /**
     * Holds only the most recently started download. Each new download click replaces it, and
     * onDestroy cancels whatever it holds at that point.
     */
    private DownloadTask downloadTask = null;
    private APIInterface apiInterface;
    private SQLiteHandler db;
    /**
     * Root folder for clip files, set in onCreateView. Full clips live under its "VelriTro
     * Downloads" subfolder and previews under "VelriTro Preview", each in a directory named after
     * the clip's ClipFileName.
     */
    private String mStorageDir = "";
    private GetVelriTroContentGroup getVelriTroContentGroup;
    /**
     * group_description, group_title and content_data are parallel lists indexed by content group.
     * They are filled in the same loop, so index i of each list refers to the same group.
     */
    private ArrayList<String> group_description;
    private ArrayList<String> group_title;
    /**
     * Starts empty and is only handed to CustomViewpagerAdapter, which replaces its own reference
     * with db.getclipGroup() whenever a page binds.
     */
    private ArrayList<String> groupcount;
    /**
     * groupName and linkName run parallel with image_path, with one entry per banner group, and
     * all three are given together to the banner adapter.
     */
    private ArrayList<String> groupName;
    private ArrayList<String> linkName;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private String Username;
    private String UserSocial;
    private String UsernameSocial;
    private CustomScrollView myScrollView;
    private RecyclerView recyclerviewClip;
    private CirclePageIndicator mCirclePageIndicator;
    private LinearLayoutManager layoutManager;
    private LinearLayout lnLoading;

    private String TAG = "HomeListVelriTro";

    /**
     * Each entry is one group's list of clip IDs, and a content row's pager shows one page per ID.
     */
    private ArrayList<List<Integer>> content_data;
    private ArrayList<String> image_path;

    GetClipContentAll getClipContentAll;
    AdapterClip adapterClip;

    /**
     * Groups digits in threes. convertToFormat uses it for love and view counts.
     */
    DecimalFormat df = new DecimalFormat("###,###,###");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment returns it and the
        // framework adds it to the container.
        view = inflater.inflate(R.layout.fragment_category, container, false);
        supportfragment = getActivity().getSupportFragmentManager();

        // Session values are read once here. Later, onResume reads only SESSION and UserID again,
        // so Username, UserSocial and UsernameSocial keep the values read at this point.
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");

        // One SQLiteHandler serves every clip page. Pages look up their clip rows through it by
        // ID, and also the list of group names used to count clips per group.
        db = new SQLiteHandler(getActivity());

        // Builds the app folder as <external>/Android/data/<package>/Files and creates it, with
        // any missing parents, so later downloads have a parent directory to write into.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/"
                + getActivity().getPackageName()
                + "/Files";
        File file = new File(mStorageDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The typeface asset names come from string resources. Only the bold face is applied, to
        // the titles and descriptions of the content rows.
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.ThaiSansNeue_Bold));
        typefaceRegular = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.ThaiSansNeue_Regular));

        // If building the client throws either exception, the error is only printed and
        // apiInterface is left unset. loadContent uses this interface to fetch the group list.
        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The lists are recreated each time the view is created, so loadContent appends into empty
        // lists rather than onto entries from an earlier view.
        content_data = new ArrayList<>();
        group_description = new ArrayList<>();
        group_title = new ArrayList<>();
        image_path = new ArrayList<>();
        groupcount = new ArrayList<>();
        groupName = new ArrayList<>();
        linkName = new ArrayList<>();

        recyclerviewClip = view.findViewById(R.id.rvViewpager);
        // Rows stack vertically, and each content row holds its own ViewPager of clip pages.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerviewClip.setLayoutManager(layoutManager);

        myScrollView = view.findViewById(R.id.scroll_fleet);
        // Loading overlay shown while the group request is in flight and hidden in both callbacks.
        lnLoading = view.findViewById(R.id.lnLoading);

        return view;
    }

    /**
     * Loading starts only after the view exists, because the request callbacks write to lnLoading
     * and recyclerviewClip.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadContent();
    }

    /**
     * Fetches the group list and hides the loading overlay whatever the outcome. On HTTP 200 it
     * fills the parallel lists off the main thread, then attaches a new AdapterClip. Retrofit on
     * Android delivers these callbacks on the main thread, so the overlay can be changed directly
     * inside them.
     */
    private void loadContent() {
        lnLoading.setVisibility(View.VISIBLE);
        apiInterface.getclipcontentgroup().enqueue(new Callback<GetVelriTroContentGroup>() {
            @Override
            public void onResponse(Call<GetVelriTroContentGroup> call, final Response<GetVelriTroContentGroup> response) {
                try {
                    // Hidden before the status is checked, so the overlay clears for every
                    // response code.
                    lnLoading.setVisibility(View.GONE);
                    // Only status 200 is handled. Any other status leaves the lists empty and
                    // attaches no adapter, so the screen stays blank.
                    if (response.code() == 200) {
                        Log.d(TAG, "GROUP CLIPCONTENT");
                        getVelriTroContentGroup = response.body();
                        // The copy runs on a worker thread, and the adapter is attached only after
                        // both loops finish. This means getItemCount and binding never see
                        // half-filled lists.
                        new Thread(new Runnable() {
                            public void run() {
                                for (GetVelriTroContentGroup.ContentData contentData : getVelriTroContentGroup.contentData) {
                                    group_description.add(contentData.description);
                                    group_title.add(contentData.title);
                                    content_data.add(contentData.data);
                                }
                                // Banner loop: one image path, name and link are taken per group,
                                // in response order.
                                for (GetVelriTroContentGroup.GroupData groupData : getVelriTroContentGroup.groupData) {
                                    image_path.add(groupData.imagePath);
                                    groupName.add(groupData.groupName);
                                    linkName.add(groupData.linkName);
                                }
                                // The adapter is built on the worker thread. setAdapter must run
                                // on the UI thread, so only that call is posted to the
                                // RecyclerView.
                                adapterClip = new AdapterClip(getActivity());
                                recyclerviewClip.post(() -> recyclerviewClip.setAdapter(adapterClip));

                            }
                        }).start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                call.cancel();
            }

            @Override
            public void onFailure(Call<GetVelriTroContentGroup> call, Throwable t) {
                try {
                    // On failure only the overlay is hidden. No retry is made and the list stays
                    // empty.
                    lnLoading.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                call.cancel();
            }
        });
    }


    /**
     * Row 0 is the banner and rows 1 to n are content groups, so row position p maps to group
     * index p - 1. Example with three groups: getItemCount returns 4, and row 2 binds group index
     * 1.
     */
    public class AdapterClip extends RecyclerView.Adapter<AdapterClip.ViewHolder> {

        private LayoutInflater mInflater;
        private Context mContext;
        private Typeface typeface;

        /**
         * HEADER_VIEW serves both as the header's row position and as its view type, since the
         * header is always row 0.
         */
        private static final int HEADER_VIEW = 0;
        private static final int CONTENT_VIEW = 1;


        public class ViewHolder extends RecyclerView.ViewHolder {
            private HeightWrappingViewPager viewPagerBanner;
            private CirclePageIndicator mCirclePageIndicator;
            private ViewPager viewPager;
            private TextView textDescription;
            private TextView textTitle;
            private ImageView ivSeeAll;

            /**
             * Both row layouts are searched with the same ids, so one holder class serves header
             * and content rows. An id absent from the inflated layout leaves its field null.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                if (getAdapterPosition() == 0) {
                    viewPagerBanner = itemView.findViewById(R.id.view_pager2);
                } else {
                    viewPager = itemView.findViewById(R.id.view_pager2);
                }

                textDescription = itemView.findViewById(R.id.tvDescription);
                textTitle = itemView.findViewById(R.id.tvTitle);
                ivSeeAll = itemView.findViewById(R.id.ivSeeall);
                mCirclePageIndicator = itemView.findViewById(R.id.indicator);
            }

        }


        /**
         * The context is kept for building each row's CustomViewpagerAdapter. The inflater is
         * stored, but onCreateViewHolder inflates from the parent's context instead.
         */
        public AdapterClip(Context mContext) {
            try {
                this.mInflater = LayoutInflater.from(mContext);
                this.mContext = mContext;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public AdapterClip.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Header rows use viewpager_item2 and content rows use viewpager_item. getItemViewType
            // returns only these two constants, so one branch always sets the view.
            View view = null;
            switch (viewType) {
                case HEADER_VIEW:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.viewpager_item2, parent, false);
                    break;
                case CONTENT_VIEW:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.viewpager_item, parent, false);
                    break;
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AdapterClip.ViewHolder holder, int position) {

            // The header row puts the banner adapter, built from the three parallel banner lists,
            // into holder.viewPager and then restarts the auto-advance timer.
            if (position == HEADER_VIEW) {
                ViewpagerBannerAdapter viewpagerAdapter = new ViewpagerBannerAdapter(getActivity(), image_path, groupName, linkName);
                holder.viewPager.setAdapter(viewpagerAdapter);

                if (holder.viewPager.getAdapter() != null) {
                    // Any earlier timer is cancelled first, so rebinding the header never leaves
                    // two timers moving pages. The new timer first fires after 6 seconds and then
                    // every 10 seconds.
                    if (bannerTimer != null) bannerTimer.cancel();
                    bannerTimer = new Timer();
                    bannerTimer.scheduleAtFixedRate(
                            new MytimerTask(holder.viewPager),
                            6000,
                            10000);
                }

            } else {
                // Content rows read group index position - 1 from the parallel lists; for example,
                // row 1 reads index 0.
                final List<Integer> data = content_data.get(position - 1);
                final String groupname = group_title.get(position - 1);
                holder.textDescription.setText(group_description.get(position - 1));
                holder.textTitle.setText(group_title.get(position - 1));
                holder.textDescription.setTypeface(typefaceBold);
                holder.textTitle.setTypeface(typefaceBold);
                holder.textTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                    }
                });

                // Each content row gets a fresh pager adapter over its group's clip IDs. All pages
                // of that pager share that adapter's fields.
                CustomViewpagerAdapter custom = new CustomViewpagerAdapter(mContext, holder.viewPager, data, group_description.get(position - 1));
                holder.viewPager.setAdapter(custom);
                holder.viewPager.setOffscreenPageLimit(0);


                // See-all opens HamburgerMenuActivity with screen code 4, the group's clip IDs and
                // its title. The cast requires the ID list from the response to be an ArrayList.
                holder.ivSeeAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                        intent.putExtra("current", 4);
                        intent.putIntegerArrayListExtra("Data", (ArrayList<Integer>) data);
                        intent.putExtra("Title", groupname);
                        startActivity(intent);
                    }
                });

                // The indicator is set up only when the group has at least one clip, so an empty
                // group leaves it unattached.
                if (holder.viewPager.getAdapter().getCount() > 0) {
                    holder.mCirclePageIndicator.setRadius(10.0f);
                    holder.mCirclePageIndicator.setFillColor(Color.argb(255, 255, 61, 0));
                    holder.mCirclePageIndicator.setPageColor(Color.GRAY);
                    holder.mCirclePageIndicator.setViewPager(holder.viewPager);
                }
            }
        }

        /**
         * One row per content group plus the banner row. With no groups the count is still 1.
         */
        @Override
        public int getItemCount() {
            return content_data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == HEADER_VIEW) {
                return HEADER_VIEW;
            }
            return CONTENT_VIEW;
        }

    }

    /**
     * Reads the login flag and user ID again. Love handlers and pages bound after returning to
     * this screen then use the current session, for example after a login elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        sp = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
    }

    /**
     * Deletes depth-first: each child is removed before its parent. The walk stops at the first
     * child that fails and returns false, with earlier children already gone. A plain file skips
     * the loop and is deleted directly, and a path that does not exist returns false from delete.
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
     * Pages through one group's clips. Each page looks up its clip row in SQLite by ID and
     * connects download, delete, preview, play, love and navigation actions to that page's views.
     * velritroAll and clipFileName are adapter fields shared by every page, so each handler
     * reloads them for its own position before using them.
     */
    public class CustomViewpagerAdapter extends PagerAdapter {
        private ViewPager viewPager;
        private Context ctx;
        private LayoutInflater layoutInflater;
        private HashMap<String, String> velritroAll;
        private List<Integer> data;
        private ArrayList<String> group_count;
        /**
         * Folder names under mStorageDir for unzipped full clips and unzipped previews. Both are
         * passed to DownloadTask and Decompress as the target location.
         */
        private static final String ROOT_LOCATION = "VelriTro Downloads";
        public static final String ROOT_LOCATION_Preview = "VelriTro Preview";
        private String clipFileName;
        private ImageButton image_love;
        private String group_desc;
        private Button allclip;

        public CustomViewpagerAdapter(Context ctx, ViewPager viewPager, final List<Integer> data, String group_desc) {
            this.ctx = ctx;
            // Starts as the fragment's groupcount list and is replaced by db.getclipGroup() when a
            // page binds.
            this.group_count = groupcount;
            this.data = data;
            this.viewPager = viewPager;
            this.group_desc = group_desc;
            //Gets and prepare LayoutInflater
            layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page per clip ID in the group.
            return data.size();

        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a page to its view.
            return v == o;
        }

        /**
         * Builds one clip page. If the clip row is missing, it shows a retry dialog and leaves the
         * page's views unbound; otherwise it binds the row's text, images and buttons. In both
         * cases it then reports a view hit for the clip and adds the page at index 0 of the
         * container.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the view can be added to the container at the end. The
            // container is stored as the view's tag.
            final View view = layoutInflater.inflate(R.layout.item_clip, null);
            view.setTag(container);

            // An empty map from getClipData means the clip ID has no local row. The dialog that
            // follows cannot be dismissed by tapping outside it.
            if (db.getClipData(data.get(position).toString()).isEmpty()) {
                //ไม่สามารถโหลดข้อมูลได้
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setMessage("ไม่สามารถโหลดข้อมูลได้");

                builder.setNegativeButton("ลองใหม่", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Retry calls the fragment's onResume, which reads the session values
                        // again.
                        onResume();
                    }
                });

                builder.show();

            } else {
                // group_count holds one group name per clip. Collections.frequency on it later
                // counts the clips in this page's group.
                group_count = db.getclipGroup();

                velritroAll = db.getClipData(data.get(position).toString());
                // Integer.valueOf throws NumberFormatException if the stored VelritroID is not a
                // decimal number.
                final Integer velritroID = Integer.valueOf(velritroAll.get("VelritroID"));
                final String velritroName = velritroAll.get("ClipName");
                final String clipType = velritroAll.get("ClipType");
                final String groupname = velritroAll.get("GroupName");
                String viewcount = velritroAll.get("ViewCount");
                String loveCount = velritroAll.get("LoveCount");
                String lovename = velritroAll.get("LoveName");
                String lovedate = velritroAll.get("LoveDateText");
                String clipimagepath = velritroAll.get("ClipImagePath");
                final String groupIcon = velritroAll.get("GroupIcon");
                String loveUserID = velritroAll.get("LoveUserID");

                TextView tvName = view.findViewById(R.id.Clipname);
                TextView tvGroup = view.findViewById(R.id.GroupName);
                TextView tvLoveCount = view.findViewById(R.id.LoveCount);
                TextView tvClipViewCount = view.findViewById(R.id.ViewCount);
                TextView tvLoveName = view.findViewById(R.id.LoveName);
                TextView tvLoveDate = view.findViewById(R.id.LoveDate);
                TextView tvAllClip = view.findViewById(R.id.textAllClip);
                Button btnAllClip = view.findViewById(R.id.btnAllClip);
                ImageButton image_love = view.findViewById(R.id.IBlove);
                final Button btn_preview = view.findViewById(R.id.btnPreview);
                final ImageView imagePlay = view.findViewById(R.id.imagePlay);
                final ProgressBar progressBar = view.findViewById(R.id.progressBarDownload);
                final Button buttonCancel = view.findViewById(R.id.buttonCancelDownload);
                final TextView textViewCount = view.findViewById(R.id.textViewCountDownload);
                final ResizableImageView imageView_clip = view.findViewById(R.id.ivClip);
                ImageView group_img = view.findViewById(R.id.ivGroupIcon);
                final RoundedImageView loveImg = view.findViewById(R.id.LoveImage);
                final Button buttonDownload = view.findViewById(R.id.btnDownload);
                final Button buttonPlay = view.findViewById(R.id.btnPlay);

                clipFileName = velritroAll.get("ClipFileName");
                // A directory at <downloads folder>/<ClipFileName> is what Decompress leaves after
                // a full download, so its presence means the clip is stored locally.
                File file = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);


                Picasso.get().load(clipimagepath).placeholder(R.drawable.cc_placeholder).error(R.drawable.cc_placeholder).into(imageView_clip);

                // For type "c", an existing directory turns the button into DELETE and shows the
                // play mark. Without the directory the button reads DOWNLOAD and the mark is
                // hidden for every type. Other types with a stored directory keep whatever the
                // inflated views already show.
                if (file.exists() && file.isDirectory()) {
                    if (clipType.equals("c")) {
                        buttonDownload.setText("DELETE");
                        imagePlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttonDownload.setText("DOWNLOAD");
                    imagePlay.setVisibility(View.GONE);
                }

                // Type "c" clips get the download and preview buttons. Every other type gets only
                // the play button, which downloads on demand and then opens the clip.
                if (clipType.equals("c")) {
                    buttonDownload.setVisibility(View.VISIBLE);
                    btn_preview.setVisibility(View.VISIBLE);
                    buttonPlay.setVisibility(View.INVISIBLE);
                } else {
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonDownload.setVisibility(View.INVISIBLE);
                    btn_preview.setVisibility(View.INVISIBLE);
                }

                // Play opens NewCreateActivity straight away when the clip folder exists.
                // Otherwise, after the 200 MB free-space check passes, it hides the button, shows
                // the progress views, downloads the zip, unzips it under the downloads folder and
                // then opens the clip.
                buttonPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                            JertamHelper.openJertam(getActivity());
                        } else {
                            // Recreates the app's Files folder if it was removed after the view
                            // was built, before any download writes under it.
                            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                                    + getActivity().getPackageName()
                                    + "/Files");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            velritroAll = db.getClipData(data.get(position).toString());
                            clipFileName = velritroAll.get("ClipFileName");
                            File file2 = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                            if (file2.exists()) {
                                Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                intent.putExtra("ClipID", velritroID);
                                intent.putExtra("ClipName", velritroName);
                                intent.putExtra("ClipType", clipType);
                                intent.putExtra("ClipFileName", clipFileName);
                                startActivity(intent);
                            } else {
                                if (!Util.checkSizeMemory200MB()) {
                                    Util.alertDialogMemory(getActivity()).show();
                                } else {
                                    buttonPlay.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    buttonCancel.setVisibility(View.VISIBLE);
                                    textViewCount.setVisibility(View.VISIBLE);


                                    Log.d("clipFileName", "instantiateItem: " + clipFileName);
                                    // This DownloadTask gets the bare ClipFileName while the URL
                                    // adds .zip. It also receives the page's play button, progress
                                    // bar, cancel button and counter, plus the fragment's scroll
                                    // view and this pager.
                                    downloadTask = new DownloadTask(getActivity(), buttonPlay, null, ROOT_LOCATION, clipFileName, progressBar, buttonCancel, textViewCount, myScrollView, viewPager, new DownloadTask.PostDownload() {
                                        @Override
                                        public void downloadDone(final File file, final ProgressDialog mProgressDialog) {
                                            // A null file from DownloadTask marks a failed
                                            // download. The play button and progress views are
                                            // restored and an "Unzip Error" toast is shown.
                                            if (file != null) {
                                                Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                decompress.unzip();
                                                // Unzipping runs inside downloadDone. The view
                                                // updates and the activity launch are posted through
                                                // a Handler bound to the calling thread's looper.
                                                Handler mainHandler = new Handler();
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialog.dismiss();
                                                        new onTouch().setPagingEnabled(false);
                                                        buttonPlay.setVisibility(View.VISIBLE);
                                                        buttonPlay.setText("PLAY");
                                                        progressBar.setVisibility(View.GONE);
                                                        buttonCancel.setVisibility(View.GONE);
                                                        textViewCount.setVisibility(View.GONE);
                                                        notifyDataSetChanged();

                                                        // clipFileName is read back from the page's row, so
                                                        // the extra carries the folder name rather than a
                                                        // zip name.
                                                        clipFileName = velritroAll.get("ClipFileName");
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
                                                buttonPlay.setVisibility(View.VISIBLE);
                                                buttonPlay.setText("PLAY");
                                                progressBar.setVisibility(View.GONE);
                                                buttonCancel.setVisibility(View.GONE);
                                                textViewCount.setVisibility(View.GONE);
                                                Toast.makeText(ctx, "Unzip Error", Toast.LENGTH_SHORT).show();
                                                notifyDataSetChanged();
                                            }
                                        }
                                    }, null);
                                    downloadTask.execute("https://dl.media.example/" + clipFileName + ".zip");
                                }
                            }
                        }
                    }
                });

                // Acts as DELETE when the clip folder exists and as DOWNLOAD otherwise. The button
                // text set during binding comes from the same folder check.
                buttonDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                            JertamHelper.openJertam(getActivity());
                        } else {
                            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                                    + getActivity().getPackageName()
                                    + "/Files");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            velritroAll = db.getClipData(data.get(position).toString());
                            clipFileName = velritroAll.get("ClipFileName");

                            File file2 = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                            // Deleting needs confirmation, and the dialog cannot be dismissed by
                            // tapping outside it; CANCEL just closes it.
                            if (file2.exists()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setMessage("คุณต้องการที่จะลบข้อมูลคลิปจริงหรือ?");

                                builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        // Removes the full clip folder and then the preview folder
                                        // if one exists. Failures are only logged, and the page is
                                        // reset to DOWNLOAD in either case.
                                        if (deleteDir(new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName))) {
                                            Log.d("TAG", "delete zip: Finished");
                                        } else {
                                            Log.d("TAG", "delete zip: Error");
                                        }

                                        File previewDir = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);
                                        if (previewDir.exists()) {
                                            if (deleteDir(previewDir)) {
                                                Log.d("TAG", "delete zip Preview: Finished");
                                            } else {
                                                Log.d("TAG", "delete zip Preview: Error");
                                            }
                                        }

                                        Handler mainHandler = new Handler();
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After both folders are handled, the dialog is
                                                // closed and the page refreshed through the Handler,
                                                // hiding the play mark.
                                                dialog.cancel();
                                                notifyDataSetChanged();
                                                buttonDownload.setText("DOWNLOAD");
                                                imagePlay.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });

                                builder.setPositiveButton("CANCEL", null);

                                builder.show();
                            } else {
                                if (!Util.checkSizeMemory200MB()) {
                                    Util.alertDialogMemory(getActivity()).show();
                                } else {
                                    buttonDownload.setVisibility(View.INVISIBLE);
                                    btn_preview.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    buttonCancel.setVisibility(View.VISIBLE);
                                    textViewCount.setVisibility(View.VISIBLE);

                                    // clipFileName now holds the zip name; for example, "abc"
                                    // becomes "abc.zip". It serves as both the DownloadTask file
                                    // name and the URL suffix, and every handler reloads the field
                                    // from the row before its next use.
                                    clipFileName = clipFileName + ".zip";

                                    Log.d("clipFileName", "instantiateItem: " + clipFileName);
                                    downloadTask = new DownloadTask(getActivity(), buttonDownload, btn_preview, ROOT_LOCATION, clipFileName, progressBar, buttonCancel, textViewCount, myScrollView, viewPager, new DownloadTask.PostDownload() {
                                        @Override
                                        public void downloadDone(final File file, final ProgressDialog mProgressDialog) {
                                            // On success the unzipped clip turns the button into
                                            // DELETE with the play mark shown. On failure the
                                            // buttons return and an "Unzip Error" toast appears.
                                            if (file != null) {
                                                Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                decompress.unzip();
                                                Handler mainHandler = new Handler();
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialog.dismiss();
                                                        new onTouch().setPagingEnabled(false);
                                                        buttonDownload.setVisibility(View.VISIBLE);
                                                        btn_preview.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                        buttonCancel.setVisibility(View.GONE);
                                                        textViewCount.setVisibility(View.GONE);
                                                        notifyDataSetChanged();

                                                        buttonDownload.setText("DELETE");
                                                        imagePlay.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            } else {
                                                mProgressDialog.dismiss();
                                                buttonDownload.setVisibility(View.VISIBLE);
                                                btn_preview.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                                buttonCancel.setVisibility(View.GONE);
                                                textViewCount.setVisibility(View.GONE);
                                                Toast.makeText(ctx, "Unzip Error", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, null);
                                    downloadTask.execute("https://dl.media.example/" + clipFileName);
                                }
                            }
                        }
                    }
                });

                // Love state is kept per user in the "LOVE_CONTENT" preferences. The key is the
                // clip ID followed by the user ID, and the value is the clip ID; for example, clip
                // 12 and user 345 give key "12345" holding 12. A match shows the filled icon and
                // disables the button so it cannot be tapped again.
                if (SESSION) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("LOVE_CONTENT", Context.MODE_PRIVATE);
                    // -1 is the default returned when no entry is stored.
                    int lovedClipID = preferences.getInt(velritroID + "" + UserID, -1);
                    if (lovedClipID == velritroID) {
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

                image_love.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logged-in users send the love request. Users who are not logged in get a
                        // dialog offering to open the login screen.
                        if (SESSION) {
                            // ClipID is reread from this page's row, since velritroAll may hold
                            // another page's row at click time.
                            velritroAll = db.getClipData(data.get(position).toString());
                            Integer ClipID = Integer.valueOf(velritroAll.get("VelritroID"));
                            Log.d("TAG", "velritroID : " + ClipID + " position :" + position);

                            apiInterface.sendLoveClip(ClipID, UserID, "YOUR_API_KEY").enqueue(new Callback<List<String>>() {
                                @Override
                                public void onResponse(Call<List<String>> call, final Response<List<String>> response) {
                                    Log.d("TAG", "onResponse: " + response.code());
                                    // On 200 the love is stored under the same key format the
                                    // binding checks, and the user's own name and avatar replace
                                    // the last-lover line. The count is raised by one from the
                                    // value bound earlier; for example, "41" is shown as 42,
                                    // without thousands grouping.
                                    if (response.code() == 200) {
                                        SharedPreferences preferences = getActivity().getSharedPreferences("LOVE_CONTENT",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putInt(String.valueOf(ClipID) + UserID, ClipID);
                                        editor.commit();
                                        Picasso.get().load("http://img.media.example/profile/" + UserID + ".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(loveImg);
                                        // UserSocial equal to the literal "UserSocial" selects
                                        // UsernameSocial as the display name, and any other value
                                        // selects Username.
                                        if (UserSocial.equals("UserSocial")) {
                                            tvLoveName.setText(UsernameSocial);
                                        } else {
                                            tvLoveName.setText(Username);
                                        }

                                        image_love.setImageResource(R.drawable.love);

                                        int newLoveCount = Integer.parseInt(loveCount) + 1;
                                        tvLoveCount.setText(newLoveCount + "");
                                        image_love.setEnabled(false);
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<String>> call, Throwable t) {
                                    call.cancel();
                                }
                            });
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("กรุณาเข้าสู่ระบบ");
                            // Opens HamburgerMenuActivity at screen code 0 with MESSAGE_EXTRA set,
                            // as the way in to logging in.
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

                // Tapping the love count opens screen code 6 with this clip's ID and name.
                tvLoveCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                        intent.putExtra("current", 6);
                        intent.putExtra("ClipID", velritroID);
                        intent.putExtra("ClipName", velritroName);
                        startActivity(intent);
                    }
                });

                // Preview reports a preview hit on every tap. It then plays previewclip.mp4 from
                // the preview folder if that folder exists. Otherwise, after the 50 MB free-space
                // check passes, it downloads the preview zip into the preview folder, unzips it
                // and plays it.
                final View.OnClickListener previewClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        velritroAll = db.getClipData(data.get(position).toString());
                        clipFileName = velritroAll.get("ClipFileName");
                        String clipID = velritroAll.get("VelritroID");
                        String clipName = velritroAll.get("ClipName");
                        File file = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName);

                        hitpage(getActivity() , clipName, "" ,"" ,"preview");

                        if (file.exists()) {
                            try {
                                String videoPath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip" + ".mp4";
                                // The file is shared through FileProvider with authority
                                // <package>.provider and a read grant, so the video player
                                // receives a content URI rather than a file path.
                                Uri videoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath));
                                Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                                intent.setDataAndType(videoUri, "video/mp4");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("TAG", "error run intent video: ", e);
                            }
                        } else {
                            if (!Util.checkSizeMemory50MB()) {
                                Util.alertDialogMemory(getActivity()).show();
                            } else {
                                buttonDownload.setVisibility(View.INVISIBLE);
                                btn_preview.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                buttonCancel.setVisibility(View.VISIBLE);
                                textViewCount.setVisibility(View.VISIBLE);

                                // A local zip name leaves the clipFileName field as the folder
                                // name, which the delayed runnable needs to build the video path.
                                final String zipName = clipFileName + ".zip";

                                Log.d("clipFileName", "instantiateItem: " + zipName);
                                downloadTask = new DownloadTask(getActivity(), buttonDownload, btn_preview, ROOT_LOCATION_Preview, zipName, progressBar, buttonCancel, textViewCount, myScrollView, viewPager, new DownloadTask.PostDownload() {
                                    @Override
                                    public void downloadDone(final File file, final ProgressDialog mProgressDialog) {
                                        if (file != null) {
                                            Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION_Preview);
                                            decompress.unzip();

                                            Handler handler = new Handler();
                                            // Playback waits 500 ms after unzipping. The download
                                            // button text is recalculated from the full-clip
                                            // folder, because fetching a preview does not change
                                            // whether the full clip is stored.
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    mProgressDialog.dismiss();

                                                    File file = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                                                    if (file.exists() && file.isDirectory()) {
                                                        buttonDownload.setText("DELETE");
                                                        imagePlay.setVisibility(View.VISIBLE);
                                                    } else {
                                                        buttonDownload.setText("DOWNLOAD");
                                                        imagePlay.setVisibility(View.GONE);
                                                    }

                                                    buttonDownload.setVisibility(View.VISIBLE);
                                                    btn_preview.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    buttonCancel.setVisibility(View.GONE);
                                                    textViewCount.setVisibility(View.GONE);

                                                    try {
                                                        String videoPath = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + clipFileName + "/preview/previewclip" + ".mp4";
                                                        Log.d("TAG", "run: " + videoPath);
                                                        Uri videoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(videoPath));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                                                        intent.setDataAndType(videoUri, "video/mp4");
                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        startActivity(intent);
                                                    } catch (Exception e) {
                                                        Log.e("TAG", "error run intent video: ", e);
                                                    }
                                                }
                                            }, 500);

                                        } else {
                                            // A failed preview download restores the buttons and
                                            // shows a "Download Error" toast; nothing is played.
                                            mProgressDialog.dismiss();
                                            buttonDownload.setVisibility(View.VISIBLE);
                                            btn_preview.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            buttonCancel.setVisibility(View.GONE);
                                            textViewCount.setVisibility(View.GONE);
                                            Toast.makeText(ctx, "Download Error", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, null);
                                downloadTask.execute("https://dl.media.example/preview" + zipName);
                            }
                        }
                    }
                };

                btn_preview.setOnClickListener(previewClickListener);

                // The shown name comes from JertamHelper.getClipName, given the group icon and the
                // clip name.
                tvName.setText(JertamHelper.getClipName(getActivity(), groupIcon, velritroName));
                tvGroup.setText(groupname);
                // Counts are parsed from stored strings and formatted with grouping; for example,
                // 1234567 becomes 1,234,567 where the locale uses commas. A non-numeric stored
                // value throws NumberFormatException here.
                tvLoveCount.setText(convertToFormat(Integer.parseInt(loveCount)));
                tvClipViewCount.setText(convertToFormat(Integer.parseInt(viewcount)));
                tvLoveName.setText(lovename);
                tvLoveDate.setText(lovedate);
                // The more-clips text and button listener are set only when the group has more
                // than one clip; for example, group_count [A, B, A, A] with group A gives 3.
                // Otherwise the button gets no listener and the text stays as inflated.
                if (Collections.frequency(group_count, groupname) > 1) {

                    tvAllClip.setText("(ดูเพิ่มเติมทั้งหมด " + Collections.frequency(group_count, groupname) + " คลิป)");

                    btnAllClip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens screen code 5 filtered to this page's group name.
                            Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                            intent.putExtra("current", 5);
                            intent.putExtra("Group", groupname);
                            startActivity(intent);
                        }
                    });
                }

                // Tapping the clip image opens the clip when its folder exists. Otherwise, after
                // the 200 MB check passes, type "c" asks for confirmation before downloading,
                // while other types download at once and open the clip after unzipping. When
                // JertamHelper.isJertam accepts the group icon, the tap goes to
                // JertamHelper.openJertam instead.
                imageView_clip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (JertamHelper.isJertam(getActivity(), groupIcon)) {
                            JertamHelper.openJertam(getActivity());
                        } else {
                            velritroAll = db.getClipData(data.get(position).toString());
                            clipFileName = velritroAll.get("ClipFileName");

                            File file2 = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName);
                            if (file2.exists() && file2.isDirectory()) {
                                velritroAll = db.getClipData(data.get(position).toString());
                                clipFileName = velritroAll.get("ClipFileName");

                                Intent intent = new Intent(getActivity(), NewCreateActivity.class);
                                intent.putExtra("ClipID", velritroID);
                                intent.putExtra("ClipName", velritroName);
                                intent.putExtra("ClipType", clipType);
                                intent.putExtra("ClipFileName", clipFileName);
                                startActivity(intent);
                            } else {
                                if (!Util.checkSizeMemory200MB()) {
                                    Util.alertDialogMemory(getActivity()).show();
                                } else {
                                    if (clipType.equals("c")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setCancelable(true);
                                        builder.setMessage("คุณต้องการ Download คลิปนี้เพื่อเล่นหรือไม่");

                                        builder.setNegativeButton("DOWNLOAD", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                buttonDownload.setVisibility(View.INVISIBLE);
                                                btn_preview.setVisibility(View.INVISIBLE);
                                                progressBar.setVisibility(View.VISIBLE);
                                                buttonCancel.setVisibility(View.VISIBLE);
                                                textViewCount.setVisibility(View.VISIBLE);

                                                // As with the download button, the field gains the
                                                // .zip suffix for the task and URL, and is reloaded
                                                // from the row on the next click.
                                                clipFileName = clipFileName + ".zip";
                                                Log.d("clipFileName", "instantiateItem: " + clipFileName);

                                                downloadTask = new DownloadTask(getActivity(), buttonDownload, btn_preview, ROOT_LOCATION, clipFileName, progressBar, buttonCancel, textViewCount, myScrollView, viewPager, new DownloadTask.PostDownload() {
                                                    @Override
                                                    public void downloadDone(final File file, final ProgressDialog mProgressDialog) {
                                                        if (file != null) {
                                                            Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                            decompress.unzip();
                                                            Handler mainHandler = new Handler();
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mProgressDialog.dismiss();
                                                                    buttonDownload.setVisibility(View.VISIBLE);
                                                                    btn_preview.setVisibility(View.VISIBLE);
                                                                    progressBar.setVisibility(View.GONE);
                                                                    buttonCancel.setVisibility(View.GONE);
                                                                    textViewCount.setVisibility(View.GONE);
                                                                    notifyDataSetChanged();

                                                                    buttonDownload.setText("DELETE");
                                                                    imagePlay.setVisibility(View.VISIBLE);
                                                                }
                                                            });
                                                        } else {
                                                            mProgressDialog.dismiss();
                                                            buttonDownload.setVisibility(View.VISIBLE);
                                                            btn_preview.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                            buttonCancel.setVisibility(View.GONE);
                                                            textViewCount.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }, null);
                                                downloadTask.execute("https://dl.media.example/" + clipFileName);
                                            }
                                        });

                                        builder.setPositiveButton("CANCEL", null);
                                        builder.show();
                                    } else {
                                        buttonPlay.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.VISIBLE);
                                        buttonCancel.setVisibility(View.VISIBLE);
                                        textViewCount.setVisibility(View.VISIBLE);
                                        // This branch downloads the zip name; the success handler
                                        // then reads ClipFileName from velritroAll again, so
                                        // NewCreateActivity gets the folder name.
                                        clipFileName = clipFileName + ".zip";
                                        Log.d("clipFileName", "instantiateItem: " + clipFileName);
                                        downloadTask = new DownloadTask(getActivity(), buttonPlay, null, ROOT_LOCATION, clipFileName, progressBar, buttonCancel, textViewCount, myScrollView, viewPager, new DownloadTask.PostDownload() {
                                            @Override
                                            public void downloadDone(final File file, final ProgressDialog mProgressDialog) {
                                                if (file != null) {
                                                    Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION);
                                                    decompress.unzip();
                                                    Handler mainHandler = new Handler();
                                                    mainHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mProgressDialog.dismiss();
                                                            new onTouch().setPagingEnabled(false);
                                                            buttonPlay.setVisibility(View.VISIBLE);
                                                            buttonPlay.setText("PLAY");
                                                            progressBar.setVisibility(View.GONE);
                                                            buttonCancel.setVisibility(View.GONE);
                                                            textViewCount.setVisibility(View.GONE);
                                                            notifyDataSetChanged();

                                                            clipFileName = velritroAll.get("ClipFileName");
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
                                                    buttonPlay.setVisibility(View.VISIBLE);
                                                    buttonPlay.setText("PLAY");
                                                    progressBar.setVisibility(View.GONE);
                                                    buttonCancel.setVisibility(View.GONE);
                                                    textViewCount.setVisibility(View.GONE);
                                                    Toast.makeText(ctx, "Unzip Error", Toast.LENGTH_SHORT).show();
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        }, null);
                                        downloadTask.execute("https://dl.media.example/" + clipFileName);
                                    }
                                }
                            }
                        }
                    }
                });

                // The group icon and the last lover's avatar load through Picasso, resized to 150
                // px square and center-cropped, with the logo as placeholder and error image.
                Picasso.get().load(groupIcon).placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(group_img);
                Picasso.get().load("http://img.media.example/profile/" + loveUserID + ".png").placeholder(R.drawable.logo).error(R.drawable.logo).resize(150, 150).centerCrop().into(loveImg);

            }
            // A view hit is reported for each page instantiated, whichever branch ran above, using
            // the ID from a fresh lookup.
            velritroAll = db.getClipData(data.get(position).toString());
            String clipID = velritroAll.get("VelritroID");
            hitpage(getActivity() ,"", clipID, "" ,"set_view");
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of item_clip to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }


    }

    /**
     * Holds a paging flag and a touch listener that returns that flag. An OnTouchListener that
     * returns true consumes the event, so a view using this listener would ignore touches while
     * the flag is true.
     */
    private class onTouch {
        private boolean enabled;
        public View.OnTouchListener onTouchViewPager = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return getPagingEnabled();
            }
        };

        public void setPagingEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getPagingEnabled() {
            return this.enabled;
        }
    }


    // Advances the banner pager one page per tick and jumps back to the start at the end.
    public class MytimerTask extends TimerTask {

        private ViewPager viewpager;

        public MytimerTask(ViewPager viewPager) {
            this.viewpager = viewPager;
        }

        /**
         * Runs on the Timer's background thread, so the page change is posted to the UI thread.
         * Nothing happens once getActivity() returns null after the fragment detaches.
         */
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (viewpager.getAdapter() != null) {
                            // round counts steps since the last wrap. While round is not above the
                            // current page, the pager moves forward. A request for a page past the
                            // end leaves the pager on the last page, so round overtakes it and the
                            // next tick returns to page 0 with round set to -1. Example with three
                            // pages from round 0: pages 1, 2, then stay on 2, then 0.
                            if (round <= viewpager.getCurrentItem()) {
                                viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                                round++;
                            } else if (round > viewpager.getCurrentItem()) {
                                round = -1;
                                viewpager.setCurrentItem(0);
                            }
                        }
                    }
                });
            }
        }

    }
    /**
     * Shared by every MytimerTask. It starts at 0 and is not reset when the header is rebound.
     */
    private int round;
    /**
     * Only one banner timer is kept: binding the header cancels the old one, and onDestroy cancels
     * the last.
     */
    private Timer bannerTimer;

    // Reports a clip view or preview event to the statistics API.
    private void hitpage(Context context, String clipName, String clipID ,String fileName ,String event){
        SharedPreferences sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        boolean session = sharedPreferences.getBoolean("Session", false);
        int  userID = sharedPreferences.getInt("UserID", 0);
        APIInterface apiInterface = null;
        // A CertificateException leaves apiInterface null, so the null check below returns. An
        // IOException returns at once. No hit is sent in either case.
        try {
            apiInterface = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if(apiInterface == null){
            return;
        }

        Call<ResponseBody> call;

        String platformID = "0";
        String ctrl = "velritro";
        String plf = "android";

        if(event.equals("set_view")){
            String type = "view_"+clipID;
            call = apiInterface.hitpage(userID, platformID, ctrl, plf, type, "");
        }else if(event.equals("preview")){
            // Spaces are already written as %20, and the clip name is appended as given; for
            // example, clip name Intro gives seen%20preview%20clip%20Intro.
            String ev = "seen%20preview%20clip%20"+clipName;
            call = apiInterface.hitpage(userID, platformID, ctrl, plf, ev, "");
        }
        else // error
        {
            Toast.makeText(context, "No Case" ,Toast.LENGTH_SHORT).show();
            return;
        }

        if(call == null){
            return;
        }
        // The result is only logged. A failure is not retried and nothing on screen changes.
        call.enqueue(new Callback<ResponseBody>() {
            private String TAG = "com.velritro.android.hitpage";
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "onResponse:" + response.code());

                        Log.d(TAG, "hitpage : finish_"+event);

                } else {
                    Log.d(TAG, "Error hitpage : "  + event);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                call.cancel();
                Log.e("TAG", "Hit Page onFailure: " + t.getMessage(), t);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the download held in downloadTask and the banner timer, so neither keeps
        // updating views of a destroyed fragment.
        if (downloadTask != null) downloadTask.onCancel();
        if (bannerTimer != null) bannerTimer.cancel();
    }

    /**
     * Formats with the grouping pattern in df; for example, 25000 becomes 25,000 where the locale
     * uses commas.
     */
    private String convertToFormat(int x) {

        return df.format(x);
    }

}
