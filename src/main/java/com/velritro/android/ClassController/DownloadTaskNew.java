/*
 * Downloads one or more URLs over HTTP into a folder under the app's external files path and shows
 * progress in a ProgressDialog and in optional row widgets. The constructor builds the dialog and
 * connects its CANCEL button and the optional cancel button to onCancel. onPreExecute shows the
 * dialog and doInBackground streams each URL to a file while reporting one combined percentage.
 * onProgressUpdate moves that percentage to the UI, and onPostExecute gives PostDownload the last
 * file and PostDownloads the whole list. outputFile and outputFiles are written on the worker
 * thread and read on the UI thread; a null outputFile after the run puts the button into its
 * failed state.
 */
package com.velritro.android.ClassController;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velritro.android.fragment.hambergerMenu.ShowFromSeeAll;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The params are URL strings and the progress value is an overall percentage from 0 to 100. There
 * is no result value; the outcome is read from outputFile and outputFiles.
 */
public class DownloadTaskNew extends AsyncTask<String, Integer, Void> {

    private static final String TAG = "Download_Task";
    /**
     * This name is used only when exactly one URL is downloaded. The constructor sets it to
     * clipName plus .zip, so clip "intro" gives "intro.zip".
     */
    private String downloadFileName = "";
    /**
     * This is a subfolder of mStorageDir. When it is null, onCancel deletes the listed outputFiles
     * instead of the single named file.
     */
    private String downloadDirectory = "";
    private Context context;
    private Button buttonText;
    private ProgressBar progressBarDownload;
    private Button buttonCancelDownload;
    private TextView textViewCountDownload;
    private Button btn_preview;
    private ProgressDialog mProgressDialog;
    /**
     * Called from onPostExecute with the last outputFile, which may be null.
     */
    private PostDownload callback;
    /**
     * Called from onPostExecute with every listed file, and from onCancel with null while the task
     * is running.
     */
    private PostDownloads callbacks;
    private FileDescriptor fd;

    public interface PostDownload {
        void downloadDone(File outputFile, ProgressDialog mProgressDialog);
    }

    public interface PostDownloads {
        void downloadDone(ArrayList<File> outputFiles, ProgressDialog mProgressDialog);
    }

    String mStorageDir = "";
    File downloadFolder = null;
    /**
     * Holds the file most recently opened for writing and is reset to null when a URL's download
     * throws. After the loop it reflects only the last URL: if the first URL fails and the second
     * succeeds, it holds the second file.
     */
    File outputFile = null;
    /**
     * Created at the start of doInBackground. A file is added before its bytes are copied, so a
     * copy that fails or is cancelled can still be listed.
     */
    private ArrayList<File> outputFiles = null;

    /**
     * clipName names the output file for a single URL. The widgets and either callback may be
     * null, but onProgressUpdate uses textViewCountDownload whenever progressBarDownload is
     * non-null.
     */
    public DownloadTaskNew(Context context, Button buttonText, Button btn_preview, String downloadDirectory, String clipName, ProgressBar progressBarDownload, Button buttonCancelDownload, TextView textViewCountDownload, PostDownload callback, PostDownloads callbacks) {
        this.context = context;
        // base path for downloaded files of this app
        mStorageDir = Environment.getExternalStorageDirectory() +
                "/Android/data/" + context.getPackageName() + "/Files";
        this.buttonText = buttonText;
        this.progressBarDownload = progressBarDownload;
        this.buttonCancelDownload = buttonCancelDownload;
        this.textViewCountDownload = textViewCountDownload;
        this.btn_preview = btn_preview;
        this.downloadDirectory = downloadDirectory;
        String clipFileName = clipName + ".zip";
        Log.d("clipFileName", "instantiateItem: " + clipFileName);
        downloadFileName = clipFileName;

        this.callback = callback;
        this.callbacks = callbacks;
        // The dialog starts indeterminate, and the back key can't close it. It leaves
        // indeterminate mode at the first progress update.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // onCancel runs before the dismiss, so files are removed and PostDownloads receives this
        // same dialog while it is still showing.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadTaskNew.this.onCancel();
                dialog.dismiss();
            }
        });

        // The external cancel button is enabled here and disabled again in onPostExecute.
        if(buttonCancelDownload != null){
            buttonCancelDownload.setEnabled(true);
            buttonCancelDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadTaskNew.this.onCancel();
                }
            });
        }
    }

    /**
     * Does nothing unless the task is RUNNING, so a second tap or a tap after completion has no
     * effect. cancel(true) interrupts the worker, which stops at its next isCancelled check, and
     * the UI is restored at once without waiting. A cancelled AsyncTask gets onCancelled instead
     * of onPostExecute, so this method is the one that reports to PostDownloads, passing a null
     * list.
     */
    public void onCancel() {
        if (getStatus() == Status.RUNNING) {
            cancel(true);
            if (buttonText != null) {
                buttonText.setVisibility(View.VISIBLE);
            }
            if (btn_preview != null) {
                btn_preview.setVisibility(View.VISIBLE);
            }
            if (progressBarDownload != null) {
                progressBarDownload.setVisibility(View.GONE);
            }
            if (buttonCancelDownload != null) {
                buttonCancelDownload.setVisibility(View.GONE);
            }
            if (textViewCountDownload != null) {
                textViewCountDownload.setVisibility(View.GONE);
            }
            if (buttonText != null) {
                buttonText.setEnabled(true);
            }
            // With a directory set, this removes the path built from downloadDirectory and
            // downloadFileName, which is the file written when a single URL is downloaded.
            if (downloadDirectory != null) {
                File mediaStorageDir = new File(mStorageDir + "/" + downloadDirectory + "/" + downloadFileName);

                if (ShowFromSeeAll.deleteDir(mediaStorageDir)) {
                    Log.d("TAG", "delete zip: Finished");
                } else {
                    Log.d("TAG", "delete zip: Error");
                }
            } else {
                // Deletes every file listed so far, including one whose copy was interrupted.
                if (outputFiles.size() > 0) {
                    for (File file : outputFiles) {
                        file.delete();
                    }
                }
            }
            if (callbacks != null) {
                callbacks.downloadDone(null, mProgressDialog);
            }
        }
    }

    /**
     * Each URL is handled in turn with its own connection. An exception for one URL is logged,
     * clears outputFile and lets the loop go on to the next URL.
     */
    @Override
    protected Void doInBackground(String... urls) {

        outputFiles = new ArrayList<>();
        // Holds the sum of the shares of files already completed. Each file adds up to 100 /
        // urls.length on top of it.
        int percentage = 0;

        // A cancel stops the run before the next file and before the next chunk.
        for (int i = 0; i < urls.length && !isCancelled(); i++) {
            String fileName = getFileName(urls[i]);
            try {
                URL url = new URL(urls[i]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                // The Content-Length in bytes, used as the divisor for this file's own percentage.
                int fileLength = connection.getContentLength();
                // A response that is not OK fails this file before anything is written or listed
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                CheckForSDCard cd = new CheckForSDCard();
                // Check for SD Card
                if (!cd.isSDCardPresent()) {
                    // The toast is posted to the main looper because this code runs on the worker
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show());

                } else {
                    downloadFolder = new File(mStorageDir + "/" + downloadDirectory);
                    // create the directory if it does not exist
                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdir();
                        Log.e(TAG, "Directory Created.");
                    }
                }

                // create the directory if it still does not exist
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                // One URL is written to downloadFileName; with several, each keeps its own name.
                if (downloadFileName != null && urls.length == 1) {
                    outputFile = new File(downloadFolder, downloadFileName);// Create Output file in Main External
                } else {
                    outputFile = new File(downloadFolder, fileName);// Create Output file in Main External
                }
                // check file is exist
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");

                }

                outputFiles.add(outputFile);
                FileOutputStream fos = new FileOutputStream(outputFile);
                fd = fos.getFD();
                InputStream is = connection.getInputStream();// Get InputStream for connection
                byte[] buffer = new byte[1024];// Set buffer type
                int len1 = 0;// init length
                long total = 0;
                // The cancel flag is checked before each read, so a cancel stops the copy before
                // the next read. The bytes written so far stay in the file.
                while (!isCancelled() && (len1 = is.read(buffer)) != -1) {
                    total += len1; // total = total + len1

                    Integer[] p = new Integer[1];
                    // Take 2 URLs, with the first finished and 50 of 200 bytes of the second read.
                    // percentage is 50 and the file's own percent is 25, so the result is 50 + 25
                    // / 2 = 62 in integer math.
                    p[0] = percentage + ((int) ((total * 100 / fileLength) / urls.length)); // overall percent across all files
                    // The running total is stored in percentage only when this file's own percent
                    // reaches exactly 100, and it becomes the base for the next file.
                    if ((int) (total * 100 / fileLength) == 100) {
                        percentage = p[0];
                    }

                    publishProgress(p[0]);

                    fos.write(buffer, 0, len1);// write to buffer
                }
                fos.close();
                is.close();// close all connection
            } catch (Exception e) {
                e.printStackTrace();// print error to log
                outputFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Takes the last path segment and keeps the text before its first dot. It appends .m4a if that
     * text contains KK_SOUND and .zip otherwise, so ".../clip01.mp4" gives "clip01.zip".
     */
    private String getFileName(String url) {
        String[] segments = url.split("/");
        String fileName = segments[segments.length - 1];
        String[] nameParts = fileName.split("[.]");

        if (nameParts[0].contains("KK_SOUND")) {
            return nameParts[0] + ".m4a";
        } else {
            return nameParts[0] + ".zip";
        }
    }

    /**
     * Runs on the UI thread before the worker starts. The download button stays disabled until
     * onPostExecute, onCancel or the delayed retry enables it again.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
        if (buttonText != null) {
            buttonText.setEnabled(false);
        }
    }

    /**
     * A value at or below zero leaves both bars as they are. The dialog switches to a determinate
     * 0 to 100 scale at the first update, whatever the value.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressBarDownload != null) {
            if (values[0] > 0) {
                progressBarDownload.setProgress(values[0]);
                textViewCountDownload.setText(values[0] + " %");
            }
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        if (values[0] > 0) {
            mProgressDialog.setProgress(values[0]);
        }
        if (values[0] == 99) {
            mProgressDialog.setProgress(values[0]);
        }
        Log.d(TAG, "onProgressUpdate: " + values[0]);
    }

    /**
     * Runs on the UI thread only when the task was not cancelled. Both callbacks receive the same
     * dialog, and this method does not dismiss it.
     */
    @Override
    public void onPostExecute(Void result) {
        if (buttonCancelDownload != null) {
            buttonCancelDownload.setEnabled(false);
        }
        if (callback != null) {
            callback.downloadDone(outputFile, mProgressDialog);
        }

        if (callbacks != null) {
            callbacks.downloadDone(outputFiles, mProgressDialog);
        }

        try {
            // Success is judged only by outputFile, so a run whose last URL succeeded shows DELETE
            // even if earlier URLs failed.
            if (outputFile != null) {
                if (this.buttonText != null) {
                    this.buttonText.setEnabled(true);
                    this.buttonText.setText("DELETE");
                }
            } else {
                if (this.buttonText != null) {
                    this.buttonText.setText("download Failed");
                }
                // new Handler() binds to the UI thread's looper here. After 3000 ms it enables the
                // button again and relabels it for another try.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (DownloadTaskNew.this.buttonText != null) {
                            DownloadTaskNew.this.buttonText.setEnabled(true);
                            DownloadTaskNew.this.buttonText.setText("download Again");
                        }
                    }
                }, 3000);
                Log.e(TAG, "Download Failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.buttonText != null) {
                this.buttonText.setText("download Failed");
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (DownloadTaskNew.this.buttonText != null) {
                        DownloadTaskNew.this.buttonText.setEnabled(true);
                        DownloadTaskNew.this.buttonText.setText("download Again");
                    }
                }
            }, 3000);
            Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
        }

        super.onPostExecute(result);
    }
}
