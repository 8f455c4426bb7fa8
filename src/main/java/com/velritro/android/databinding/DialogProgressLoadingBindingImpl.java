package com.velritro.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binds an inflated dialog_progress_loading; it has no views that the code looks up.
 */
public class DialogProgressLoadingBindingImpl extends DialogProgressLoadingBinding {
    public DialogProgressLoadingBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
