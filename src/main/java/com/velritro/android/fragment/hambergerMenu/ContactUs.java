package com.velritro.android.fragment.hambergerMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.R;

/**
 * Screen 2 of HamburgerMenuActivity: how to reach the app's team. Back leaves the activity.
 */
public class ContactUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HamburgerMenuActivity) getActivity()).setCurrent_fm(1);
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }
}
