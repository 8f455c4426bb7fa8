package com.velritro.android.ClassController;

import android.os.Environment;

public class CheckForSDCard {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
