/*
 * Hosts one of nine hamburger-menu screens, chosen by the integer "current" intent extra and
 * swapped into hamburger_menu_content by openFragment. Fragments reach the toolbar title and clip
 * image through title() and imageclip(), and they set the back behaviour through setCurrent_fm.
 * Both current_fm and current are static, so every instance shares them and they carry over
 * between launches. Activity results are forwarded to the ActivityResultBus.
 */
package com.velritro.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.velritro.android.fragment.hambergerMenu.ContactUs;
import com.velritro.android.fragment.hambergerMenu.LoginFragment;
import com.velritro.android.fragment.hambergerMenu.LoversFragment;
import com.velritro.android.fragment.hambergerMenu.MyDownloadFragment;
import com.velritro.android.fragment.hambergerMenu.NotiesFragment;
import com.velritro.android.fragment.hambergerMenu.ShowAllClipFragment;
import com.velritro.android.fragment.hambergerMenu.ShowClipFromGroup;
import com.velritro.android.fragment.hambergerMenu.ShowFromSeeAll;
import com.velritro.android.fragmentbottom.MyfaceFragment;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

public class HamburgerMenuActivity extends AppCompatActivity {
    private TextView title;
    private ImageView imageclip;
    /**
     * Back mode read by onClickBack: 1 finishes the activity, 2 pops the fragment back stack, and
     * any other value makes back do nothing. It starts at 1.
     */
    private static int current_fm = 1;
    private FragmentManager supportFragmentManager;
    /**
     * Intent key for the toolbar title text used by screens 0 to 2.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";
    /**
     * Used as the default when the intent has no "current" extra, so such a launch reopens the
     * previous screen. For example, after a launch with 3, a launch without the extra opens screen
     * 3 again; the first launch without it opens screen 0.
     */
    private static int current;
    private Button menu;
    private ImageView imageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamburger_menu);

        Toolbar toolbar = findViewById(R.id.toolbar_hamburger);

        title = toolbar.findViewById(R.id.textTitle_hamburger_menu);
        imageBack = toolbar.findViewById(R.id.imageBack);
        imageclip = toolbar.findViewById(R.id.imageClip);

        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom title TextView shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        current = getIntent().getIntExtra("current", current);

        supportFragmentManager = getSupportFragmentManager();
        // The boolean result is ignored, and a value outside 0 to 8 adds no fragment.
        openFragment(current);
    }

    /**
     * Each case looks up an existing fragment by id and creates one if none is found; either way
     * the same replace into hamburger_menu_content is committed and added to the back stack.
     * Returns true for 0 to 8 and false otherwise.
     */
    private boolean openFragment(int current) {
        switch (current) {
            case 0: {
                // Screens 0 to 2 set the title from MESSAGE_EXTRA, and a missing extra gives null,
                // which TextView shows as empty text; screens 3 to 8 leave the title unchanged
                // here.
                String titleText = getIntent().getStringExtra(MESSAGE_EXTRA);
                title.setText(titleText);
                LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login);
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    // Even the first fragment is added to the back stack, so with current_fm 2 a
                    // back press pops it without finishing the activity.
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, loginFragment).addToBackStack(null)
                            .commit();
                } else {
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, loginFragment).addToBackStack(null)
                            .commit();
                }
                return true;
            }
            case 1: {
                String titleText = getIntent().getStringExtra(MESSAGE_EXTRA);
                title.setText(titleText);
                NotiesFragment fragment = (NotiesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_noties);
                if (fragment == null) {
                    fragment = new NotiesFragment();
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null)
                            .commit();
                }
                return true;
            }
            case 2: {
                String titleText = getIntent().getStringExtra(MESSAGE_EXTRA);
                title.setText(titleText);
                ContactUs fragment = (ContactUs) getSupportFragmentManager().findFragmentById(R.id.fragment_contact_us);
                if (fragment == null) {
                    fragment = new ContactUs();
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null)
                            .commit();
                }
                return true;
            }
            case 3: {
                // Screen 3 receives no arguments, unlike screens 4 to 8.
                ShowAllClipFragment fragment = (ShowAllClipFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_showall);
                if (fragment == null) {
                    fragment = new ShowAllClipFragment();
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null)
                            .commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null)
                            .commit();
                }
                return true;
            }
            case 4: {
                ShowFromSeeAll fragment = (ShowFromSeeAll) getSupportFragmentManager().findFragmentById(R.id.fragment_show_from_seeall);
                if (fragment == null) {
                    fragment = new ShowFromSeeAll();
                    // Only a newly created fragment receives the intent extras as arguments; a
                    // found instance keeps whatever arguments it already had.
                    fragment.setArguments(getIntent().getExtras());
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                }
                return true;
            }
            case 5: {
                ShowClipFromGroup showClipFromGroup = (ShowClipFromGroup) getSupportFragmentManager().findFragmentById(R.id.fragment_showclip_from_group);
                if (showClipFromGroup == null) {
                    showClipFromGroup = new ShowClipFromGroup();
                    showClipFromGroup.setArguments(getIntent().getExtras());
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, showClipFromGroup).addToBackStack(null)
                            .commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, showClipFromGroup).addToBackStack(null).commit();
                }
                return true;
            }
            case 6: {
                LoversFragment fragment = (LoversFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_get_lover);
                if (fragment == null) {
                    fragment = new LoversFragment();
                    fragment.setArguments(getIntent().getExtras());
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                }
                return true;
            }
            case 7: {
                MyDownloadFragment fragment = (MyDownloadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_my_download);
                if (fragment == null) {
                    fragment = new MyDownloadFragment();
                    fragment.setArguments(getIntent().getExtras());
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null)
                            .commit();
                }
                return true;
            }
            case 8: {
                MyfaceFragment fragment = (MyfaceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_myface);
                if (fragment == null) {
                    fragment = new MyfaceFragment();
                    fragment.setArguments(getIntent().getExtras());
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                } else {
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.hamburger_menu_content, fragment).addToBackStack(null).commit();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The view argument is not read; the outcome depends only on current_fm.
     */
    public void onClickBack(View view) {
        switch (current_fm) {
            case 1:
                finish();
                break;
            case 2:
                getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Instance method writing a static field, so the mode set from one screen applies to every
     * instance and remains after this activity is gone.
     */
    public void setCurrent_fm(int current_fm) {
        HamburgerMenuActivity.current_fm = current_fm;
    }

    public TextView title() {
        return title;
    }

    public ImageView imageclip() {
        return imageclip;
    }

    @Override
    public void onBackPressed() {
        onClickBack(imageBack);
    }

    /**
     * Hides the soft keyboard for the window the given view is attached to; flags 0 sets no extra
     * hide conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that normal result handling still happens; the result is then queued
        // on the shared ActivityResultBus as an ActivityResultEvent carrying the request code,
        // result code and data.
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode, resultCode, data));

    }
}
