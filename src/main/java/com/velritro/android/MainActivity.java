/*
 * Hosts the home tabs and the toolbar menu. Each tab button swaps a fresh fragment into
 * main_content, and each menu item starts HamburgerMenuActivity with a screen number and a title.
 * On a first launch that carries a "cid" extra, the clip's stored row picks between the partner
 * app, the clip editor for a downloaded pack, and the see-all screen.
 */
package com.velritro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.velritro.android.ClassController.JertamHelper;
import com.velritro.android.SQLite.SQLiteHandler;
import com.velritro.android.fragmentbottom.CategoryFragment;
import com.velritro.android.fragmentbottom.GifFragment;
import com.velritro.android.fragmentbottom.MyfaceFragment;
import com.velritro.android.newFragment.category.NewCategoryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen: the bottom tabs in main_content and the toolbar menu that opens the
 * HamburgerMenuActivity screens. A "cid" extra opens that clip as a tap on its card does.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Folder under the app's external data files that holds downloaded packs;
     * ChooseImageBGFragment builds pack paths with the same name.
     */
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    /**
     * Extra key under which the menu item's title text is passed.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        // Replacing without a back stack means back leaves the activity rather than returning to
        // the previous tab.
        findViewById(R.id.buttonHome).setOnClickListener(v -> showTab(new NewCategoryFragment()));
        findViewById(R.id.buttonCategory).setOnClickListener(v -> showTab(new CategoryFragment()));
        findViewById(R.id.buttonGif).setOnClickListener(v -> showTab(new GifFragment()));
        findViewById(R.id.buttonMyface).setOnClickListener(v -> showTab(new MyfaceFragment()));

        // Only on first creation: after a configuration change the fragment manager restores the
        // shown tab, and the clip is not opened a second time.
        if (savedInstanceState == null) {
            showTab(new NewCategoryFragment());
            String clipID = getIntent().getStringExtra("cid");
            if (clipID != null) {
                openClip(clipID);
            }
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * As a card tap: the partner app for its clips, NewCreateActivity for a pack on disk, else the
     * clip's card on the see-all screen, where the tap downloads it.
     */
    private void openClip(String clipID) {
        HashMap<String, String> clip = new SQLiteHandler(this).getClipData(clipID);
        // An ID with no stored row does nothing.
        if (clip.isEmpty()) {
            return;
        }
        String clipFileName = clip.get("ClipFileName");
        // For ClipFileName "abc" this is <external storage>/Android/data/<package>/Files/VelriTro
        // Downloads/abc.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName()
                + "/Files/" + ROOT_LOCATION + "/" + clipFileName);
        // Checked before the disk, so a partner clip opens the partner app even when its pack is
        // downloaded.
        if (JertamHelper.isJertam(this, clip.get("GroupIcon"))) {
            JertamHelper.openJertam(this);
        } else if (file.exists() && file.isDirectory()) {
            Intent intent = new Intent(this, NewCreateActivity.class);
            intent.putExtra("ClipID", Integer.valueOf(clip.get("VelritroID")));
            intent.putExtra("ClipName", clip.get("ClipName"));
            intent.putExtra("ClipType", clip.get("ClipType"));
            intent.putExtra("ClipFileName", clipFileName);
            startActivity(intent);
        } else {
            ArrayList<Integer> data = new ArrayList<>();
            data.add(Integer.valueOf(clip.get("VelritroID")));
            Intent intent = new Intent(this, HamburgerMenuActivity.class);
            // Screen 4 given a one-item ID list shows just this clip's card.
            intent.putExtra("current", 4);
            intent.putIntegerArrayListExtra("Data", data);
            intent.putExtra("Title", clip.get("ClipName"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Screen number sent to HamburgerMenuActivity; this menu sends only 0 to 3, 7 and 8.
        int current, title;
        switch (item.getItemId()) {
            case R.id.menu_login:
                current = 0;
                title = R.string.menu_login;
                break;
            case R.id.menu_notices:
                current = 1;
                title = R.string.menu_notices;
                break;
            case R.id.menu_contact_us:
                current = 2;
                title = R.string.menu_contact_us;
                break;
            case R.id.menu_all_groups:
                current = 3;
                title = R.string.menu_all_groups;
                break;
            case R.id.menu_my_download:
                current = 7;
                title = R.string.menu_my_download;
                break;
            case R.id.menu_my_face:
                current = 8;
                title = R.string.menu_my_face;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, HamburgerMenuActivity.class);
        intent.putExtra("current", current);
        // The title goes as resolved text, not as a resource ID.
        intent.putExtra(MESSAGE_EXTRA, getString(title));
        startActivity(intent);
        return true;
    }
}
