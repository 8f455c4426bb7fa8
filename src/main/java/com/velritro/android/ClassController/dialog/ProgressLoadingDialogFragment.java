package com.velritro.android.ClassController.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velritro.android.R;
import com.velritro.android.databinding.DialogProgressLoadingBinding;

/**
 * A loading dialog that the user can't dismiss; it stays until dismiss() is called.
 */
public class ProgressLoadingDialogFragment extends DialogFragment {

    /**
     * The context must be the FragmentActivity the dialog shows over.
     */
    public void show(Context context) {
        setCancelable(false);
        show(((FragmentActivity) context).getSupportFragmentManager(), "ProgressLoadingDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogProgressLoadingBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_progress_loading, container, false);
        return binding.getRoot();
    }
}
