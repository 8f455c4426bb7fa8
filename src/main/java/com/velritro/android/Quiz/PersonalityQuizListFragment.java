/*
 * Shows the answers for the chosen "gender" as tappable images and acts on the one the user taps.
 * It reads the same clip arguments as the question screen plus `gender`. `ClipType` selects the
 * layout: a vertical list for "pq" or a two-column staggered grid for "cq". It queries the clip
 * database for filtered rows and builds the adapter from the last row's answer and main-image
 * lists, split on "|". Tapping an item marks it and rebinds, and the action runs when the zoom
 * animation ends. For "pq", faces are merged onto a background and the result is played. For "cq",
 * the clip is downloaded and unzipped if needed and then opened for encoding.
 */
package com.velritro.android.Quiz;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velritro.android.ClassController.Decompress;
import com.velritro.android.ClassController.DownloadTask;
import com.velritro.android.ClassController.MergeImage;
import com.velritro.android.ClassController.Util;
import com.velritro.android.EncodeAndMuxActivity;
import com.velritro.android.PlayClipActivity;
import com.velritro.android.R;
import com.velritro.android.SQLite.SQLiteClipDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PersonalityQuizListFragment extends Fragment {

    /**
     * Parallel arrays: index i holds the thumbnail file name and the matching main image or clip
     * name for the same answer.
     */
    private String[] splitedAnswer, splitedMainImage;
    private View view;
    private RecyclerView recyclerView;
    private Bitmap bitmapFace1, bitmapFace2;
    private String clipFileName;
    private int ClipID;
    private String ClipName, ClipType;

    private ImageView imageViewQuestion, imageViewBack;
    private SQLiteClipDB db;
    /**
     * Kept only so `onDestroy` can cancel a download started from a tap.
     */
    private DownloadTask downloadTask;
    private String gender = "";

    private String mStorageDir;
    private static final String ROOT_LOCATION="VelriTro Downloads";
    private static final String ROOT_LOCATION_Preview ="VelriTro Preview";

    private void findViewById() {
        imageViewQuestion = view.findViewById(R.id.imageViewPqList);
        imageViewBack = view.findViewById(R.id.imgBack);
        recyclerView = view.findViewById(R.id.recycler_pqList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_peronality_quiz_list, container, false);
        findViewById();

        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/"
                + getActivity().getPackageName() + "/Files";

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            byte[] byteArray1 = bundle.getByteArray("Actor1");
            byte[] byteArray2 = bundle.getByteArray("Actor2");
            if (byteArray1 != null) {
                bitmapFace1 = BitmapFactory.decodeByteArray(byteArray1, 0, byteArray1.length);
            }
            if (byteArray2 != null) {
                bitmapFace2 = BitmapFactory.decodeByteArray(byteArray2, 0, byteArray2.length);
            }
            clipFileName = bundle.getString("clipFileName");
            ClipID = bundle.getInt("ClipID", 0);
            ClipName = bundle.getString("ClipName");
            ClipType = bundle.getString("ClipType");
            gender = bundle.getString("gender");
        }

        // Any other clip type gets no layout manager here.
        if (ClipType.equals("pq")){
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        } else if (ClipType.equals("cq")){
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        db = new SQLiteClipDB(getActivity(), clipFileName);
        // Rows filtered by the answer chosen on the question screen; `gender` is null if that key
        // was missing.
        ArrayList<Bundle> list = db.GetPersonalQuizFiltered(gender);
        if (list != null) {
            for (Bundle row : list) {
                String question =row.getString("Question");
                String answer = row.getString("Answer");
                String mainImage = row.getString("MainImage");
                // Each row overwrites both arrays, so only the last row's answers reach the
                // adapter.
                splitedAnswer = answer.split("[|]");
                splitedMainImage = mainImage.split("[|]");
                // The image folder is listed again for every row.
                String sWorkDir = mStorageDir + "/" + ROOT_LOCATION + "/" + clipFileName + "/image";
                File f = new File(sWorkDir);
                File file[] = f.listFiles();
                if (file.length > 0) {
                    for (int i = 0; i < file.length; i++) {
                        // The row's Question column is treated as a file name in the image folder;
                        // a match becomes the header image.
                        if (file[i].getName().equals(question)) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                            imageViewQuestion.setImageBitmap(bitmap);
                        } else if (file[i].getName().equals("InfoNext.png")) {

                        } else if (file[i].getName().equals("InfoBack.png")) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            Bitmap bitmap = BitmapFactory.decodeFile(file[i].getAbsolutePath(), bmOptions);
                            imageViewBack.setImageBitmap(bitmap);
                        }
                    }
                }
            }

            // Built from the last row's arrays; nothing is set when the query returned null.
            recyclerView.setAdapter(new AdapterList(splitedAnswer, splitedMainImage));
            imageViewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rule as the question screen: close the activity on the last back-stack
                    // entry, otherwise pop.
                    if (getFragmentManager().getBackStackEntryCount() == 1) {
                        getActivity().finish();
                    } else {
                        getFragmentManager().popBackStack();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a download started by a "cq" tap; `downloadTask` is null when none was started.
        if (downloadTask != null) {
            downloadTask.onCancel();
        }
    }

    private class AdapterList extends RecyclerView.Adapter<AdapterList.ViewHolder> {
        private String[] splitedAnswer, splitedMainImage;
        /**
         * Position of the tapped item, or -1 before any tap; only one item is marked at a time.
         */
        int selectedPosition = -1;

        public AdapterList(String[] splitedAnswer, String[] splitedMainImage) {
            this.splitedAnswer = splitedAnswer;
            this.splitedMainImage = splitedMainImage;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_pq, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            Log.d("TAG", "onBindViewHolder: " + splitedAnswer[position]);

            // Thumbnail path, for example `<mStorageDir>/VelriTro
            // Downloads/<clipFileName>/image/<answer>`. If the file is missing, the view keeps
            // whatever image it already had.
            String shortPath = ROOT_LOCATION + "/" + clipFileName + "/" + "image" + "/" + splitedAnswer[position];
            String strPath = mStorageDir + "/" + shortPath;
            File img = new File(strPath);
            if (img.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(img.getAbsolutePath(), bmOptions);
                holder.image_view_pq.setImageBitmap(bitmap);
            }
            // Only the tapped item shows the overlay and plays `zoom_out`. The item's action runs
            // in `onAnimationEnd`, not in the click handler.
            if (selectedPosition == position) {
                holder.imageView_selected.setVisibility(View.VISIBLE);
                holder.imageView_selected.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
                holder.imageView_selected.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (ClipType.equals("pq")) {
                            Bitmap bitmapBG = null;
                            // The background is the main image at the same index as the tapped
                            // answer; it stays null if the file is absent.
                            String shortPath = ROOT_LOCATION + "/" + clipFileName + "/" + "image" + "/" + splitedMainImage[position];
                            String strPath = mStorageDir + "/" + shortPath;
                            File img = new File(strPath);
                            if (img.exists()) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bitmapBG = BitmapFactory.decodeFile(img.getAbsolutePath(), bmOptions);
                            }
                            // The text before the first dot is the background id, so "bg12.png"
                            // gives "bg12".
                            String[] imageNameParts = splitedMainImage[position].split("[.]");
                            Log.d("TAG", "onAnimationEnd: " + imageNameParts[0]);
                            ArrayList<Bundle> faceRows = db.GetSceneFaceInfoByBGID(imageNameParts[0]);
                            if (!faceRows.isEmpty()) {
                                for (Bundle bundle : faceRows) {
                                    // Placement values are stored as strings; width and height are
                                    // cut to whole pixels when passed to `MergeImage`.
                                    float faceX = Float.parseFloat(bundle.getString("X"));
                                    float faceY = Float.parseFloat(bundle.getString("Y"));
                                    float deg = Float.parseFloat(bundle.getString("Degree"));
                                    float faceW = Float.parseFloat(bundle.getString("Width"));
                                    float faceH = Float.parseFloat(bundle.getString("Height"));

                                    // Row by row onto the one image, the second row with the second face when there is one;
                                    // the result opens once, after the last row.
                                    int row = faceRows.indexOf(bundle);
                                    // `bitmapBG` becomes each merge's result, so faces pile up.
                                    // With three rows, row 0 places face 1 on the background, row
                                    // 1 places face 2 on that result, and row 2 places face 1
                                    // again.
                                    MergeImage mergeImage = new MergeImage(bitmapBG, row == 1 && bitmapFace2 != null ? bitmapFace2 : bitmapFace1, (int) faceW, (int) faceH, faceX, faceY, deg);
                                    Bitmap mergedBitmap = mergeImage.getmBitmap();
                                    bitmapBG = mergedBitmap;
                                    if (row < faceRows.size() - 1) continue;

                                    String strFolder = mStorageDir + "/" + ROOT_LOCATION + "/" +clipFileName;
                                    File folder = new File(strFolder);
                                    // Creates the clip folder if needed; `img.jpg` is overwritten
                                    // on every run.
                                    folder.mkdirs();
                                    File file = new File(folder, "img.jpg");
                                    // Scaling to the bitmap's own width and height gives a new
                                    // bitmap of the same size.
                                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(mergedBitmap, mergedBitmap.getWidth(), mergedBitmap.getHeight(), false);
                                    try {
                                        FileOutputStream outputStream = new FileOutputStream(file);
                                        // PNG is lossless, so the quality value 100 has no effect
                                        // on it.
                                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();

                                        // `PlayClipActivity` gets the clip identity and the saved
                                        // image's path; finishing here means back does not return
                                        // to the quiz.
                                        Intent playResultIntent = new Intent(getActivity(), PlayClipActivity.class);
                                        playResultIntent.putExtra("ClipID", ClipID);
                                        playResultIntent.putExtra("ClipName", ClipName);
                                        playResultIntent.putExtra("ClipType", ClipType);
                                        playResultIntent.putExtra("clipFileName", clipFileName);
                                        playResultIntent.putExtra("ImagePath", file.getAbsolutePath());
                                        startActivity(playResultIntent);
                                        getActivity().finish();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (ClipType.equals("cq")) {

                            // For "cq" the main-image entry names a clip folder. For example "c3"
                            // is fetched as "c3.zip" and unpacked under `<clipFileName>/clip/c3`.
                            String zipName = splitedMainImage[position] + ".zip";
                            File unZipPath = new File(mStorageDir + File.separator + ROOT_LOCATION + File.separator + clipFileName + "/clip/" + splitedMainImage[position]);
                            // An existing unpacked folder skips the download and opens the clip
                            // directly.
                            if (!unZipPath.exists()) {
                                // Below the storage check a dialog is shown and nothing else
                                // happens; the item stays marked.
                                if (!Util.checkSizeMemory200MB()) {
                                    Util.alertDialogMemory(getActivity()).show();
                                    return;
                                }
                                Log.d("clipFileName", "instantiateItem: " + clipFileName);
                                // The target folder is relative to the storage root, matching the
                                // folder checked above.
                                downloadTask = new DownloadTask(getActivity(), null, null, ROOT_LOCATION + File.separator + clipFileName + "/clip", zipName, null, null
                                        , null, null, null, new DownloadTask.PostDownload() {
                                    @Override
                                    public void downloadDone(final File file, final ProgressDialog progressDialog) {
                                        // A null file counts as failure: the progress dialog is
                                        // closed and an error toast shown.
                                        if (file != null) {
                                            Decompress decompress = new Decompress(getActivity(), file, ROOT_LOCATION + File.separator + clipFileName + "/clip");
                                            decompress.unzip();
                                            // Posts the launch to the looper of the thread running
                                            // this callback, after `unzip` has returned.
                                            final Handler handler = new Handler();
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    progressDialog.dismiss();
                                                    Bundle bundle = PersonalityQuizListFragment.this.getArguments();
                                                    Intent intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                                                    // Forwards every argument, including "gender", then
                                                    // replaces "clipFileName" with the path of the
                                                    // chosen clip relative to the root.
                                                    intent.putExtras(bundle);
                                                    intent.putExtra("clipFileName", clipFileName + "/clip/" + splitedMainImage[position]);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });
                                        } else {
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Unzip Error", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, null);
                                downloadTask.execute("https://dl.example/" + zipName);
                            } else {
                                // Clip already unpacked: same launch as after a download, with no
                                // progress dialog.
                                Bundle bundle = PersonalityQuizListFragment.this.getArguments();
                                Intent intent = new Intent(getContext().getApplicationContext(), EncodeAndMuxActivity.class);
                                intent.putExtras(bundle);
                                intent.putExtra("clipFileName", clipFileName + "/clip/" + splitedMainImage[position]);
                                startActivity(intent);
                                getActivity().finish();
                            }
                            
                        } else
                            Toast.makeText(getActivity(), "can not play! : " + ClipType, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d("TAG", "onAnimationRepeat: ");
                    }
                });
            } else {
                holder.imageView_selected.setVisibility(View.INVISIBLE);
            }

            // A tap records the position and rebinds every item, so the previous mark is hidden
            // and the new item starts its animation.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Zero items when no row was found.
            return splitedAnswer == null ? 0 : splitedAnswer.length;
        }

        /**
         * Holds the answer image and the selection overlay for one item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image_view_pq, imageView_selected;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                image_view_pq = itemView.findViewById(R.id.image_view_pq);
                imageView_selected = itemView.findViewById(R.id.imageView_selected);
            }
        }
    }


}
