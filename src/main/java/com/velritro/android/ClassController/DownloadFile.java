/*
 * AsyncTask skeleton for a single file download: the constructor stores the URL and name and logs
 * the URL, while each lifecycle override just defers to the superclass. doInBackground returns
 * null, so onPostExecute receives a null file.
 */
package com.velritro.android.ClassController;

import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;

public class DownloadFile extends AsyncTask<String, Integer, File> {
    private String fileUrl,fileName;
    private PowerManager.WakeLock mWakeLock;

    public DownloadFile(String fileUrl, String fileName){
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        Log.d("TAG","URL Download "+fileUrl);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
    }

    @Override
    protected File doInBackground(String... sUrl) {
        return null;
    }
}
