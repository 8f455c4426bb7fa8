/*
 * Supplies banner pages to a ViewPager from three parallel lists indexed by page position: image
 * path, group name and link. Tapping a banner first reports a click event for its group over the
 * mobi API, then either opens the link in an outside viewer or starts HamburgerMenuActivity with
 * the group name and a current value of 5. The page count comes from image_path alone, so
 * group_name and link_name need at least as many entries.
 */
package com.velritro.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewpagerBannerAdapter extends PagerAdapter {
    private String TAG = "ViewpagerBannerAdapter";
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * The lists are held by reference, not copied; after changing them, notifyDataSetChanged must
     * be called for the pager to pick up the change.
     */
    ArrayList<String> image_path, group_name, link_name;

    public ViewpagerBannerAdapter(Context context,
                                  ArrayList<String> image_path,
                                  ArrayList<String> group_name,
                                  ArrayList<String> link_name) {
        this.context = context;
        this.image_path = image_path;
        this.group_name = group_name;
        this.link_name = link_name;
    }

    @Override
    public int getCount() {
        return image_path.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its inflated root view, so an identity check is enough; the cast
        // requires the root of item_banner to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_banner, container, false);

        ImageView imageView = view.findViewById(R.id.image_view);

        Util.lodeImage(imageView,image_path.get(position));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hitpage(group_name.get(position));

                // A link longer than one character is opened with ACTION_VIEW; an empty or
                // one-character link such as "-" sends the user to HamburgerMenuActivity instead.
                if(link_name.get(position).length()>1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_name.get(position)));
                    context.startActivity(intent);
                }else{
                    Log.d("SELECT",group_name.get(position));
                    Intent search_intent = new Intent(context, HamburgerMenuActivity.class);
                    search_intent.putExtra("current", 5);
                    search_intent.putExtra("Group",group_name.get(position));
                    context.startActivity(search_intent);
                }
            }
        });

        container.addView(view, 0);

        // The returned view becomes the key that destroyItem later removes from the container.
        return view;
    }

    /**
     * Sends a fire-and-forget click event tagged with the stored user ID, which is 0 when none is
     * saved; the outcome is only logged and never affects navigation.
     */
    private void hitpage(final String GroupName) {

        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sharedPreferences.getBoolean("Session", false);
        final int UserID = sharedPreferences.getInt("UserID", 0);

        APIInterface mobiAPI = null;
        try {
            mobiAPI = APIClientMobi.getClient(context.getResources(),context).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A CertificateException leaves mobiAPI null, so this check drops the event without
        // disturbing the click handling.
        if(mobiAPI == null) return;

        String Name = "";
        try {
            // URLEncoder turns reserved characters into percent escapes, so "A&B" is sent as
            // click_banner_A%26B; if encoding throws, Name stays empty and the event is plain
            // click_banner_.
            Name = URLEncoder.encode(GroupName, "UTF-8").replace(" ", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Call<ResponseBody> call = mobiAPI.hitpage(UserID, "0", "velritro", "android", "click_banner_" + Name, "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    Log.d(TAG, "onResponse:" + response.code());
                    Log.d(TAG, "hitpage : click_banner_" + GroupName);
                } else {
                    Log.d(TAG, "Error hitpage : click_banner_" + GroupName);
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
