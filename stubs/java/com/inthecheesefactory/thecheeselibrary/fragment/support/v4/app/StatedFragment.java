// Stand-in for TheCheeseLibrary's StatedFragment, written for this project: an androidx Fragment
// that, while resumed, receives the activity results posted to the ActivityResultBus through its
// own onActivityResult.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import androidx.fragment.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;

public class StatedFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        ActivityResultBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        ActivityResultBus.getInstance().unregister(this);
        super.onPause();
    }
}
