/*
 * Shows every content group as a vertical list of banner images fetched in one request, and sends
 * a tap either to an external link or into HamburgerMenuActivity. The response fills three
 * index-aligned lists on the fragment. Only the image list goes to the adapter; the click handler
 * reads group names and links from the fragment by the same position. Each tap first queues a
 * page-hit event through a second client whose result is only logged, then navigates.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Banner list fragment; the inner adapter reads its group_name and link_name lists directly, so
 * those must stay in step with image_path.
 */
public class ShowAllClipFragment extends Fragment {
    private APIInterface apiInterface;

    private GetVelriTroContentGroup getVelriTroContentGroup;
    RecyclerView recyclerviewAllBanner;
    AdapterBanner adapterBanner;

    /**
     * Filled in the same order from each GroupData, so index i in all three lists names one group.
     * They are recreated on each onCreateView, so rows never pile up when the view is rebuilt.
     */
    ArrayList<String> image_path;
    ArrayList<String> group_name;
    ArrayList<String> link_name;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_showall, container, false);

        try {
            apiInterface = APIClientEltevel.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        image_path = new ArrayList<>();
        group_name = new ArrayList<>();
        link_name = new ArrayList<>();

        recyclerviewAllBanner = root.findViewById(R.id.rvViewAll2);

        LinearLayoutManager layoutManagerAllBanner = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerviewAllBanner.setLayoutManager(layoutManagerAllBanner);

        // The groups are fetched once per view creation. If no client could be made, the call fails
        // or the body is null, no adapter is set and the list stays empty.
        if (apiInterface == null) return root;
        Call<GetVelriTroContentGroup> callContentGroup = apiInterface.getclipcontentgroup();
        callContentGroup.enqueue(new Callback<GetVelriTroContentGroup>() {
            @Override
            public void onResponse(Call<GetVelriTroContentGroup> call, Response<GetVelriTroContentGroup> response) {
                if(response.isSuccessful() && response.body() != null){
                    getVelriTroContentGroup = response.body();
                    // Appending to all three lists in one pass keeps them aligned, and the adapter
                    // is created only after the loop, with every row present.
                    for (GetVelriTroContentGroup.GroupData velriTroContentGroup : getVelriTroContentGroup.groupData){
                        image_path.add(velriTroContentGroup.imagePath);
                        group_name.add(velriTroContentGroup.groupName);
                        link_name.add(velriTroContentGroup.linkName);
                        Log.d("IMAGE",image_path.toString());
                    }
                    adapterBanner = new AdapterBanner(getActivity(),
                            image_path);
                    recyclerviewAllBanner.setAdapter(adapterBanner);
                }
            }

            @Override
            public void onFailure(Call<GetVelriTroContentGroup> call, Throwable t) {
                call.cancel();
            }
        });

        return root;
    }

    /**
     * Inner, non-static class, so its click handler can reach the fragment's lists, getActivity
     * and startActivity.
     */
    public class AdapterBanner extends RecyclerView.Adapter<AdapterBanner.ViewHolder> {
        private static final int HEADER_VIEW = 0;
        private static final int CONTENT_VIEW = 1;
        private Context mContext;
        ArrayList<String> imagepath;

        public AdapterBanner(Context context, ArrayList<String> _imagepath) {
            mContext = context;
            imagepath = _imagepath;
        }

        @NonNull
        @Override
        public AdapterBanner.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d("viewtype", "" + viewType);

            // One layout serves every row; viewType is only logged.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.velritro_siries, parent, false);

            return new AdapterBanner.ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(@NonNull AdapterBanner.ViewHolder holder, int position) {
            Util.lodeImage(holder.clipImage,imagepath.get(position));
            // The listener keeps this bind's position and uses it to index group_name and
            // link_name.
            holder.clipImage.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The hit is queued before navigating, and it is sent whichever branch
                    // follows.
                    hitpage(getActivity(),group_name.get(position).toString());
                    // Links longer than one character open through ACTION_VIEW in whatever app
                    // handles the URI; shorter ones fall back to the in-app group screen. For
                    // example, an empty link opens HamburgerMenuActivity with current 5 and Group
                    // set to the group name.
                    if(link_name.get(position).length() > 1) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_name.get(position)));
                            startActivity(callIntent);
                        }catch(Exception e){
                            Log.e("TAG", "onClick: " + e.getMessage(),e );
                        }
                    }
                    else {

                        Log.d("SELECT", group_name.get(position).toString());
                        Intent intent = new Intent(getActivity(), HamburgerMenuActivity.class);
                        intent.putExtra("current", 5);
                        intent.putExtra("Group", group_name.get(position));
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Reports a banner click as a page-hit event named click_banner_ plus the URL-encoded
         * group name. UserID comes from the User preferences and is 0 when unset. The response is
         * only logged, so a failed report never changes navigation.
         */
        private void hitpage(Context context,String pagename) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
            boolean restored = sharedPreferences.getBoolean("Session", false);
            int userid = sharedPreferences.getInt("UserID",0);

            APIInterface apiInterface = null;
            // A CertificateException leaves apiInterface null, which the null check below catches;
            // an IOException returns at once. In both cases no event is sent.
            try {
                apiInterface = APIClientMobi.getClient(context.getResources(), context).create(APIInterface.class);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            if (apiInterface == null) return;
            String encodedurl = "";
            try {
                // URLEncoder turns spaces into '+', e.g. the group Top Picks gives the event
                // click_banner_Top+Picks.
                encodedurl = URLEncoder.encode(pagename,"UTF-8");
                encodedurl = encodedurl.replace(" ","%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String referurl = "";
            Call<ResponseBody> call = apiInterface.hitpage(userid,"0","velritro","android","click_banner_" + encodedurl,referurl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 counts as success; both log lines use the raw page name, not
                    // the encoded one.
                    if (response.code() == 200)
                    {
                        Log.d("hitpage", "onResponse:"+response.code());
                        Log.d("hitpage", "hitpage : click_banner_" + pagename );
                    }
                    else
                    {
                        Log.d("hitpage", "Error hitpage : click_banner_" + pagename);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    call.cancel();
                    Log.e("TAG", "Hit Page onFailure: " + t.getMessage(),t );
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows image_path alone; group_name and link_name have the same size
            // because all three are filled together.
            return imagepath.size();
        }

        public  class ViewHolder extends RecyclerView.ViewHolder {
            ImageView clipImage;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                clipImage = itemView.findViewById(R.id.imageView3);
            }
        }
    }
}
