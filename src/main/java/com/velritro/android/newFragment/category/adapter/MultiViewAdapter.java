/*
 * Binds one row per content section into a vertical list. Each row shows the section title and
 * description in a bold font from assets, a see-all button, and a horizontal carousel. The
 * carousel's adapter is NewCustomViewpagerAdapter, fed with that section and the login values, and
 * it snaps to the nearest item and drives a page indicator. The see-all button opens
 * HamburgerMenuActivity with current=4, the section's integer list and its title.
 */
package com.velritro.android.newFragment.category.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velritro.android.ClassController.HeightWrappingViewPager;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;
import com.velritro.android.Structure.allClipContent.GetClipContentAllViewModel;
import com.velritro.android.databinding.FragmentNewCategoryBinding;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MultiViewAdapter extends RecyclerView.Adapter<MultiViewAdapter.ViewHolder> {

    private Context context;
    private List<GetVelriTroContentGroup.ContentData> contentData;
    boolean SESSION;
    int userID ;
    String userSocial;
    String username ;
    String usernameSocial;
    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private final GetClipContentAllViewModel viewModel;


    private static final int HEADER_VIEW = 0;
    private static final int CONTENT_VIEW = 1;



    /**
     * The binding root's context must be an AppCompatActivity, since it is cast for the view-model
     * lookup; otherwise a ClassCastException is thrown.
     */
    public MultiViewAdapter(FragmentNewCategoryBinding binding, List<GetVelriTroContentGroup.ContentData> contentData,boolean SESSION,int userID,String userName ,String userSocial,String usernameSocial) {

        context = binding.getRoot().getContext();
        this.contentData = contentData;
        this.SESSION = SESSION;
        this.userID = userID;
        this.userSocial = userSocial;
        this.username = userName;
        this.usernameSocial = usernameSocial;
        viewModel = ViewModelProviders.of((AppCompatActivity)context).get(GetClipContentAllViewModel.class);

        // Both fonts are loaded once per adapter from asset paths held in string resources, not on
        // every bind.
        this.typefaceBold = Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.ThaiSansNeue_Bold));
        this.typefaceRegular = Typeface.createFromAsset(context.getAssets(),context.getResources().getString(R.string.ThaiSansNeue_Regular));
    }





    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever viewType is.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewpager_item, parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.textDescription.setText(contentData.get(position).description);
        holder.textTitle.setText(contentData.get(position).title);
        // Title and description both use the bold face.
        holder.textDescription.setTypeface(typefaceBold);
        holder.textTitle.setTypeface(typefaceBold);
        holder.textTitle.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                }
                                            });



                holder.ivSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HamburgerMenuActivity.class);
                        intent.putExtra("current", 4);
                        // The section's data must be an ArrayList at runtime for this cast to
                        // succeed. The row's position is captured when the row is bound.
                        intent.putIntegerArrayListExtra("Data",(ArrayList<Integer>)contentData.get(position).data );
                        intent.putExtra("Title",contentData.get(position).title);
                        context.startActivity(intent);
                    }
                });


        // attachToRecyclerView throws IllegalStateException if an OnFlingListener is already set,
        // so a recycled row's listener from an earlier snap helper is cleared first.
        holder.recyclerView.setOnFlingListener(null);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A new carousel adapter is built on every bind, so a recycled row always shows the
        // section at its current position.
        holder.recyclerView.setAdapter(new NewCustomViewpagerAdapter(context, contentData.get(position),SESSION,userID,username,userSocial,usernameSocial));


        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(holder.recyclerView);

        // The indicator follows the carousel's scroll position.
        holder.indefinitePagerIndicator.attachToRecyclerView(holder.recyclerView);

    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return contentData == null ? 0 : contentData.size();
    }


    /**
     * Looks up the row's views once when the row is created, so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textDescription;
        private TextView textTitle;
        private ImageView ivSeeAll;
        private RecyclerView recyclerView;
        private CirclePageIndicator mCirclePageIndicator;
        private HeightWrappingViewPager viewPagerBanner;
        private ViewPager viewPager;
        private  IndefinitePagerIndicator indefinitePagerIndicator;
        public ViewHolder(View itemView) {
            super(itemView);
            this.textDescription = itemView.findViewById(R.id.tvDescription);
            this.textTitle = itemView.findViewById(R.id.tvTitle);
            this.ivSeeAll = itemView.findViewById(R.id.ivSeeall);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);

              this.indefinitePagerIndicator = itemView.findViewById(R.id.recyclerview_pager_indicator);
        }


    }
}
