/*
 * Extracts a zip archive, read from a file or from an already open stream, into a folder under the
 * app's external Android/data Files directory. Both constructors compute mStorageDir and run
 * _dirChecker; unzip then walks the entries one by one, skips any that would resolve outside the
 * target folder, recreates directories and copies file bodies. ROOT_LOCATION is static, so the
 * stream constructor reuses whatever root the last file-based instance set. unzip logs errors
 * instead of throwing them, and a source zip file is deleted afterwards whether or not extraction
 * succeeded.
 */
package com.velritro.android.ClassController;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private static final String TAG = "UNZIPUTIL";
    private File _zipFile;
    private InputStream _zipFileStream;
    private static String ROOT_LOCATION = "";
    private Context context;

    String mStorageDir = "";

    public Decompress(Context mContext, File zipFile, String mRootLocation) {
        _zipFile = zipFile;
        context = mContext;
        ROOT_LOCATION = mRootLocation;

        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/Files";
        _dirChecker("");
    }

    public Decompress(Context mContext, InputStream zipFileStream) {
        _zipFileStream = zipFileStream;
        context = mContext;

        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + mContext.getPackageName() + "/Files";
        _dirChecker("");
    }

    public void unzip() {
        try {
            Log.i(TAG, "Starting to unzip");
            InputStream fin = _zipFileStream == null ? new FileInputStream(_zipFile) : _zipFileStream;
            ZipInputStream zin = new ZipInputStream(fin);
            // Canonical form plus a trailing separator, so that with root pack a sibling folder
            // packX does not pass the prefix test.
            String basePath = new File(mStorageDir + "/" + ROOT_LOCATION).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v(TAG, "Unzipping " + ze.getName());

                // An entry named ../x.txt canonicalizes to a path outside basePath and is dropped
                // by the check below.
                File outFile = new File(mStorageDir + "/" + ROOT_LOCATION + "/" + ze.getName());
                // Skip entries whose names would place them outside the target folder
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    Log.e(TAG, "Skipping entry outside target folder: " + ze.getName());
                    zin.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    _dirChecker(mStorageDir + "/" + ROOT_LOCATION + "/" + ze.getName());
                } else {
                    // A zip need not list a file's folders as entries of their own.
                    outFile.getParentFile().mkdirs();
                    // The body is copied in 1024-byte reads until the entry ends; read returns -1
                    // at the end of each entry, not of the whole archive.
                    FileOutputStream fout = new FileOutputStream(outFile);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = zin.read(buffer)) != -1) {
                        baos.write(buffer, 0, count);
                        byte[] bytes = baos.toByteArray();
                        fout.write(bytes);
                        baos.reset();
                    }

                    fout.close();
                    zin.closeEntry();
                }

            }
            // Closing the zip stream also closes the underlying input, including a stream handed
            // to the constructor.
            zin.close();
            Log.i(TAG, "Finished unzip");
        } catch (Exception e) {
            Log.e(TAG, "Unzip Error", e);

            if (_zipFile != null) {
                File mFolder = new File(_zipFile.getPath().split(".zip")[0]);

                // Delete Folder
                if (mFolder.delete()) {
                    Log.d(TAG, "Unzip Error \n" + " delete Folder : Finished \n" + _zipFile.getPath().split(".zip")[0]);
                } else {
                    Log.e(TAG, "Unzip Error \n" + " delete Folder: Error \n" + _zipFile.getPath().split(".zip")[0]);
                }
            }
        }

        // Runs after both success and failure, so a file-based archive is deleted, or the failed
        // delete logged, once extraction stops.
        if (_zipFile != null) {
            Log.d(TAG, "unzip: " + _zipFile.getName());

            // Delete Zip File
            File mFile = new File(_zipFile.getPath());
            if (mFile.delete()) {
                Log.d(TAG, "delete zip: Finished");
            } else {
                Log.e(TAG, "delete zip: Error");
            }
        }

    }

    /**
     * Creates dir and any missing parents when it is not already a directory.
     */
    private void _dirChecker(String dir) {
        File f = new File(dir);
        Log.i(TAG, "creating dir " + f.getPath());
        if (dir.length() >= 0 && !f.isDirectory()) {
            f.mkdirs();
        }
    }
}
