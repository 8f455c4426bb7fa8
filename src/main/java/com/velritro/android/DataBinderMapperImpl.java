/*
 * Turns a layout resource id plus the root view's tag into the matching generated binding, and
 * maps tags back to layout ids and variable ids back to names. A layout id is first translated to
 * a small internal number and then switched on, and the tag must match that layout's expected
 * string exactly.
 */
package com.velritro.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velritro.android.databinding.DialogProgressLoadingBindingImpl;
import com.velritro.android.databinding.FragmentNewCategoryBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 has
     * to mean an unknown layout.
     */
    private static final int LAYOUT_DIALOGPROGRESSLOADING = 1;

    private static final int LAYOUT_FRAGMENTNEWCATEGORY = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.velritro.android.R.layout.dialog_progress_loading, LAYOUT_DIALOGPROGRESSLOADING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.velritro.android.R.layout.fragment_new_category, LAYOUT_FRAGMENTNEWCATEGORY);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For a layout id not in the table, get yields 0, the check fails and null is returned, so
        // an unknown layout falls through without an exception.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case  LAYOUT_DIALOGPROGRESSLOADING: {
                    // The tag must be exactly the layout path plus the _0 suffix; any other tag on
                    // a known layout throws, with the received tag in the message.
                    if ("layout/dialog_progress_loading_0".equals(tag)) {
                        return new DialogProgressLoadingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_progress_loading is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTNEWCATEGORY: {
                    if ("layout/fragment_new_category_0".equals(tag)) {
                        return new FragmentNewCategoryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_new_category is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // For a known layout only the first root's tag is checked; a missing tag throws, and
        // otherwise the result is null.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
            throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both give 0; for example "layout/other_0" is not in the
        // map and returns 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids without a name, so only 0 maps to "_all".
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Each holder's table is filled by its static block only when the holder class is first used,
     * following Java class initialization.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(1);

        static {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            sKeys.put("layout/dialog_progress_loading_0", com.velritro.android.R.layout.dialog_progress_loading);
            sKeys.put("layout/fragment_new_category_0", com.velritro.android.R.layout.fragment_new_category);
        }
    }
}
