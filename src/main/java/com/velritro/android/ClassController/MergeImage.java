/*
 * Draws one bitmap, scaled to width by height and rotated by deg, on top of a copy of a base
 * bitmap. The constructor does all the work, so each instance holds one finished composite,
 * returned by getmBitmap.
 */
package com.velritro.android.ClassController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MergeImage {

    private Bitmap mBitmap;

    public MergeImage(Bitmap toEditBitmap,
                      Bitmap bitmap, int width, int height, float x, float y, float deg) {
        toEditBitmap = Bitmap.createScaledBitmap(toEditBitmap,
                toEditBitmap.getWidth(), toEditBitmap.getHeight(), false);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        bitmap = rotateImage(bitmap, deg);

        // x and y give the top-left corner of the overlay before rotation. Rotation enlarges the
        // overlay's bounds, so the position is shifted to keep the rotated image centered on the
        // same point. For example, 100x100 at (10,10) rotated 45 degrees becomes about 141x141,
        // centered on (60,60) and drawn at about (-10,-10).
        float computingX = x + width / 2;
        float computingY = y + height / 2;
        computingX -= bitmap.getWidth() / 2;
        computingY -= bitmap.getHeight() / 2;


        this.mBitmap = createSingleImageFromMultipleImages(toEditBitmap, bitmap, computingX, computingY);
    }

    /**
     * The result takes the base image's size and config, so any part of the overlay outside it is
     * clipped.
     */
    private Bitmap createSingleImageFromMultipleImages(Bitmap firstImage, Bitmap secondImage, float x, float y) {
        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setXfermode(null);
        canvas.drawBitmap(firstImage, 0, 0, null);
        canvas.drawBitmap(secondImage, x, y, paint);
        paint.setXfermode(null);

        return result;
    }

    public static Bitmap rotateImage(Bitmap bitmap, float deg) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(bitmap.getWidth(), bitmap.getHeight());
        matrix.setRotate(deg);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }
}
