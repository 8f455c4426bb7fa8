/*
 * Exposes the three views the code reaches in fragment_new_category as final fields. The generated
 * subclass finds them and passes them in once, through the constructor.
 */
package com.velritro.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Binding of layout fragment_new_category: the group banner pager, its dots and the list of content
 * sections.
 */
public abstract class FragmentNewCategoryBinding extends ViewDataBinding {
    /**
     * Set only in the constructor, so each field keeps the view found when the binding was made.
     */
    public final CirclePageIndicator dotsIndicator;
    public final RecyclerView recyclerView;
    public final ViewPager viewPagerBanner;

    protected FragmentNewCategoryBinding(View root, CirclePageIndicator dotsIndicator, RecyclerView recyclerView,
                                         ViewPager viewPagerBanner) {
        super(root);
        this.dotsIndicator = dotsIndicator;
        this.recyclerView = recyclerView;
        this.viewPagerBanner = viewPagerBanner;
    }
}
