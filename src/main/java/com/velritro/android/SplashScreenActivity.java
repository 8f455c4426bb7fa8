/*
 * Runs the launch sequence: it logs a signing-key digest, stores connection settings, makes sure
 * write access to external storage is granted, then downloads the full clip list and copies it
 * into both the SQLite table and the view model before handing over to MainActivity. Control
 * passes through verifyStoragePermissions or onRequestPermissionsResult into prepareVelritro,
 * whose request callbacks both end in privacy, which either shows the one-time consent dialog or
 * calls gotoMain directly. The clip ID from the launching intent's "cid" extra is kept in mClipID
 * and handed along each step, so MainActivity receives it unchanged.
 */
package com.velritro.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.Structure.allClipContent.GetClipContentAll;
import com.velritro.android.Structure.allClipContent.GetClipContentAllViewModel;
import com.velritro.android.network.eltevel.EltevelAPI;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Holds only the consent flag STATUS, kept apart from the keyfile preferences written in
     * onCreate.
     */
    private SharedPreferences sharedPref;
    private GetClipContentAll getClipContentAll;
    private GetClipContentAllViewModel viewModel;
    private EltevelAPI eltevelAPI;
    /**
     * Created in prepareVelritro before the request is sent, so it is already set when
     * onAddDataToSQLite runs in the callback.
     */
    private SQLiteHandler db;
    /**
     * Comes from the "cid" extra and is null when the activity was started without it; a null
     * value is forwarded to MainActivity as is.
     */
    private String mClipID;

    private final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked
     * before and after the request.
     */
    private String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Runs first on every create; the digest is only logged and not used anywhere else here.
        generateKeyHash();

        sharedPref = getSharedPreferences("com.velritro.android.privacy", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        mClipID = intent.getStringExtra("cid");

        // Global Value.
        SharedPreferences keyfilePrefs = getSharedPreferences("com.velritro.android.keyfile", Context.MODE_PRIVATE);
        // The host names and URL prefix are rewritten on every create, recreations included; apply
        // updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = keyfilePrefs.edit();
        editor.putString("host", "member-host.example");
        editor.putString("hostmegazy", "clip-host.example");
        editor.putString("hostmobi", "mobi-host.example");
        editor.putString("prefix", "http://");
        editor.apply();


        // The flow runs only on a fresh start, not when the activity is recreated from saved
        // state. The view model is fetched on every create, as a recreated activity still gets the
        // permission answer and then downloads.
        viewModel = ViewModelProviders.of(this).get(GetClipContentAllViewModel.class);
        if (savedInstanceState == null) {
            verifyStoragePermissions(this,mClipID);
        }
    }

    /**
     * For each signing certificate of this package, hashes its bytes with the SHA message digest
     * and logs the Base64 result under the tag "KeyHash:". A missing package or algorithm only
     * prints a stack trace, so startup carries on.
     */
    private void generateKeyHash(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                Log.d("KeyHash:",Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * When write access is already granted the flow continues at once; otherwise the system dialog
     * is shown and the flow resumes in onRequestPermissionsResult, which uses mClipID rather than
     * this clipID argument.
     */
    private void verifyStoragePermissions(Activity activity, String clipID) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            prepareVelritro(clipID);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the current permission state instead of grantResults, so the request code is not
        // inspected. If access is still denied, the splash closes; the next start asks again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            prepareVelritro(mClipID);
        } else {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Creates the Files folder under external storage if absent, then fetches all clips
     * asynchronously. An HTTP error code skips the local writes but still reaches privacy, as does
     * a network failure. Only an exception thrown while building the request shows the toast, and
     * in that case privacy is never called and the splash stays open.
     */
    private void prepareVelritro(String clipID){
        try {
            String filepath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/Files";
            File file = new File(filepath);
            // mkdirs also creates any missing parent folders; its result is not checked.
            if (!file.exists())
                file.mkdirs();

            db = new SQLiteHandler(this);
            Call<GetClipContentAll> getClipContentAllCall = APIClientEltevel.getClient(getResources(),this).create(APIInterface.class).getclipcardcontentAll();
            getClipContentAllCall.enqueue(new Callback<GetClipContentAll>() {
                @Override
                public void onResponse(Call<GetClipContentAll> call, Response<GetClipContentAll> response) {
                    if (response.isSuccessful()) {
                        //Insert data
                        getClipContentAll = response.body();

                        // The SQLite table is rewritten first, then the view model is emptied with
                        // deleteAll and refilled one clip at a time with replace.
                        onAddDataToSQLite(getClipContentAll);

                        viewModel.deleteAll();
                        for (GetClipContentAll.AllClip allclip : response.body().allClips) {
                            // Insert data to local db.
                            viewModel.replace(allclip);
                        }
                    }
                    // Cancelling a finished call does not change the result; Retrofit delivers
                    // callbacks on the Android main thread, which privacy needs in order to show
                    // its dialog.
                    call.cancel();
                    privacy(clipID);
                }

                @Override
                public void onFailure(Call<GetClipContentAll> call, Throwable t) {
                    // Nothing is deleted on this path, so rows stored by an earlier start stay in
                    // the local table.
                    call.cancel();
                    privacy(clipID);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Empties the clip table, then inserts one row per clip with 41 values; the argument order
     * must match the parameter order of addData, since most values are passed by position alone.
     */
    private void onAddDataToSQLite(GetClipContentAll getClipContentAll) {
        db.deleteClipAll();
        //Insert data replace
        for (GetClipContentAll.AllClip allclip : getClipContentAll.allClips) {
            // Insert data
            Integer loveID = -1;
            // When a clip has no love entry, -1 for the IDs and empty strings for the text fields
            // are stored instead.
            Integer loveUserID = -1;
            String loveName = "";
            String loveDate = "";
            String loveDateText = "";

            // Only the first loveInfo entry is kept: a clip with entries from three users stores
            // just index 0. loveInfo must not be null, as isEmpty is called on it directly.
            if(!allclip.loveInfo.isEmpty()) {
                loveID = allclip.loveInfo.get(0).loveID;
                loveUserID = allclip.loveInfo.get(0).loveUserID;
                loveName = allclip.loveInfo.get(0).loveName;
                loveDate = allclip.loveInfo.get(0).loveDate;
                loveDateText = allclip.loveInfo.get(0).loveDateText;
            }

            db.addData(allclip.velritroID
                    , allclip.clipImagePath
                    , allclip.clipImageZoom
                    , allclip.clipName
                    , allclip.ownerClipID
                    , allclip.description
                    , allclip.seqID
                    , allclip.loveCount
                    , allclip.clipType
                    , allclip.clipFileName
                    , allclip.groupName
                    , allclip.groupIcon
                    , allclip.version
                    , allclip.isNew
                    , allclip.viewCount
                    , allclip.promoCode
                    , allclip.promoCodeText
                    , loveID
                    , loveUserID
                    , loveName
                    , loveDate
                    , loveDateText
                    , allclip.isAnimate
                    , allclip.animateType
                    , allclip.trailerText
                    , allclip.trailerLink
                    , allclip.isRandomScene
                    , allclip.isRandomClip
                    , allclip.totalRandomClip
                    , allclip.shareText
                    , allclip.shareTitle
                    , allclip.shareInstruction
                    , allclip.isReward
                    , allclip.rewardImage
                    , allclip.rewardLink
                    , allclip.activePlatform
                    , allclip.relateTitle
                    , allclip.relateClipID
                    , allclip.externalLink
                    , allclip.howToImage
                    , allclip.howToLink);
        }
    }

    /**
     * Forwards the clip ID under the same "cid" key and finishes the splash, so pressing back in
     * MainActivity does not return here.
     */
    private void gotoMain(String clipID) {
        Intent mainIntent = new Intent(SplashScreenActivity.this,MainActivity.class);
        mainIntent.putExtra("cid", clipID);
        startActivity(mainIntent);
        finish();
    }

    /**
     * STATUS defaults to false, so the dialog appears on the first run and again after app data is
     * cleared; once Agree is tapped it is stored as true and later runs go straight to gotoMain.
     */
    private void privacy(final String clipID){
        boolean status = sharedPref.getBoolean("STATUS", false);
        if(!status){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_privacy);
            // Back presses and outside taps cannot dismiss it, leaving Agree as the only way
            // forward.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes before changing width and height keeps the dialog's
            // other window settings while making it fill the screen.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(layoutParams);

            Button acceptBtn = dialog.findViewById(R.id.button_agree);
            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The flag is saved before gotoMain finishes this activity.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("STATUS", true);
                    editor.apply();
                    gotoMain(clipID);
                }
            });

            // Text font
            Typeface regular_font = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.ThaiSansNeue_Regular));
            Typeface bold_font = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.ThaiSansNeue_Bold));

            TextView privacy_title = dialog.findViewById(R.id.text_privacy_title);
            TextView privacy_text = dialog.findViewById(R.id.text_privacy);

            // The policy text is set in code, replacing whatever the layout holds for
            // text_privacy.
            String text_privacy = "If any right, such as copyright or personality rights, are violated by making facial photos with \"VelriTro\". Legal liability lies with maker or user of the photos. \n\n" +
                    "By clicking Agree, you are indicating that you have both read and agree to our privacy policy. Now you can custom faces and share them to your friends.";
            privacy_text.setText(text_privacy);

            privacy_title.setTypeface(bold_font);
            privacy_text.setTypeface(regular_font);

            dialog.show();
        }else{
            gotoMain(clipID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated instance reads the clip ID again from the intent in onCreate.
        mClipID = null;
    }
}
