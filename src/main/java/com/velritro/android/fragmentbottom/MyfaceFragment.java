/*
 * Shows the face images saved under the app's external files folder in a two-column grid, newest
 * first, with a text message standing in when there are none. onCreateView sets mStorageDir before
 * calling imageFace, which lists and downscales every file in the NewFace folder into DataBitmap
 * entries for AdapterAllFace. Each grid item's delete button asks for confirmation, deletes the
 * file, then calls removeAt, which re-reads the whole folder through imageFace. removeAt also
 * toggles tvNoface, so the adapter and fragment share that view.
 */
package com.velritro.android.fragmentbottom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velritro.android.ClassController.Util;
import com.velritro.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyfaceFragment extends Fragment {

    private RecyclerView recyclerView;
    private AdapterAllFace adapterAllFace;
    private FragmentManager supportfragment;
    private TextView tvNoface;
    private String mStorageDir;
    private static final String ROOT_LOCATION_Preview = "VelriTro Preview";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myface, container, false);
        supportfragment = getActivity().getSupportFragmentManager();
        tvNoface = rootView.findViewById(R.id.tvNoface);

        // Base folder for the lookup in imageFace; it has to be set before imageFace runs, or the
        // path would begin with "null".
        mStorageDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/Files";

        ArrayList<DataBitmap> images = imageFace();

        recyclerView = rootView.findViewById(R.id.rvAllFace);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // With an empty folder no adapter is attached, and the empty-state text is the only
        // visible content.
        if (images.size() > 0) {
            adapterAllFace = new AdapterAllFace(getActivity(), images);
            recyclerView.setAdapter(adapterAllFace);
            tvNoface.setVisibility(View.GONE);
        } else {
            tvNoface.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Returns an empty list when the folder is missing or is a plain file; otherwise one decoded
     * bitmap per entry, keeping its path for later deletion.
     */
    private ArrayList<DataBitmap> imageFace() {
        ArrayList<DataBitmap> faces = new ArrayList<>();
        String path = mStorageDir + "/" + ROOT_LOCATION_Preview + "/" + "NewFace" + "/";
        File newFolder = new File(path);

        if (!newFolder.exists() || !newFolder.isDirectory()) {
            return faces;
        }

        File[] files = newFolder.listFiles();
        // newest first
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {

                // Sorts by descending modification time: a file changed at 200 ms goes before one
                // changed at 100 ms, and equal times keep compare at 0.
                if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                    return -1;
                } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }

        });

        if (files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true; // the size first, for the sample size
                BitmapFactory.decodeFile(files[i].getAbsolutePath(), bitmapOptions);
                // Util.getSampleSize receives the real dimensions and a 1024 by 1024 target to
                // choose the downscaling factor for the second decode.
                bitmapOptions.inSampleSize = Util.getSampleSize(bitmapOptions, 1024, 1024);
                bitmapOptions.inJustDecodeBounds = false;
                // The second decode reads pixels at the chosen sample size; the result goes into
                // the list as returned, paired with the file's path.
                Bitmap myBitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath(), bitmapOptions);
                faces.add(new DataBitmap(myBitmap, files[i].getPath()));
            }
        }
        return faces;
    }

    /**
     * Pairs a decoded bitmap with its source path, so the delete handler can find the file behind
     * a grid cell.
     */
    private class DataBitmap {
        public Bitmap bitmap;
        public String filePath;

        public DataBitmap(Bitmap bitmap, String filePath) {
            this.bitmap = bitmap;
            this.filePath = filePath;
        }

    }

    /**
     * Binds each DataBitmap to an item_face cell; it holds the list that removeAt later replaces.
     */
    public class AdapterAllFace extends RecyclerView.Adapter<AdapterAllFace.ViewHolder> {
        private LayoutInflater mInflater;
        private ArrayList<DataBitmap> faces;

        // data is passed into the constructor
        AdapterAllFace(Context context, ArrayList<DataBitmap> faces) {
            this.mInflater = LayoutInflater.from(context);
            this.faces = faces;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_face, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.imgFace.setImageBitmap(faces.get(position).bitmap);
        }

        @Override
        public int getItemCount() {
            return faces.size();
        }

        /**
         * Replaces the list with a fresh folder read instead of removing one entry, then signals
         * removal at position and a change from position onward, using the new size as the count.
         * It updates the empty-state text from that new size.
         */
        public void removeAt(int position) {
            faces = imageFace();
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, faces.size());
            if (faces.size() == 0) {
                tvNoface.setVisibility(View.VISIBLE);
            } else {
                tvNoface.setVisibility(View.GONE);
            }
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView imgFace;
            private Button delete;

            ViewHolder(View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.btnDelete);
                imgFace = itemView.findViewById(R.id.imgFace);
                // The button font comes from an asset whose path is kept in the ThaiSansNeue_Bold
                // string resource; the underline flag is OR-ed onto the existing paint flags.
                delete.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.ThaiSansNeue_Bold)));
                delete.setPaintFlags(delete.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The dialog can't be dismissed by tapping outside. "CANCEL" sits in the
                        // positive slot with no listener and just closes it; "DELETE" sits in the
                        // negative slot.
                        builder.setCancelable(false);
                        builder.setMessage("คุณต้องการลบใบหน้าจริงหรือ ?");
                        builder.setPositiveButton("CANCEL", null);
                        builder.setNegativeButton("DELETE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter position is read when DELETE is tapped, so it
                                // reflects the holder's current place in the list.
                                File file = new File(faces.get(getAdapterPosition()).filePath);
                                // removeAt runs only if the file was actually deleted, so a failed
                                // delete leaves the grid unchanged.
                                if (file.delete()) {
                                    removeAt(getAdapterPosition());
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }
        }
    }
}
