/*
 * Lets the user pick a face-shaped outline from a dialog grid and cut the photo passed in as a
 * Base64 "Image" argument to that shape, saving the result as a 400x400 PNG. onCreateView decodes
 * the argument into imageViewOriginal, opens the picker dialog and wires the buttons. The
 * adapter's click handler shows the chosen outline in imageViewCrop and stores its index in
 * lastPosition, which the Next handler later reads to load the matching mask. Three resource
 * arrays are read with that same index: random_imgs_face_list for thumbnails, random_imgs_face for
 * the shown outline and random_imgs_face_crop for the mask. After saving, Next clears the back
 * stack and hands control to NewCreateActivity.
 */
package com.velritro.android.NewCreate;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velritro.android.ClassController.ResizableImageView;
import com.velritro.android.ClassController.collageviews.MultiTouchListener;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CropFaceFragment extends Fragment  {

    private Button buttonBack;
    private Button buttonNext;

    private ImageView imageViewOriginal;
    private ImageView imageViewDialog;

    /**
     * Pool for getRandomString: 10 digits plus 26 lowercase letters, 36 characters in all.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Touch handler set on imageViewOriginal; being static, one instance serves every instance of
     * this fragment.
     */
    public static View.OnTouchListener zoomModeLtn = new MultiTouchListener();

    public static final String ROOT_LOCATION_Preview = "VelriTro Preview" ;
    /**
     * Root folder for saved previews, built in onCreateView from the external storage directory
     * and the package name.
     */
    private String mStorageDir;


    private Dialog dialog;

    private RelativeLayout layoutCrop;

    private ResizableImageView imageViewCrop;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;


    /**
     * Index of the face picked in the dialog; it stays 0 until a pick, so Next without a pick uses
     * the first mask.
     */
    private int lastPosition = 0;
    private Bitmap original = null;
    private String imageBase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_crop_face, container, false);

        layoutCrop = view.findViewById(R.id.Layout6);

        // Previews are written under this root, in the subfolder "VelriTro Preview/NewFace".
        mStorageDir =  Environment.getExternalStorageDirectory() +"/Android/data/"+ getActivity().getPackageName() +"/Files";

        imageViewOriginal = view.findViewById(R.id.imageViewOriginal);
        imageViewCrop = view.findViewById(R.id.imageViewCrop);


        // Without arguments, original stays null and imageViewOriginal shows nothing, but the
        // dialog and buttons are still set up.
        Bundle bundle = getArguments();
        if (bundle != null){
            imageBase = bundle.getString("Image");
            // decodeByteArray returns null when the bytes are not an image, which leaves the view
            // empty.
            byte[] decodedString = Base64.decode(imageBase, Base64.DEFAULT);
            original = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            imageViewOriginal.setImageBitmap(original);
            imageViewOriginal.setScaleType(ImageView.ScaleType.FIT_START);
            // The centering offset is worked out from the view's measured size at this moment.
            imageViewOriginal.setImageMatrix(resetPositionImage(imageViewOriginal));
            imageViewOriginal.setOnTouchListener(zoomModeLtn);

        }

        // The dialog is built with setCancelable(false), so it closes only when a face is picked
        // in the adapter.
        DialogFace();



        buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().onBackPressed();

            }
        });

        buttonNext = view.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap photoBitmap;
                Bitmap maskBitmap;
                try {

                    // Sizes are read at click time, after layout; a zero width or height makes
                    // createScaledBitmap throw, which is caught below and leaves the click with no
                    // effect.
                    int original_view_width = imageViewOriginal.getWidth();
                    int original_view_height = imageViewOriginal.getHeight();
                    int crop_view_width = imageViewCrop.getWidth();
                    int crop_view_height = imageViewCrop.getHeight();

                    // The drawing cache renders what the view currently shows; if it is null, the
                    // scaling call throws and the catch returns.
                    imageViewOriginal.buildDrawingCache();
                    Bitmap originalBitmap = imageViewOriginal.getDrawingCache();

                    photoBitmap = Bitmap.createScaledBitmap(originalBitmap, original_view_width, original_view_height, false);

                    // Same index as the outline picked in the dialog, but read from the crop-mask
                    // array.
                    TypedArray imgs_preview = getResources().obtainTypedArray(R.array.random_imgs_face_crop);
                    Bitmap cropFaceBitmap = BitmapFactory.decodeResource(getResources(), imgs_preview.getResourceId(lastPosition, 0));
                    imgs_preview.recycle();
                    // The mask is scaled to the crop view's size, and the output bitmap takes its
                    // dimensions.
                    maskBitmap = Bitmap.createScaledBitmap(cropFaceBitmap, crop_view_width, crop_view_height, false);
                } catch (Exception e) {
                    Log.e("TAG", "onClick: ", e);
                    return;
                }

                try {
                    // Transparent ARGB_8888 canvas, so pixels outside the mask stay fully
                    // transparent in the PNG.
                    Bitmap bmOverlay = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmOverlay);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    // keep only the part of the photo covered by the face mask
                    canvas.drawBitmap(photoBitmap, imageViewOriginal.getMatrix(), null);
                    // DST_IN keeps the already-drawn photo only where the mask has alpha, scaling
                    // the photo's alpha by the mask's.
                    canvas.drawBitmap(maskBitmap, 0, 0, paint);
                    paint.setXfermode(null);
                    // 8 characters from a 36-character pool give 36^8, about 2.8 trillion,
                    // possible names.
                    String imageFileName = getRandomString(8) +".png";

                    File directoryToSave = new File(mStorageDir + "/" + ROOT_LOCATION_Preview + "/NewFace/");
                    // The mkdirs result is not needed: it is also false when the folder exists,
                    // and the stream below fails if the folder is missing.
                    directoryToSave.mkdirs();
                    File fileToSave = new File(directoryToSave, imageFileName);

                    // The output is always 400x400 whatever the crop view's shape, so a non-square
                    // mask gets stretched.
                    bmOverlay = Bitmap.createScaledBitmap(bmOverlay, 400, 400, false);
                    FileOutputStream fOut = new FileOutputStream(fileToSave);
                    // The finally block closes the stream even if compress throws; any failure
                    // returns before navigation, so the user stays on this screen.
                    try {
                        bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // popBackStack only queues a pop, so the count does not shrink during the loop:
                // with 3 entries, 3 pops are queued.
                for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i)
                {
                    fragmentManager.popBackStack();
                }
                ((NewCreateActivity) getActivity()).openNewClipFragment();
            }
        });


        imageViewDialog = view.findViewById(R.id.imageViewDialog);
        imageViewDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds and shows a fresh dialog each time, replacing the dialog field.
                DialogFace();
                layoutCrop.setVisibility(View.VISIBLE);
            }
        });




        return view;
    }




    /**
     * Returns a translation that centers the drawable in the view. With a 1080-wide view and an
     * 800-wide drawable, x = (1080 - 800) / 2 = 140. If there is no drawable, the exception is
     * logged and an identity matrix is returned.
     */
    private Matrix resetPositionImage(ImageView imageViewOriginal) {
        Matrix matrix=new Matrix();
        try {
            Rect bounds = imageViewOriginal.getDrawable().getBounds();
            matrix.postTranslate((imageViewOriginal.getMeasuredWidth() - bounds.width())/2.0f, (imageViewOriginal.getMeasuredHeight() - bounds.height())/2.0f);
        } catch (Exception e){
            e.printStackTrace();
        }

        return matrix;
    }

    /**
     * Builds a string of max characters, each drawn uniformly from ALLOWED_CHARACTERS; max 0 gives
     * an empty string.
     */
    private static String getRandomString(int max)
    {

        Random random = new Random();
        StringBuilder sb = new StringBuilder(max);
        for (int i = 0; i < max; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Shows a full-screen, untitled dialog with a transparent background and a 3-column vertical
     * staggered grid of face thumbnails.
     */
    private void DialogFace(){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_face);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);



        Typeface ThaiSansNeueRegular = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.ThaiSansNeue_Regular));

        RecyclerView recyclerViewFace = dialog.findViewById(R.id.recyclerViewFace);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerViewFace.setLayoutManager(staggeredGridLayoutManager);

        // Not recycled here, because the adapter reads from this array on every bind.
        TypedArray imgs_preview = getResources().obtainTypedArray(R.array.random_imgs_face_list);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), imgs_preview);
        recyclerViewFace.setAdapter(adapter);

        dialog.show();
    }


    /**
     * Binds thumbnails from the array it is given; a tap stores the pick for the Next handler and
     * closes the dialog.
     */
    public class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        private Context mContext;
        private TypedArray itemList;

        public RecyclerViewAdapter(Context context, TypedArray itemList) {
            this.itemList = itemList;
            mContext = context;
        }

        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(mContext).inflate(R.layout.item_face_dialod, null);
            return new RecyclerViewAdapter.ViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, final int position) {

            int id = itemList.getResourceId(position, 0);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            // The full resource is decoded on each bind, then scaled to a 200x200 thumbnail.
            bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            holder.imageViewFaceDialog.setImageBitmap(bitmap);
            holder.imageViewFaceDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // The thumbnail's position selects the outline from a second array with
                        // the same order.
                        TypedArray imgs_preview = getResources().obtainTypedArray(R.array.random_imgs_face);
                        int item = imgs_preview.getResourceId(position, 0);
                        imgs_preview.recycle();

                        imageViewCrop.setImageResource(item);

                        // The crop view's current size is applied to imageViewOriginal. The photo
                        // is later scaled to the original view's size and the mask to the crop
                        // view's size, so matching sizes line the two bitmaps up.
                        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(imageViewCrop.getWidth(), imageViewCrop.getHeight());


                        imageViewOriginal.setLayoutParams(layoutParam);

                        // The Next handler reads this index to choose the mask.
                        lastPosition = position;

                        // cancel() is the only way the dialog closes, because it is not
                        // cancelable.
                        dialog.cancel();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });


        }



        @Override
        public int getItemCount() {
            // The count comes from the thumbnail array, and the other two arrays are read at these
            // same positions.
            return itemList.length();
        }


        public class ViewHolder extends RecyclerView.ViewHolder{

            private ImageView imageViewFaceDialog;

            public ViewHolder(View itemView) {
                super(itemView);

                imageViewFaceDialog = itemView.findViewById(R.id.imageViewFaceDialog);
            }
        }
    }
}
