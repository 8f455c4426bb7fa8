/*
 * Copies a prebuilt SQLite file from a folder on external storage into the app's private database
 * location, so that the SQLiteOpenHelper base opens that copy under the same name. The constructor
 * derives both paths from one argument: a source path under GetZipDirectory and a target path from
 * Context.getDatabasePath. checkExists must run before the database is first opened, because it
 * copies only while the private file is still missing. onCreate covers the case where no source
 * file exists.
 */
package com.velritro.android.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteHelper";
    /**
     * Absolute target path in the app's database directory, named after the last segment of the
     * constructor argument.
     */
    private String dbPath;
    /**
     * Absolute path of the source file to copy, which may not exist.
     */
    private String assetPath;
    private Context context;
    private static final int DATABASE_VERSION = 1;
    /**
     * Suffix appended to the source folder, giving ".../db/clip.db" with the platform separator.
     */
    private static String DB_PATH = File.separator +"db"+File.separator+"clip.db";
    private static String DATABASE_NAME = "TEST_DB";
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    private static String FILES = "Files";


    public SQLiteHelper(Context context, String data_base) throws IOException{
        // The helper's database name is the last '/'-separated segment, for example "packs/set1"
        // gives "set1", the same name used for dbPath below, so the base class opens the copied
        // file.
        super(context, data_base.split("/")[data_base.split("/").length-1], null, DATABASE_VERSION);
        this.context = context;
        String[] paths = data_base.split("/");
        // For "packs/set1" this yields "<zip directory>/packs/set1/db/clip.db".
        assetPath = GetZipDirectory(context).getAbsolutePath()+File.separator+data_base+DB_PATH;
        Log.i(TAG, assetPath);
        dbPath = context.getDatabasePath(paths[paths.length - 1]).getAbsolutePath();
    }

    public void checkExists() throws IOException{
        Log.i(TAG, "checkExists()");

        //Check of the database exists if not create one.
        File dbFile = new File(dbPath);
        File assetFile = new File(assetPath);

        Log.d(TAG, "checkExists: dbFile "+dbFile.exists()+" : assetFile "+assetFile.exists());

        // An existing private copy is never overwritten, and nothing happens when the source is
        // absent.
        if (dbFile.exists() || !assetFile.exists()){
            //do nothing db has already been created or assets folder is empty
        }
        else{
            //Create a database
            Log.i(TAG, "creating database..");
            // The database directory may not exist yet on a fresh install, so it is created before
            // the output stream is opened.
            dbFile.getParentFile().mkdirs();
            //Open your local db as the input stream
            InputStream myInput = new FileInputStream(assetPath);
            OutputStream myOutput = null;
            boolean copied = false;
            try {
                //Open the empty db as the output stream
                myOutput = new FileOutputStream(dbPath, false);

                //transfer bytes from the input file to the output file
                byte[] buffer = new byte[20*1024];
                int length;
                // Reads in 20 KB chunks until read signals the end of the stream.
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                    Log.i(TAG, "copying..");
                }

                myOutput.flush();
                // Set only after every chunk is written and flushed, so any exception leaves it
                // false.
                copied = true;
            } finally {
                //Close the streams; a copy cut short is removed, so no partial file passes for the database
                if (myOutput != null) {
                    myOutput.close();
                }
                myInput.close();
                if (!copied) {
                    // A failed copy deletes the target, so the next call to checkExists tries the
                    // copy again.
                    dbFile.delete();
                }
            }

            Log.i(TAG, assetPath + " has been copied to " + dbFile.getAbsolutePath());

        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        File assetFile = new File(assetPath);
        // Runs only when the base helper creates a new database and there is no source file; it
        // then opens a second file whose path is dbPath with ".db" appended.
        if(!assetFile.exists()) {
            Log.i(TAG, "creating util database..");
            SQLiteDatabase.openOrCreateDatabase(dbPath + ".db", null);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public File GetZipDirectory(Context context) {
        String resultPath;
        // When Build.PRODUCT is exactly "sdk" the storage root is used directly; otherwise the
        // app-specific folder from getExternalDir is used.
        if (Build.PRODUCT.equals("sdk")) {
            resultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            resultPath = getExternalDir(context).getPath();
        }
        return new File(resultPath);
    }

    public static File getExternalDir(Context context) {
        // For example "<external storage>/Android/data/<package>/Files/VelriTro Downloads".
        String dirLocation = "/Android/data/" + context.getPackageName() + File.separator + FILES + File.separator + ROOT_LOCATION;
        // Builds the path as a string and does not create the directory.
        return new File(Environment.getExternalStorageDirectory().getPath() + dirLocation);
    }
}
