/*
 * Extends ImageView to cycle through a list of bitmaps, changing the image every interval
 * milliseconds with a Handler on the thread that created the view. Images are added first, and
 * then launchAnimation starts the loop. stopImage ends the loop and recycles every bitmap, after
 * which those bitmaps can no longer be drawn.
 */
package com.velritro.android.ClassController;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageViewWithAnimation extends ImageView {

    private ArrayList<Bitmap> bitmapArray;
    public Context mContext;
    public boolean stopRunnable = false;
    private int currentPosition;
    /**
     * The delay between frames in milliseconds. A new value applies from the next scheduled frame.
     */
    private int interval = 1000;
    private Handler mHandler;
    public Thread animationThread;


    public ImageViewWithAnimation(Context context) {
        this(context, null);
    }

    public ImageViewWithAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewWithAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mHandler = new Handler();
        bitmapArray = new ArrayList<>();
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void addImages(Bitmap... toAdd) {
        for (Bitmap b : toAdd)
            bitmapArray.add(b);
    }

    public void addImage(Bitmap bitmap) {
        bitmapArray.add(bitmap);
    }

    /**
     * With two or more bitmaps the loop starts at once at index 1, because getNextImagePosition
     * advances before the first frame. A single bitmap is shown without cycling, and an empty list
     * hides the view.
     */
    public void launchAnimation() {
        if (bitmapArray.size() > 1) {
            showNextImage.run();
        } else if (bitmapArray.size() == 1) {
            this.setImageBitmap(bitmapArray.get(0));
        } else {
            this.setVisibility(GONE);
        }

    }

    // shows the next bitmap and reschedules itself until stopped
    Runnable showNextImage = new Runnable() {
        @Override
        public void run() {
            if (!stopRunnable) {
                setImageBitmap(bitmapArray.get(getNextImagePosition()));
                mHandler.postDelayed(showNextImage, interval);
            }
        }
    };

    /**
     * Wraps to 0 after the last index, so with 3 bitmaps the order is 1, 2, 0, 1 and so on.
     */
    public int getNextImagePosition() {
        if (bitmapArray.size() > currentPosition + 1)
            currentPosition++;
        else
            currentPosition = 0;
        return currentPosition;
    }

    /**
     * The flag stops the next scheduled run from drawing or rescheduling. Runs already posted to
     * the Handler are not removed.
     */
    public void stopImage() {

        stopRunnable = true;

        for (Bitmap bitmap : bitmapArray) {
            bitmap.recycle();
        }


    }
}
