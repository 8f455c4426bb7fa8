/*
 * Loads a bitmap from the first URL on a background thread and shows it in the given ImageView on
 * the UI thread. If opening the URL throws, the bundled logo decoded beforehand is shown instead;
 * if decoding the stream yields null, the view is cleared.
 */
package com.velritro.android.ClassController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.velritro.android.R;

import java.io.InputStream;
import java.net.URL;

public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    /**
     * Default values of 600 and 600; resizeImage replaces them.
     */
    private int w = 600, h = 600;
    private Bitmap bitmap;
    private Context context;

    public DownloadImage(ImageView bmImage) {
        this.bmImage = bmImage;
        context = bmImage != null ? bmImage.getContext() : null;
    }

    public void resizeImage(int w, int h){
        this.w = w;
        this.h = h;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap image = null;
        try {
            // Decoded first so that a failure in the network steps below leaves the logo as the
            // result.
            image = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            InputStream in = new URL(urldisplay).openStream();
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return image;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        bmImage.setImageBitmap(result);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }
}
