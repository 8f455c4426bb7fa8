/*
 * Lets the user place a gallery photo over a pack's plate image and bakes it into the pack's
 * background. The photo view's touch gestures move, scale and rotate it; on Next, saveBackground
 * maps the photo through the same transforms into plate pixels, masks it by the plate's alpha and
 * writes a PNG before the activity moves on. A save failure keeps the user on this screen.
 */
package com.velritro.android.NewCreate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.velritro.android.ClassController.Util;
import com.velritro.android.ClassController.collageviews.MultiTouchListener;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * For packs with face/pic1_plate.png: the user picks a photo from the gallery and moves it over
 * the plate. Next clips the photo to the plate, saves it as the pack's img_bg.png, which
 * RenderClip draws over each frame, and opens the new clip screen.
 */
public class ChooseImageBGFragment extends StatedFragment {

    private static final int REQUEST_GALLERY = 1;
    private static final String ROOT_LOCATION = "VelriTro Downloads";

    private ImageView imageViewPlate;
    private ImageView imageViewPhoto;
    private Bitmap plate;
    /**
     * Stays null until a pick succeeds, and Next refuses to go on while it is.
     */
    private Bitmap original = null;
    private String packDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_image_bg, container, false);

        // Needs a ClipFileName argument; the path matches the one MainActivity checks for
        // downloaded packs.
        packDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName()
                + "/Files/" + ROOT_LOCATION + "/" + getArguments().getString("ClipFileName");

        imageViewPlate = view.findViewById(R.id.imageViewPlate);
        plate = BitmapFactory.decodeFile(packDir + "/face/pic1_plate.png");
        imageViewPlate.setImageBitmap(plate);

        imageViewPhoto = view.findViewById(R.id.imageViewPhoto);
        // The listener changes the view's translation, scale and rotation, which getMatrix
        // reflects when the photo is saved.
        imageViewPhoto.setOnTouchListener(new MultiTouchListener());

        view.findViewById(R.id.buttonPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);
            }
        });

        view.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (original == null) {
                    Toast.makeText(getActivity(), "Select Image", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // On a write error the failure is logged and the clip screen is not opened.
                    saveBackground();
                } catch (IOException e) {
                    Log.e("TAG", "onClick: ", e);
                    return;
                }
                ((NewCreateActivity) getActivity()).openNewClipFragment();
            }
        });

        return view;
    }

    /**
     * Draws the photo as shown, in the plate's pixels, keeps it only where the plate has alpha
     * and writes the result at the plate's size.
     */
    private void saveBackground() throws IOException {
        // Photo pixels -> photo view -> the frame both views fill -> plate pixels.
        Matrix matrix = new Matrix();
        // The inverse takes view coordinates back to plate pixels; for a plate shown at twice its
        // size, this halves them.
        imageViewPlate.getImageMatrix().invert(matrix);
        matrix.preConcat(imageViewPhoto.getMatrix());
        // preConcat makes the photo's image matrix act first, then the view transform, then the
        // inverse plate matrix: photo pixel (10, 10) with image scale 0.5 gives (5, 5), a view
        // translation of +100 in x gives (105, 5), and a plate shown at 2× gives (52.5, 2.5).
        matrix.preConcat(imageViewPhoto.getImageMatrix());

        // A new ARGB_8888 bitmap starts fully transparent, so plate areas the photo doesn't cover
        // stay clear.
        Bitmap background = Bitmap.createBitmap(plate.getWidth(), plate.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawBitmap(original, matrix, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the photo scaled by the plate's alpha: opaque plate pixels keep it,
        // transparent ones erase it, and half alpha halves it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(plate, 0, 0, paint);

        FileOutputStream fOut = new FileOutputStream(new File(packDir, "img_bg.png"));
        background.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the earlier photo in place.
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            original = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
            // The resized bitmap is both shown and saved, so the image matrix read in
            // saveBackground fits the pixels drawn.
            original = Util.resizeBitmap(original, 1024);
            imageViewPhoto.setImageBitmap(original);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
