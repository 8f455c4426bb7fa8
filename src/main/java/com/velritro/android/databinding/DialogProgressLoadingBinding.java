package com.velritro.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout dialog_progress_loading, the modal loading dialog.
 */
public abstract class DialogProgressLoadingBinding extends ViewDataBinding {
    protected DialogProgressLoadingBinding(View root) {
        super(root);
    }
}
