package com.velritro.android.ClassController;

import android.graphics.Bitmap;

/**
 * Holds two bitmaps, two pairs of sizes, a point and a rotation. Fields are set only in the
 * constructor and have no setters.
 */
public class DataFace {

    private Bitmap bitmapFace, bitmapBG;
    /**
     * WIDTH/HEIGHT and Width/Height are separate fields. getWIDTH and getWidth return different
     * values.
     */
    private int WIDTH, HEIGHT, Width, Height;
    private float XPoint,YPoint, RotationDegree;

    public DataFace(final Bitmap bitmapFace, final Bitmap bitmapBG, final int WIDTH, final int HEIGHT, final int Width, final int Height, final float XPoint, final float YPoint, final float RotationDegree) {
        this.bitmapFace = bitmapFace;
        this.bitmapBG = bitmapBG;
        this.WIDTH = WIDTH;
        this.HEIGHT = HEIGHT;
        this.Width = Width;
        this.Height = Height;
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

    public int getWIDTH() {
        return WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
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
