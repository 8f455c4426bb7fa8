/*
 * Finds the three views by ID in the inflated root and hands them to the base binding.
 */
package com.velritro.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.velritro.android.R;

/**
 * Binds an inflated fragment_new_category by looking up its views.
 */
public class FragmentNewCategoryBindingImpl extends FragmentNewCategoryBinding {
    public FragmentNewCategoryBindingImpl(DataBindingComponent bindingComponent, View root) {
        // An ID missing from the layout leaves that field null.
        super(root, root.findViewById(R.id.dotsIndicator), root.findViewById(R.id.recyclerView),
                root.findViewById(R.id.viewPagerBanner));
    }
}
