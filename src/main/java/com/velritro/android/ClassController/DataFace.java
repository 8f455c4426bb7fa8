/*
 * Read-only holder for two bitmaps with their sizes, a point and a rotation, all set once by the
 * constructor and only read back through getters. Nothing is copied or checked, so the getters
 * return the very bitmap objects passed in and whatever sizes or coordinates the caller supplied,
 * including zero or negative ones.
 */
package com.velritro.android.ClassController;

import android.graphics.Bitmap;

public class DataFace {

    private Bitmap bitmapFace, bitmapBG;
    /**
     * The background's size, then the face's size.
     */
    private int backgroundWidth, backgroundHeight, faceWidth, faceHeight;
    /**
     * The point coordinates and rotation are stored exactly as given; no unit or range is enforced
     * here.
     */
    private float XPoint,YPoint, RotationDegree;

    public DataFace(final Bitmap bitmapFace, final Bitmap bitmapBG, final int backgroundWidth, final int backgroundHeight, final int faceWidth, final int faceHeight, final float XPoint, final float YPoint, final float RotationDegree) {
        this.bitmapFace = bitmapFace;
        this.bitmapBG = bitmapBG;
        this.backgroundWidth = backgroundWidth;
        this.backgroundHeight = backgroundHeight;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
        this.XPoint = XPoint;
        this.YPoint = YPoint;
        this.RotationDegree = RotationDegree;
    }

    public Bitmap getBitmapFace() {
        return bitmapFace;
    }

    public Bitmap getBitmapBG() {
        return bitmapBG;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public int getFaceWidth() {
        return faceWidth;
    }

    public int getFaceHeight() {
        return faceHeight;
    }

    public float getXPoint() {
        return XPoint;
    }

    public float getYPoint() {
        return YPoint;
    }

    public float getRotationDegree() {
        return RotationDegree;
    }
}
