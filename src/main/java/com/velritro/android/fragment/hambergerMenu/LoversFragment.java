/*
 * Shows a scrolling list of the users who loved the clip whose ClipID comes in the fragment
 * arguments, and loads more rows as the user nears the bottom. onCreateView builds the Retrofit
 * client and the list, then sends the first request under a modal loading dialog. The scroll
 * listener sends each later request and shows a footer progress bar while it runs. getlover's
 * callback advances the lastLoveID cursor and, through the loading flag, decides whether another
 * page may be requested. Rows live in three index-aligned lists that the fragment appends to and
 * the adapter reads through the same references.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.RoundedImageView;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.R;
import com.velritro.android.Structure.GetLoveByVelriTroID;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the users who loved one clip, fetched in pages of `amount` rows. The last row's LoveID
 * is the cursor for the next page.
 */
public class LoversFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private APIInterface apiInterface;

    /**
     * Index-aligned row data: position i of all three lists describes the same lover. They stay
     * null until the first successful page creates them, and after that they are only appended to.
     */
    private ArrayList<Integer> loveUserID = null;
    private ArrayList<String> loveName = null;
    private ArrayList<String> loveDateText = null;


    /**
     * Null until the first successful response; getlover uses that null to tell the first page
     * (build the adapter, dismiss the dialog) from later pages (append and notify).
     */
    private AdapterLover adapterLover;

    private GetLoveByVelriTroID getLoveByVelriTroID;
    private List<GetLoveByVelriTroID> loverList;
    /**
     * Modal dialog used for the first page only; it is created just before the first request, so
     * it exists whenever a callback can run.
     */
    private Dialog dialog;
    private Util dialogLoading;
    private ProgressBar progressBarLoading;
    private Integer clip_id;
    private String clip_name;
    /**
     * Rows requested per call and sent as the count argument, e.g. 100 rows per page.
     */
    private static int amount = 100;
    /**
     * Paging cursor. 0 requests the first page; after each non-empty page it becomes the
     * LoveID of that page's last row.
     */
    private Integer lastLoveID = 0;
    private int previousTotal = 0;
    /**
     * Guards against overlapping requests and marks the end of the list. It starts true, so
     * scrolling fetches nothing before the first page lands, and it stays true after an empty
     * page, so no further requests follow.
     */
    private boolean loading = true;
    /**
     * How many rows from the end the first visible row may be before the next page is requested.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_get_lovers, container, false);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);

        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        progressBarLoading = rootView.findViewById(R.id.progressBarLoading);
        recyclerView = rootView.findViewById(R.id.rvViewLover);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Load the next page once the list is scrolled near its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Trigger test, e.g. with 100 rows loaded, 10 on screen and the first visible at
                // 86: 100 - 10 = 90 <= 86 + 5 = 91, so the next page loads. Setting loading before
                // the call stops repeated scroll events from sending the same request twice.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    loading = true;
                    // Passes the current cursor, so the server is asked for rows after the last
                    // LoveID already shown.
                    getlover(clip_id, lastLoveID);
                    progressBarLoading.setVisibility(View.VISIBLE);
                }
            }
        });

        Bundle data = getArguments();
        if (data != null) {

            // Bundle.getInt yields 0 when ClipID is absent, so a missing key still sends a request
            // for clip 0.
            clip_id = data.getInt("ClipID");
            clip_name = data.getString("ClipName");
            txtTitle.setText(clip_name);
            Log.d("TAG", "LOVER" + clip_id);
            // Without a client, no dialog is shown and no request is made; loading stays true, so
            // the scroll listener never calls getlover either.
            if (apiInterface == null) return rootView;
            dialogLoading = new Util();
            dialog = dialogLoading.dialogLoading(getActivity());
            dialog.show();
            getlover(clip_id,lastLoveID);
        }
        return rootView;
    }

    /**
     * Fetches one page of at most amount lovers after lastLoveID and merges it into the list. The
     * parameter shadows the field, which is why the callback writes the new cursor through
     * LoversFragment.this.
     */
    private void getlover(Integer clip_id,Integer lastLoveID) {
        apiInterface.getlovebyclipcardid(clip_id,"SECRET_KEY_PLACEHOLDER",lastLoveID,amount).enqueue(new Callback<List<GetLoveByVelriTroID>>() {
            @Override
            public void onResponse(Call<List<GetLoveByVelriTroID>> call, Response<List<GetLoveByVelriTroID>> response) {
                if (response.isSuccessful()) {
                    loverList = response.body();
                    // Only a non-empty page moves the cursor; an empty page leaves it where it
                    // was.
                    if (!response.body().isEmpty()){
                        LoversFragment.this.lastLoveID = loverList.get(loverList.size() - 1).loveID;
                    }

                    // First page: create the lists, fill them and attach a new adapter that holds
                    // these same list objects.
                    if (adapterLover == null){
                        loveUserID = new ArrayList<>();
                        loveName = new ArrayList<>();
                        loveDateText = new ArrayList<>();
                        for (GetLoveByVelriTroID lover : loverList) {
                            loveUserID.add(lover.loveUserID);
                            loveName.add(lover.loveName);
                            loveDateText.add(lover.loveDateText);

                        }
                        adapterLover = new AdapterLover(getActivity(), loveUserID, loveName, loveDateText);
                        recyclerView.setAdapter(adapterLover);
                        // Clearing loading here turns on scroll-triggered paging from now on, even
                        // if this first page was empty.
                        if (loading)
                        {
                            loading = false;
                        }
                        dialog.dismiss();
                    } else {
                        // Later pages: hide the footer bar shown by the scroll listener, then
                        // append the new rows.
                        progressBarLoading.setVisibility(View.GONE);
                        for (GetLoveByVelriTroID lover : loverList) {
                            loveUserID.add(lover.loveUserID);
                            loveName.add(lover.loveName);
                            loveDateText.add(lover.loveDateText);
                        }
                        // The new rows start where the old list ended: e.g. 100 old rows plus a
                        // 100-row page gives size 200, so rows 100 to 199 are reported as
                        // inserted.
                        adapterLover.notifyItemRangeInserted(loveUserID.size() - loverList.size(), loverList.size());
                        // A non-empty page turns paging back on; an empty one means the end was
                        // reached, so loading stays true and the listener stops requesting.
                        if (loading && !response.body().isEmpty())
                        {
                            loading = false;
                        }
                        else
                        {
                            loading = true;
                        }
                    }
                } else {
                    // An error status ends the request as a failure does.
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                    progressBarLoading.setVisibility(View.GONE);
                }
            }

            // Neither this path nor the error-status path resets loading, so after a later page
            // fails the scroll listener sends no further requests.
            @Override
            public void onFailure(Call<List<GetLoveByVelriTroID>> call, Throwable t) {
                call.cancel();
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                progressBarLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds one row per index of the shared lists to item_lover. The lists are the fragment's own
     * objects, so rows appended in getlover appear once they are notified.
     */
    private class AdapterLover extends RecyclerView.Adapter<AdapterLover.ViewHolder> {

        private Context context;
        ArrayList<Integer> loveUserID;
        ArrayList<String> loveName;
        ArrayList<String> loveDateText;

        public AdapterLover(Context context, ArrayList<Integer> loveUserID, ArrayList<String> loveName, ArrayList<String> loveDateText) {
            this.context = context;
            this.loveUserID = loveUserID;
            this.loveName = loveName;
            this.loveDateText = loveDateText;
        }

        @NonNull
        @Override
        public AdapterLover.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lover, parent, false);
            return new AdapterLover.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AdapterLover.ViewHolder holder, int position) {
            String _loveName = loveName.get(position);
            Integer _loveUserID = loveUserID.get(position);
            String _loveDate = loveDateText.get(position);
            // The avatar address comes from the user ID alone, so a row needs no image field from
            // the response.
            String imageUrl = "http://image-6.profile-cdn.example/profile/" + _loveUserID + ".png";

            Util.lodeImageResize(holder.iv_lover,imageUrl, 150, 150);
            holder.love_name.setText(_loveName);
            holder.love_date.setText(_loveDate);
        }

        @Override
        public int getItemCount() {
            // Returns the list size; the empty check gives the same 0 that size would.
            return loveUserID.isEmpty() ? 0 : loveUserID.size();
        }

        public  class ViewHolder extends RecyclerView.ViewHolder {
            private TextView love_name, love_date;
            private RoundedImageView iv_lover;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_lover = itemView.findViewById(R.id.iv_lover);
                love_name = itemView.findViewById(R.id.txtLovename);
                love_date = itemView.findViewById(R.id.txtLoveDate);
            }
        }
    }

}
