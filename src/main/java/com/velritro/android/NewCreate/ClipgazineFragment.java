/*
 * Given a clip id and face images in its arguments, asks the server for the clip's parts and
 * checks which part files and which audio file are already stored under the app's clip folder. It
 * downloads the missing ones with DownloadTask and unzips any zip archives among them. It then
 * starts EncodeAndMuxActivity with the original arguments plus a list of relative clip file names,
 * and finishes the host activity. When nothing is missing, the download is skipped and the
 * activity starts at once. When the download reports null, it deletes the expected part files and
 * finishes without starting anything.
 */
package com.velritro.android.NewCreate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientEltevel;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.EncodeAndMuxActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.GetClipgazine;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClipgazineFragment extends Fragment {

    private static final String TAG = "ClipgazineFragment";

    /**
     * The clip files live in mStorageDir/ROOT_LOCATION/clipFileName/clip.
     */
    private static final String ROOT_LOCATION = "VelriTro Downloads";
    private String mStorageDir;
    private DownloadTask downloadTask;

    private String clipFileName;
    private int ClipID;
    private Bitmap bitmapFace1;
    private Bitmap bitmapFace2;
    private String ClipName;
    private String ClipType;

    private APIInterface apiInterface_eltevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clipgazine, container, false);

        // Built by hand as the external storage root followed by /Android/data/<package>/Files.
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each face is decoded only when its byte array is present.
            byte[] byteArray = bundle.getByteArray("Actor1");
            byte[] byteArray2 = bundle.getByteArray("Actor2");

            if (byteArray != null) {
                bitmapFace1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }

            if (byteArray2 != null) {
                bitmapFace2 = BitmapFactory.decodeByteArray(byteArray2, 0, byteArray2.length);
            }

            clipFileName = bundle.getString("clipFileName");
            // A missing id is sent to the server as 0.
            ClipID = bundle.getInt("ClipID", 0);
            ClipName = bundle.getString("ClipName");
            ClipType = bundle.getString("ClipType");
        }

        try {
            // If building the client throws, the exception is printed and apiInterface_eltevel
            // stays null, which the check below handles.
            apiInterface_eltevel = APIClientEltevel.getClient(getResources(), getActivity()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no client the clipgazine can't be asked for, and the screen stays as it is.
        if (apiInterface_eltevel == null) return view;
        Call<GetClipgazine> call = apiInterface_eltevel.getClipgazine(ClipID, "API_KEY_PLACEHOLDER");
        call.enqueue(new Callback<GetClipgazine>() {
            @Override
            public void onResponse(Call<GetClipgazine> call, Response<GetClipgazine> response) {

                // A user who has left the screen gets nothing more.
                if (!isAdded()) return;
                // Any other status code is dropped silently, and the screen stays as it is.
                if(response.code() == 200) {
                    GetClipgazine getClipgazine = response.body();
                    ArrayList<String> arrayFileName = new ArrayList<>();
                    ArrayList<String> arrayFileNamePath = new ArrayList<>();
                    ArrayList<String> filePartDownloads = new ArrayList<>();

                    String [] pathParts;

                    for (GetClipgazine.ZipFile item : getClipgazine.zipFile) {

                        // Only the first part of each zip entry is used. For "x/part1.zip" the
                        // last segment is "part1.zip"; its base name "part1" is checked on disk,
                        // ".../clip/part1.zip" goes to arrayFileNamePath, and
                        // "clipFileName/clip/part1.zip" goes to arrayFileName. The segment must
                        // contain a dot, or index 1 is out of range.
                        pathParts = item.partInfo.get(0).fileName.split("/");

                        File file = new File(mStorageDir + File.separator + ROOT_LOCATION + File.separator + clipFileName + "/clip/" + pathParts[pathParts.length - 1].split("[.]")[0]);
                        Log.d(TAG, "arrayFileName : " + file.getAbsolutePath());

                        // These full archive paths are used only to delete the parts after a
                        // failed download.
                        arrayFileNamePath.add(file.getAbsolutePath() + "." + pathParts[pathParts.length - 1].split("[.]")[1]);
                        arrayFileName.add(clipFileName + "/clip/" + pathParts[pathParts.length - 1]);

                        if (!file.exists()) {
                            // The full server path is queued, not just its last segment.
                            filePartDownloads.add(item.partInfo.get(0).fileName);
                        }
                    }

                    // The audio is looked up by the last segment of audioPath, the name it is saved
                    // under. Only when that file is missing is the full audioPath queued; its name
                    // always goes into clipFileNameList.
                    pathParts = getClipgazine.audioPath.split("/");
                    File file = new File(mStorageDir + File.separator + ROOT_LOCATION + File.separator + clipFileName + "/clip/" + pathParts[pathParts.length - 1]);
                    if (!file.exists()) {

                        filePartDownloads.add(getClipgazine.audioPath);
                    }
                    arrayFileName.add(clipFileName + "/clip/" + pathParts[pathParts.length - 1]);

                    // The storage check runs before any download; if it fails, an alert is shown
                    // and this fragment is popped.
                    if (!Util.checkSizeMemory200MB()) {
                        Util.alertDialogMemory(getActivity()).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        return;
                    }

                    // Downloads are saved in the same clip folder that the checks above look in;
                    // downloadDone gets the saved files, or null on failure.
                    downloadTask = new DownloadTask(getActivity(), null, null, ROOT_LOCATION + File.separator + clipFileName + "/clip",
                            null, null, null, null, null, null, null, new DownloadTask.PostDownloads() {
                        @Override
                        public void downloadDone(ArrayList<File> downloadFilePaths, final ProgressDialog mProgressDialog) {

                            if(downloadFilePaths != null){
                                for (File item : downloadFilePaths) {

                                    // Only files whose names contain ".zip" are unpacked into the
                                    // clip folder, and the audio file is left as it is.
                                    if (item.getName().contains(".zip")) {
                                        Decompress unzipFile = new Decompress(getActivity(), item, ROOT_LOCATION + File.separator + clipFileName + "/clip");
                                        unzipFile.unzip();
                                    }
                                }
                                // The launch is posted as a separate message after all archives
                                // have been unzipped.
                                new Handler().post(new Runnable() {
                                    public void run() {

                                        mProgressDialog.dismiss();
                                        Bundle bundle = getArguments();

                                        // open EncodeAndMuxActivity with the downloaded clip files
                                        Intent intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                                        // The faces and clip details pass through unchanged, and
                                        // only the name list is added.
                                        intent.putExtras(bundle);
                                        intent.putStringArrayListExtra("clipFileNameList", arrayFileName);
                                        startActivity(intent);
                                        // Finishing the host means Back doesn't return to the
                                        // creation screens.
                                        getActivity().finish();
                                    }
                                });
                            }
                            else if(downloadFilePaths == null) {

                                mProgressDialog.dismiss();
                                // A null result counts as a failed download: any part archives
                                // already on disk are deleted, and the activity finishes in either
                                // case.
                                if(arrayFileNamePath.size() > 0){
                                    for (String item : arrayFileNamePath) {
                                        File file = new File(item);
                                        if (file.exists()){
                                            file.delete();
                                        }
                                    }
                                    getActivity().finish();
                                }
                                else{
                                    getActivity().finish();
                                }
                            }
                        }
                    });

                    if (filePartDownloads.size() > 0){
                        // DownloadTask.execute takes the URLs as an array.
                        String [] arrayFilePartDownloads = new String[filePartDownloads.size()];
                        int i = 0;
                        for (String item : filePartDownloads) {
                            arrayFilePartDownloads[i] = item;
                            i++;
                        }
                        downloadTask.execute(arrayFilePartDownloads);

                    }else{
                        // Every part and the audio are already on disk, so the activity starts
                        // without a download.
                        Bundle bundle = getArguments();

                        // open EncodeAndMuxActivity with the clip files already on disk
                        Intent intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                        intent.putExtras(bundle);
                        intent.putStringArrayListExtra("clipFileNameList", arrayFileName);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetClipgazine> call, Throwable t) {
                // A network failure only cancels the call; the user gets no message.
                call.cancel();
            }
        });

        return view;
    }

}
