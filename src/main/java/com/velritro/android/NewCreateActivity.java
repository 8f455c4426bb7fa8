/*
 * Hosts the clip-creation flow in one content container and picks its first screen from the
 * launching intent's extras. On a fresh start, onCreate reads the clip fields from the extras and
 * builds a storage path from the clip file name. It then swaps in either the background chooser or
 * the new-clip fragment, and passes the same extras on as that fragment's arguments. Activity
 * results are re-posted to a shared result bus and not handled here. A Facebook image URL is held
 * as plain state behind a setter and getter pair.
 */
package com.velritro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.velritro.android.NewCreate.ChooseImageBGFragment;
import com.velritro.android.NewCreate.ChooseImageFragment;
import com.velritro.android.NewCreate.NewClipFragment;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

import java.io.File;

public class NewCreateActivity extends AppCompatActivity {

    /**
     * Reassigned from getSupportFragmentManager() each time one of the open methods runs.
     */
    private FragmentManager supportFragmentManager;

    /**
     * ClipID, ClipName, ClipType and clipFileName are filled only when the activity starts fresh
     * with extras, and otherwise keep their defaults of 0 and null.
     */
    private int ClipID;
    private String ClipName;
    private String ClipType;
    private String clipFileName;
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    private static final String ROOT_LOCATION_Preview = "VelriTro Preview";
    private String mStorageDir;

    private String mFacebookURL = "";

    private ChooseImageFragment chooseImageFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the bus so fragments can handle it
        ActivityResultBus.getInstance().postQueue(
                new ActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_face);

        // Skipped after a recreation, because the fragment manager restores the fragment that was
        // already shown.
        if (savedInstanceState == null) {
            Bundle current = getIntent().getExtras();
            // With no extras, no fragment is placed in the container.
            if (current != null) {
                ClipID = current.getInt("ClipID");
                ClipName = current.getString("ClipName");
                ClipType = current.getString("ClipType");
                clipFileName = current.getString("ClipFileName");

                // App-specific folder on external storage, under which the download folders are
                // resolved.
                mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/Files";

                // The fragment to open depends on whether this plate image exists. For example,
                // clipFileName "abc" gives <external>/Android/data/<package>/Files/VelriTro
                // Downloads/abc/face/pic1_plate.png. If it exists the background chooser opens;
                // otherwise the new-clip screen opens.
                String path = mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/face/pic1_plate.png";
                Log.d("Files", "Path: " + path);
                File file = new File(path);

                if (file.exists()) {
                    openImageBgFragment();
                } else {
                    openNewClipFragment();
                }

            }
        }
    }

    private void openImageBgFragment() {
        // The lookup by id decides only whether a new instance is made, and only a new instance
        // gets the intent extras as arguments; both branches replace whatever is in
        // new_face_content.
        supportFragmentManager = getSupportFragmentManager();
        ChooseImageBGFragment imageBgFragment = (ChooseImageBGFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_choose_image_bg);

        Bundle current = getIntent().getExtras();

        if (imageBgFragment == null) {
            imageBgFragment = new ChooseImageBGFragment();
            imageBgFragment.setArguments(current);
            supportFragmentManager.beginTransaction()
                    .replace(R.id.new_face_content, imageBgFragment)
                    .commit();
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.new_face_content, imageBgFragment)
                    .commit();
        }
    }

    /**
     * Uses the same lookup-then-replace steps as openImageBgFragment, keyed on fragment_newclip.
     */
    public void openNewClipFragment() {
        supportFragmentManager = getSupportFragmentManager();
        NewClipFragment newClipFragment = (NewClipFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_newclip);

        Bundle current = getIntent().getExtras();

        if (newClipFragment == null) {
            newClipFragment = new NewClipFragment();
            newClipFragment.setArguments(current);
            supportFragmentManager.beginTransaction()
                    .replace(R.id.new_face_content, newClipFragment)
                    .commit();
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.new_face_content, newClipFragment)
                    .commit();
        }
    }

    /**
     * Stores the URL as given, including null; nothing in this class reads it back.
     */
    public void setImageFacebookURL(String URL) {
        mFacebookURL = URL;
    }

    /**
     * Returns an empty string until setImageFacebookURL has been called.
     */
    public String getImageFacebookURL() {
        return mFacebookURL;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
