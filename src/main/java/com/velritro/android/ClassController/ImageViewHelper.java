/*
 * Builds Glide request options that show a placeholder, let Glide choose the disk cache strategy,
 * center-crop the image and then round its corners by the given radius.
 */
package com.velritro.android.ClassController;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.velritro.android.R;

public class ImageViewHelper {
    private static RequestOptions options;
    /**
     * Each call builds new options and stores them in the static field, replacing the previous
     * ones. The transforms run in order: crop first, then rounding.
     */
    public static RequestOptions getOptions(int radius){

        options = new RequestOptions();
        options
                .placeholder(R.drawable.cc_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transform(new CenterCrop(), new RoundedCorners(radius));

        return options;
    }
}
