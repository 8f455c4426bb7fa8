/*
 * Loads content groups through EltevelAPI, stores the parsed groups and sections in two view-model
 * stores, and draws from what those stores emit. Groups become image slides in a ViewPager with a
 * dots indicator, and sections become rows of a vertical RecyclerView built by MultiViewAdapter,
 * which also receives login values read from the "User" preferences. A Timer advances the banner:
 * it is created on each group emission and in onResume, cancelled in onPause, and each tick hops
 * to the UI thread. Tapping a slide logs a click event through APIInterface, then opens the
 * slide's link or HamburgerMenuActivity.
 */
package com.velritro.android.newFragment.category;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;
import com.velritro.android.Structure.VelriTroContentGroup.contentData.ContentDataViewModel;
import com.velritro.android.Structure.VelriTroContentGroup.groupData.GroupDataViewModel;
import com.velritro.android.databinding.FragmentNewCategoryBinding;
import com.velritro.android.network.eltevel.EltevelAPI;
import com.velritro.android.newFragment.category.adapter.MultiViewAdapter;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a banner pager of groups and a vertical list of content sections. Both are drawn from
 * local view-model stores, which the EltevelAPI response refills.
 */
public class NewCategoryFragment extends Fragment {
    /**
     * Preferences file named by P_NAME, opened in onCreateView and again in onResume; hitpage also
     * reads from it.
     */
    SharedPreferences sp;
    String P_NAME = "User";
    /**
     * Login values cached from preferences and handed to each MultiViewAdapter built in the
     * content observer.
     */
    boolean SESSION;
    private int UserID;
    private String Username;
    private String UserSocial;
    private String UsernameSocial ;
    private Context context;
    private FragmentNewCategoryBinding binding;
    private GetVelriTroContentGroup getVelriTroContentGroup;
    private ViewPager banner;
    /**
     * Every place that creates a timer cancels the previous one first, so at most one slider is
     * scheduled at a time.
     */
    private Timer timer;
    private ContentDataViewModel contentDataViewModel;
    private GroupDataViewModel groupDataViewModel;
    private RecyclerView recyclerView;
    private MultiViewAdapter multiViewAdapter;
    private EltevelAPI eltevelAPI;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment attaches the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_category, container, false);
        // Taken from the root view and reused for preferences, toasts and starting activities.
        context = binding.getRoot().getContext();
        // Both stores are scoped to this fragment as their lifecycle owner.
        contentDataViewModel = ViewModelProviders.of(this).get(ContentDataViewModel.class);
        groupDataViewModel = ViewModelProviders.of(this).get(GroupDataViewModel.class);

        banner = binding.viewPagerBanner;
        sp = context.getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        sp.edit();
        // Missing keys fall back to false, 0 and "", which is what a logged-out user ends up with.
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        Username = sp.getString("Username", "");
        UserSocial = sp.getString("UserSocial", "");
        UsernameSocial = sp.getString("UsernameSocial", "");
        recyclerView = binding.recyclerView;
        // Declares that swapping adapters does not change the RecyclerView's own size, so it can
        // skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Only the content group callback is handled. On success the stores are rewritten, and the
        // observers below redraw from them.
        eltevelAPI = new EltevelAPI(context,getLifecycle(),(code, success, json) -> {
            if (code == EltevelAPI.TAG_GET_VELRITRO_CONTENT_GROUP){
                if (success){
                    getVelriTroContentGroup = new Gson().fromJson(json,GetVelriTroContentGroup.class);
                    // deleteAll runs on both stores before any replace call, so each successful
                    // response starts from cleared stores.
                    groupDataViewModel.deleteAll();
                    contentDataViewModel.deleteAll();

                    for (GetVelriTroContentGroup.GroupData groupdata : getVelriTroContentGroup.groupData) {
                        groupDataViewModel.replace(groupdata);
                    }

                    for (GetVelriTroContentGroup.ContentData contentData : getVelriTroContentGroup.contentData) {
                        contentDataViewModel.replace(contentData);
                    }
                }else {
                    // The failure message goes to logcat and to a toast through _log.
                    _log("ไม่สามารถโหลดข้อมูลได้");
                }
            }
        });

        eltevelAPI.getVelriTroContentGroup();

        // Every emission builds a new pager adapter and replaces the timer. The first slide comes
        // after 6 s, then one every 10 s at a fixed rate.
        groupDataViewModel.getAll().observe(this, groupDatas -> {
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(groupDatas);
            banner.setAdapter(viewPagerAdapter);

            // Re-binding after each new adapter makes the dot count follow the new list.
            binding.dotsIndicator.setViewPager(banner);

            // Without the cancel, a leftover timer would keep ticking alongside the new one, each
            // wrapping at its own list's size.
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new SliderTimer(groupDatas), 6000, 10000);
        });

        // Each emission builds a fresh adapter holding the login values cached at that moment.
        contentDataViewModel.getAll().observe(this, contentDataList -> {
            multiViewAdapter = new MultiViewAdapter(binding, contentDataList, SESSION, UserID, Username, UserSocial, UsernameSocial);
            recyclerView.setAdapter(multiViewAdapter);
        });

        return binding.getRoot();
    }


    // Advances the banner one page, wrapping back to the first page after the last.
    private class SliderTimer extends TimerTask {
        /**
         * The list captured at scheduling time; its size decides where the pager wraps. With 3
         * groups the pages go 0, 1, 2, 0.
         */
        List<GetVelriTroContentGroup.GroupData> groupData ;
        SliderTimer(List<GetVelriTroContentGroup.GroupData> groupData){
            this.groupData = groupData;
        }
        @Override
        public void run() {
            // run() executes on the Timer's background thread; getActivity() is null once the
            // fragment is detached, and that tick is skipped.
            if (getActivity() != null){
                // ViewPager changes must happen on the UI thread, so the paging step is posted
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if (banner.getAdapter()!=null){
                                if (banner.getCurrentItem() < groupData.size()-1) {
                                    banner.setCurrentItem(banner.getCurrentItem() + 1);
                                } else {
                                    banner.setCurrentItem(0);
                                }
                            }
                        }catch (Exception e){
                            // Any exception from paging is shown as a toast instead of escaping
                            // the UI thread.
                            Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
    }

    /**
     * Reports a banner tap as a hit-page event for the stored user id; the call is
     * fire-and-forget.
     */
    private void hitpage(String groupName) {
        boolean SESSION = sp.getBoolean("Session", false);
        int UserID = sp.getInt("UserID", 0);
        APIInterface apiInterface = null;
        try {
            // A CertificateException is only printed, which leaves apiInterface null so the check
            // below returns; an IOException returns at once.
            apiInterface = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (apiInterface == null)
            return;

        String encodedName = "";
        try {
            // For example, "Food & Drink" encodes to "Food+%26+Drink". If encoding fails, encodedName
            // stays empty and the event name is just "click_banner_".
            encodedName = URLEncoder.encode(groupName, "UTF-8").replace(" ", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sent with enqueue, so the request runs off the UI thread; a successful response body is
        // ignored.
        apiInterface.hitpage(UserID, "0", "velritro", "android", "click_banner_" + encodedName, "")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        call.cancel();
                        // Failures are only logged, so a lost event never reaches the user.
                        Log.e("TAG", "Hit Page onFailure: " + e.getMessage(), e);
                    }
                });
    }



    /**
     * Builds one page per GroupData; the inflated view itself is the page key that
     * isViewFromObject and destroyItem work with.
     */
    private class ViewPagerAdapter extends PagerAdapter {


        private List<GetVelriTroContentGroup.GroupData> groupData;

        public ViewPagerAdapter(List<GetVelriTroContentGroup.GroupData> groupData ){
            this.groupData = groupData;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Inflated with no root and added to the container by hand below; destroyItem removes
            // the same view.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_viewpage_banner,null);
            ImageView imageBanner = view.findViewById(R.id.image);
            // The placeholder shows while loading and also replaces an image that fails to load.
            Picasso.get()
                    .load(groupData.get(position).imagePath)
                    .placeholder(R.drawable.cc_placeholder)
                    .error(R.drawable.cc_placeholder)
                    .into(imageBanner);
            imageBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The hit event is sent before either navigation branch.
                    hitpage(groupData.get(position).groupName.toString());
                    // A linkName longer than one character is treated as a URI and opened with
                    // ACTION_VIEW. An empty or one-character value instead opens
                    // HamburgerMenuActivity with current=5 and the group name.
                    if(groupData.get(position).linkName.length()>1){
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(groupData.get(position).linkName));
                        context.startActivity(intent);
                    }else {
                        Log.d("SELECT", groupData.get(position).linkName);
                        Intent intent = new Intent(context, HamburgerMenuActivity.class);
                        intent.putExtra("current", 5);
                        intent.putExtra("Group", groupData.get(position).groupName);
                        context.startActivity(intent);
                    }

                }
            });
            container.addView(view);
            return view;
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity compare works because instantiateItem returns the very view it added.
            return object == view;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return groupData==null ? 0 : groupData.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);

        }
    }

    private void _log(String message) {
        // Logs under a fixed tag and also shows the message as a short toast, so it requires a
        // valid context.
        Log.d("LOG_NewCategoryFragment",message);
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only these login fields are refreshed. Adapters built earlier keep the values they were given.
        sp = context.getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        SESSION = sp.getBoolean("Session", false);
        UserID = sp.getInt("UserID", 0);
        // A new timer slides the banner again after onPause cancelled the last one.
        if (banner.getAdapter() != null) {
            if (timer != null) timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new SliderTimer(((ViewPagerAdapter) banner.getAdapter()).groupData), 6000, 10000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // timer is still null if no group emission has happened yet; the catch absorbs that case.
        // A cancelled Timer cannot run again, so onResume creates a new one.
        try {
            timer.cancel();
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference; onPause has already cancelled the timer by this point.
        timer = null;
    }
}
