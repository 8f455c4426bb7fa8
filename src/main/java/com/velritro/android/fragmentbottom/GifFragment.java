/*
 * Supplies the fragment's view by inflating the fragment_gif layout against the container without
 * attaching it, because the fragment framework adds the returned view itself.
 */
package com.velritro.android.fragmentbottom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritro.android.R;

public class GifFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gif, container, false);
    }
}
