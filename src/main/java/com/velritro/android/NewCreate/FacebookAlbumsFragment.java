/*
 * Lists the signed-in Facebook user's albums in a 3-column grid and lets them pick a photo, which
 * is handed to NewCreateActivity as a Graph picture URL. onCreateView shows a loading dialog, then
 * either queries /me/albums with the current token or starts a login. Login results return through
 * onActivityResult into callbackManager, whose callback runs the album query. Tapping an album
 * fetches its photos into a full-screen dialog backed by a second adapter; tapping a photo passes
 * the URL on, closes the dialog and pops this fragment. The loading dialogs are held in fields
 * that the asynchronous callbacks dismiss.
 */
package com.velritro.android.NewCreate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Util;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumsFragment extends StatedFragment  {


    private RecyclerView recyclerViewAlbumFacebook;
    private ImageView back;
    /**
     * Replaced with a new instance on each album tap.
     */
    private Util util;
    private Dialog dialog;
    /**
     * Saved in onAttach; used for the empty-album Toast and for the cast to NewCreateActivity when
     * a photo is chosen.
     */
    private Context context;


    private FragmentManager supportFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_facebook_albums, container, false);


        recyclerViewAlbumFacebook = view.findViewById(R.id.recyclerViewAlbumFacebook);
        recyclerViewAlbumFacebook.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        back = view.findViewById(R.id.imageBackAlbumFacebook);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves this screen by popping it from the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });



        util = new Util();
        // Stays visible until the album request completes or the login flow starts.
        dialog = util.dialogLoading(getActivity());
        dialog.show();


        // With a stored token the login step is skipped.
        if (AccessToken.getCurrentAccessToken() != null) {

            GetAlbumFacebook();
        } else {

            LogInFacebook(getActivity());
        }


        return view;
    }

    /**
     * Created only in LogInFacebook; onActivityResult forwards each result to it so the login
     * callback fires.
     */
    private CallbackManager callbackManager;
    private void LogInFacebook(Context context){

        FacebookSdk.getSdkVersion();
        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(true);

        callbackManager = CallbackManager.Factory.create();
        // The albums and their photos need user_photos besides public_profile. The callback is
        // registered right after the login flow is started.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_photos"));


        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GetAlbumFacebook();
            }

            @Override
            public void onCancel() {
                // Cancel and error both pop this fragment, returning the user to the previous
                // screen.
                getFragmentManager().popBackStack();
                Log.e("TAG", "onCancel: ");
            }

            @Override
            public void onError(FacebookException e) {
                getFragmentManager().popBackStack();
                Log.e("TAG", "onError: " + e.getMessage().toString());
            }
        });

        // Closed as soon as the login UI starts; the album query after login does not show it
        // again.
        if (dialog.isShowing()){
            dialog.dismiss();
        }

    }


    /**
     * Sends an asynchronous GET for /me/albums. On success the reply's "data" array becomes the
     * grid's adapter. The loading dialog is dismissed on every path.
     */
    private void GetAlbumFacebook(){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("TAG", "accessToken : " + (accessToken != null));

        Bundle parameters = new Bundle();
        // Asks for up to 1000 albums in one page, and only that page is read.
        parameters.putString("limit", "1000");
        // "picture" feeds the grid thumbnail and "count" sets the photo limit when an album is
        // tapped.
        parameters.putString("fields", "id,name,link,picture,cover_photo,count");

        GraphRequest request = new GraphRequest(accessToken, "/me/albums", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // On an error reply no adapter is set, so the grid stays empty and
                            // only the dialog is dismissed.
                            if(response.getError() == null) {

                                JSONArray albums = response.getJSONObject().getJSONArray("data");

                                AdapterAlbumFacebook adapterAlbumFacebook = new AdapterAlbumFacebook(albums);
                                recyclerViewAlbumFacebook.setAdapter(adapterAlbumFacebook);

                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();

                        }

                        // Also covers the error and exception paths; the isShowing check makes it
                        // a no-op after the earlier dismiss.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });

        request.executeAsync();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // callbackManager gets every result, so a cancelled login reaches onCancel. On RESULT_OK,
            // if the token is still missing afterwards, login starts again.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // Only a successful result is re-checked here; other results have already reached the
            // login callback.
            if (resultCode == Activity.RESULT_OK)
            {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                Log.d("TAG", "accessToken : " + (accessToken != null));


                if (accessToken != null) {

                    GetAlbumFacebook();

                } else {

                    LogInFacebook(getActivity());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Shows each album's name and picture and, on tap, loads that album's photos into a dialog.
     */
    private class AdapterAlbumFacebook extends RecyclerView.Adapter<AdapterAlbumFacebook.ViewHolder>{

        private JSONArray albums;

        public AdapterAlbumFacebook(JSONArray albums) {
            this.albums = albums;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_facebook_album, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            try {
                JSONObject object = albums.getJSONObject(position);

                String id = object.getString("id");
                String name = object.getString("name");
                holder.textViewNameAlbum.setText(name);
                // With the "picture" field, an album's image URL is nested under picture.data.url.
                String url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                // Picasso shows the placeholder until the image loads.
                Picasso.get().load(url).placeholder(R.drawable.placeholder).into(holder.imageViewAlbum);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return albums.length();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

            private TextView textViewNameAlbum;
            private ImageView imageViewAlbum;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                textViewNameAlbum = itemView.findViewById(R.id.textViewNameAlbum);
                imageViewAlbum = itemView.findViewById(R.id.imageViewAlbum);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // The new loading dialog goes into the shared dialogR field, which the request
                // callback dismisses.
                util = new Util();
                dialogR = util.dialogLoading(getActivity());
                dialogR.show();

                try {
                    // getAdapterPosition returns -1 when the item is no longer bound;
                    // getJSONObject then throws JSONException, and the catch below dismisses
                    // dialogR.
                    JSONObject object = albums.getJSONObject(getAdapterPosition());
                    String ID = object.getString("id");
                    // The album's photo count becomes the request limit, so all its photos come in
                    // one page; a missing "count" throws and reaches the catch.
                    String Count = object.getString("count");

                    Bundle parameters = new Bundle();
                    parameters.putBoolean("redirect", false);
                    // Asks for each photo's picture as a plain URL string, which the dialog
                    // adapter reads with getString.
                    parameters.putString("fields", "id,name,picture");
                    parameters.putString("limit", Count);

                    new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+ID+"/photos", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {

                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                JSONArray picture_array = jsonObject.getJSONArray("data");

                                // An empty album shows a short Toast instead of a dialog.
                                if (picture_array.length() > 0){

                                    Dialog album_dialog = new Dialog(getActivity());
                                    album_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    album_dialog.setContentView(R.layout.dialog_album_pictures);
                                    // Not cancelable, so it closes only through the back button or
                                    // a photo pick.
                                    album_dialog.setCancelable(false);
                                    album_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                    lp.copyFrom(album_dialog.getWindow().getAttributes());
                                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    album_dialog.getWindow().setAttributes(lp);

                                    Typeface ThaiSansNeueRegular = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.ThaiSansNeue_Regular));


                                    RecyclerView recyclerViewAlbumFacebookDialog = album_dialog.findViewById(R.id.recyclerViewAlbumFacebook_dialog);
                                    recyclerViewAlbumFacebookDialog.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                                    // The dialog is passed to the adapter so a photo tap can close
                                    // it.
                                    AdapterAlbumFacebookDialog adapterAlbumFacebookDialog = new AdapterAlbumFacebookDialog(picture_array, album_dialog);
                                    recyclerViewAlbumFacebookDialog.setAdapter(adapterAlbumFacebookDialog);

                                    ImageView backDialog = album_dialog.findViewById(R.id.imageBackAlbumFacebook_dialog);
                                    backDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            album_dialog.cancel();
                                        }
                                    });

                                    album_dialog.show();
                                } else {
                                    Toast.makeText(context, "ไม่มีรูปภาพ", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // A failed request has no JSON, like a reply without "data".
                                e.printStackTrace();
                            }
                            // Reached after the success, empty and exception paths, so the loading
                            // dialog always closes once the reply arrives.
                            if (dialogR.isShowing()){
                                dialogR.dismiss();
                            }

                        }
                    }).executeAsync();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogR.dismiss();
                }




            }
        }
    }


    /**
     * Loading dialog for the album-photos request, shared between the album click handler and its
     * callback.
     */
    private Dialog dialogR;

    /**
     * Shows an album's photos inside the dialog; a tap passes the chosen photo's URL to the
     * activity and leaves this screen.
     */
    private class AdapterAlbumFacebookDialog extends RecyclerView.Adapter<AdapterAlbumFacebookDialog.ViewHolder>{

        private JSONArray albums;
        private Dialog album_dialog;
        public AdapterAlbumFacebookDialog(JSONArray albums, Dialog album_dialog) {
            this.albums = albums;
            this.album_dialog = album_dialog;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_facebook_album_dialog, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            try {
                JSONObject object = albums.getJSONObject(position);

                // Here "picture" is the URL string itself, unlike the nested object in the album
                // list.
                String url = object.getString("picture");
                Picasso.get().load(url).placeholder(R.drawable.placeholder).into(holder.imageViewAlbum);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return albums.length();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

            private ImageView imageViewAlbum;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                imageViewAlbum = itemView.findViewById(R.id.imageViewAlbum);


                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                try {
                    // The photo's Graph id is used to build its picture URL.
                    JSONObject object = albums.getJSONObject(getAdapterPosition());

                    String ID = object.getString("id");

                    // The URL asks Graph for the photo's normal-size picture and carries the
                    // current access token as a query parameter.
                    String URL = "https://graph.facebook.com/" + ID + "/picture?type=normal&" +
                            "access_token=" + AccessToken.getCurrentAccessToken().getToken().toString();
                    ((NewCreateActivity)context).setImageFacebookURL(URL);
                    Log.d("TAG", "onClick: ID " + ID);
                    // The dialog is closed before the fragment is popped.
                    if (album_dialog.isShowing()) {
                        album_dialog.cancel();
                    }

                    // Popping this fragment returns to the screen that opened the album list.
                    getFragmentManager().popBackStack();

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }
    }


}
