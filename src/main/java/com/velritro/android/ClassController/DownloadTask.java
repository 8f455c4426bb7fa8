/*
 * Downloads one or more URLs in sequence into a folder under the app's external Android/data Files
 * directory while locking the UI and showing progress. onPreExecute shows a non-cancelable
 * progress dialog and disables the scroll view, pager scroll bar and action button; doInBackground
 * writes each response to disk, records the file in outputFiles and publishes one combined
 * percentage; onPostExecute hands outputFile and outputFiles to whichever callbacks were given and
 * relabels the button. The dialog's CANCEL button and the optional cancel button both go through
 * onCancel, which stops the task and deletes what was written.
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

import androidx.viewpager.widget.ViewPager;

import com.velritro.android.fragment.hambergerMenu.ShowFromSeeAll;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask extends AsyncTask<String, Integer, Void> {
    private static final String TAG = "Download Task";
    private Context context;
    private TextView textViewCountDownload;
    private Button buttonText, buttonCancelDownload, btn_preview;
    private ProgressBar progressBarDownload;
    private CustomScrollView myScrollView;
    private ViewPager viewPager;
    /**
     * Either callback may be null; PostDownload receives the last file and PostDownloads the whole
     * list.
     */
    private PostDownload callback;
    private PostDownloads callbacks;
    private FileDescriptor fd;
    private ProgressDialog mProgressDialog;

    String mStorageDir = "";
    private String downloadFileName = "";
    private String downloadDirectory = "";
    /**
     * These three are written on the background thread and read on the UI thread in onPostExecute
     * or onCancel.
     */
    File downloadFolder = null;
    /**
     * Holds the file of the most recent URL, or null if that URL failed; onPostExecute treats
     * non-null as success.
     */
    File outputFile = null;
    ArrayList<File> outputFiles = null;

    public DownloadTask(Context context, Button buttonText, Button btn_preview, String downloadDirectory, String downloadFileName, ProgressBar progressBarDownload, Button buttonCancelDownload, TextView textViewCountDownload, CustomScrollView myScrollView, ViewPager viewPager, PostDownload callback, PostDownloads callbacks) {
        this.context = context;
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files";
        this.buttonText = buttonText;
        this.progressBarDownload = progressBarDownload;
        this.buttonCancelDownload = buttonCancelDownload;
        this.textViewCountDownload = textViewCountDownload;
        this.btn_preview = btn_preview;
        this.myScrollView = myScrollView;
        this.viewPager = viewPager;
        this.downloadDirectory = downloadDirectory;
        this.downloadFileName = downloadFileName;
        this.callback = callback;
        this.callbacks = callbacks;

        // Starts indeterminate until the first progress update gives it a 0 to 100 range; being
        // non-cancelable, it can only be stopped through its CANCEL button.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onCancel();
                dialogInterface.dismiss();
            }
        });

        if (buttonCancelDownload != null) {
            buttonCancelDownload.setEnabled(true);

            buttonCancelDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancel();
                }
            });
        }
    }

    /**
     * Acts only while the task is RUNNING, so a second tap or a tap after completion does nothing.
     * cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, which is why
     * this method restores the buttons and notifies the callbacks itself.
     */
    public void onCancel() {
        if (this.getStatus() == DownloadTask.Status.RUNNING) {
            this.cancel(true);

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

            // With a directory name set, the single target path is removed through
            // ShowFromSeeAll.deleteDir; otherwise each file already registered in outputFiles,
            // including a partly written one, is deleted.
            if (downloadDirectory != null) {
                File mFile = new File(mStorageDir + "/" + downloadDirectory + "/" + downloadFileName);
                if (ShowFromSeeAll.deleteDir(mFile)) {
                    Log.d("TAG", "delete zip: Finished");
                } else {
                    Log.d("TAG", "delete zip: Error");
                }
            } else {
                if (outputFiles.size() > 0) {
                    for (File file : outputFiles) {
                        file.delete();
                    }
                }
            }

            // The null list marks a cancelled run, and the dialog is passed so the receiver can
            // close it.
            if (callbacks != null) callbacks.downloadDone(null, mProgressDialog);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up and the button disabled
        // before any network work starts.
        mProgressDialog.show();

        if (myScrollView != null) myScrollView.setEnableScrolling(false);
        if (viewPager != null) viewPager.setHorizontalScrollBarEnabled(false);
        if (buttonText != null) buttonText.setEnabled(false);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressBarDownload != null) {
            // A value of 0 leaves the bar, the label and the dialog at their previous values.
            if (progress[0] > 0) {
                progressBarDownload.setProgress(progress[0]);
                textViewCountDownload.setText(progress[0] + " %");
            }
        }

        // The first update switches the dialog from the spinning style to a bar from 0 to 100.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        if (progress[0] > 0) {
            mProgressDialog.setProgress(progress[0]);
        }
        if (progress[0] == 99) {
            mProgressDialog.setProgress(progress[0]);
        }

        Log.d(TAG, "onProgressUpdate: " + progress[0]);
    }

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
            // Success relabels the button DELETE at once; failure shows download Failed, then
            // after 3000 ms on the main thread re-enables the button as download Again.
            if (outputFile != null) {
                if (buttonText != null) {
                    buttonText.setEnabled(true);
                    buttonText.setText("DELETE");
                }
            } else {
                if (buttonText != null) {
                    buttonText.setText("download Failed");
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (buttonText != null) {
                            buttonText.setEnabled(true);
                            buttonText.setText("download Again");
                        }
                    }
                }, 3000);

                Log.e(TAG, "Download Failed");
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (buttonText != null) {
                buttonText.setText("download Failed");
            }

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (buttonText != null) {
                        buttonText.setEnabled(true);
                        buttonText.setText("download Again");
                    }
                }
            }, 3000);

            Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
        }

        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(String... params) {
        // A fresh list for each run, so outputFiles holds files from this execution only.
        outputFiles = new ArrayList<>();
        // offset is the overall percentage credited to the files already finished.
        int offset = 0;

        // A cancel stops the run before the next file and before the next chunk.
        for (int i = 0; i < params.length && !isCancelled(); i++) {
            String fileName = getFileName(params[i]);

            try {
                URL url = new URL(params[i]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                int lengthOfFile = connection.getContentLength();

                // A non-200 code fails this file before anything is written or registered.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    throw new IOException("HTTP " + connection.getResponseCode());
                }

                // The toast is posted to the main looper because this code runs on the worker
                // thread.
                if (new CheckForSDCard().isSDCardPresent()) {
                    downloadFolder = new File(mStorageDir + "/" + downloadDirectory);

                    if (!downloadFolder.exists()) {
                        downloadFolder.mkdir();
                        Log.e(TAG, "Directory Created.");
                    }
                } else new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show());

                //If File is not present create directory
                if (!downloadFolder.exists()) {
                    downloadFolder.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                // A fixed downloadFileName makes every URL in the run write to that same file;
                // otherwise each URL gets a name from getFileName.
                if (downloadFileName != null) {
                    outputFile = new File(downloadFolder, downloadFileName);//Create Output file in Main File
                } else {
                    outputFile = new File(downloadFolder, fileName);//Create Output file in Main File
                }

                //Create New File if not present
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }

                // Registered before any byte is written, so onCancel can delete a file that was
                // only partly downloaded. Opening the stream truncates an existing file.
                outputFiles.add(outputFile);

                FileOutputStream fos = new FileOutputStream(outputFile);

                fd = fos.getFD();

                InputStream is = connection.getInputStream();//Get InputStream for connection

                byte[] buffer = new byte[1024];
                int len1 = 0;//init length
                long total = 0;

                while (!isCancelled() && (len1 = is.read(buffer)) != -1) {
                    total += len1;

                    // Progress is split evenly over the files, with whole-number division: with
                    // two URLs, half of the first file gives 50 / 2 = 25 percent, finishing it
                    // gives 50, which becomes offset, and half of the second file then gives 50 +
                    // 25 = 75.
                    int processedSoFar = (int) (total * 100 / lengthOfFile);

                    // Progress of this file, scaled to its share of all files
                    float mPer = (processedSoFar / (params.length));

                    int mFinalPer = (int) (offset + mPer);

                    // Only a file that reaches exactly 100 percent moves offset forward for the
                    // next file.
                    if ((int) (total * 100 / lengthOfFile) == 100) {
                        offset = mFinalPer;
                    }

                    publishProgress(mFinalPer);

                    fos.write(buffer, 0, len1);//Write new file
                }

                //Close the streams after doing task
                fos.close();
                is.close();

            } catch (Exception e) {
                e.printStackTrace();
                outputFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Takes the last path segment, keeps the text before its first dot and appends .m4a when that
     * text contains KK_SOUND, otherwise .zip; a last segment of pack.v2.zip gives pack.zip.
     */
    private String getFileName(String url) {
        String[] segments = url.split("/");
        String[] nameParts = segments[segments.length - 1].split("[.]");
        if (nameParts[0].contains("KK_SOUND")) {
            return nameParts[0] + ".m4a";
        }
        return nameParts[0] + ".zip";
    }

    /**
     * Receives the list of files written in a run, or null when onCancel reports a cancellation.
     */
    public interface PostDownloads {
        void downloadDone(ArrayList<File> files, ProgressDialog progressDialog);
    }

    /**
     * Receives the last output file, which is null when the last URL failed.
     */
    public interface PostDownload {
        void downloadDone(File file, ProgressDialog progressDialog);
    }
}
