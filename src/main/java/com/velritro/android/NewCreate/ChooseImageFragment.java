/*
 * Lets the user pick one face photo from the gallery, the camera or a Facebook album URL held by
 * NewCreateActivity, previews it, and keeps it both as a bitmap and as a PNG Base64 string. Each
 * source ends the same way: it resizes the image through Util.resizeBitmap with 1024, then
 * refreshes original, imageBase and the preview. The Next button therefore forwards whichever
 * image arrived last. A camera capture writes to a temp file whose path is kept in imageFilePath
 * from the camera launch until onActivityResult. The gallery and camera buttons clear the stored
 * URL so that onResume, which runs after the result, doesn't reload the album photo over the new
 * pick.
 */
package com.velritro.android.NewCreate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.velritro.android.ClassController.Util;
import com.velritro.android.NewCreateActivity;
import com.velritro.android.R;
import com.facebook.FacebookSdk;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.StatedFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChooseImageFragment extends StatedFragment {

    /**
     * Request codes that tell the two results apart in onActivityResult; CAMERA_REQUEST also
     * serves as the permission request code.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int CAMERA_REQUEST = 2;
    private FragmentManager supportFragmentManager;
    private ImageView imageView;

    /**
     * Stays null until some source has loaded an image, and Next checks it for that reason.
     */
    private Bitmap original = null;
    private String imagePath = "";
    /**
     * The Base64 PNG handed to CropFaceFragment under the key "Image".
     */
    private String imageBase = "";
    /**
     * Set by createImageFile when the camera is launched, and read back in onActivityResult,
     * because the camera app returns no path of its own.
     */
    private String imageFilePath = "";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_image, container, false);
        supportFragmentManager = getActivity().getSupportFragmentManager();

        imageView = view.findViewById(R.id.imageView7);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Util.getSampleSize(options, 1024, 1024);
        // A bundled face is shown until a photo is chosen; original stays null meanwhile, so Next
        // only shows the toast.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointingface1, options);
        imageView.setImageBitmap(bitmap);

        view.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on only after a source has set both the bitmap and its Base64 form.
                if (original != null && imageBase != ""){
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // A newly made CropFaceFragment receives the Base64 image as its arguments,
                    // while one found by id is shown again with the arguments it already holds.
                    CropFaceFragment cropFaceFragment = (CropFaceFragment) fragmentManager.findFragmentById(R.id.fragment_crop_face);

                    Bundle bundle = new Bundle();
                    bundle.putString("Image", imageBase);

                    if(cropFaceFragment == null){
                        cropFaceFragment = new CropFaceFragment();
                        cropFaceFragment.setArguments(bundle);
                        // Adding to the back stack lets Back return to this chooser.
                        supportFragmentManager.beginTransaction().replace(R.id.new_face_content, cropFaceFragment).addToBackStack(null).commit();
                    }
                    else {
                        supportFragmentManager.beginTransaction().replace(R.id.new_face_content, cropFaceFragment).addToBackStack(null).commit();
                    }
                }else{
                    Toast.makeText(getActivity(), "Select Image", Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.buttonFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album browser in the same container; when this fragment resumes,
                // onResume loads whatever URL NewCreateActivity holds by then.
                FacebookAlbumsFragment fragment = (FacebookAlbumsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_facebook_albums);

                if(fragment == null){
                    fragment = new FacebookAlbumsFragment();
                    supportFragmentManager.beginTransaction().replace(R.id.new_face_content, fragment).addToBackStack(null).commit();
                }
                else {
                    supportFragmentManager.beginTransaction().replace(R.id.new_face_content, fragment).addToBackStack(null).commit();
                }
            }
        });

        view.findViewById(R.id.buttonPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewCreateActivity)getActivity()).setImageFacebookURL("");
                onClickToPhoto(v);
            }
        });

        view.findViewById(R.id.buttonCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewCreateActivity)getActivity()).setImageFacebookURL("");
                onClickToCamera(v);
            }
        });

        view.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button acts as the back button.
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty URL is loaded by Picasso into the preview, with a placeholder meanwhile; an
        // empty URL leaves the current image untouched.
        String facebook_image_url = ((NewCreateActivity)getActivity()).getImageFacebookURL();
        if(!facebook_image_url.equals("")){
            Picasso.get().load(facebook_image_url).placeholder(R.drawable.placeholder).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // On success the loaded drawable's bitmap is resized, encoded and set again,
                    // so that the preview shows the same resized copy that Next sends.
                    original = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    original = Util.resizeBitmap(original, 1024);
                    imageBase = getBase64String(original);
                    imageView.setImageBitmap(original);
                }

                @Override
                public void onError(Exception e) {
                    // Only logged, so original and imageBase keep whatever an earlier source set.
                    Log.e("TAG", "onError Callback Picasso");
                }
            });
        }
    }


    // Photo Capture Code..
    public void onClickToPhoto(View view) {
        // The picked Uri comes back in onActivityResult under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY);
    }

    // Take Photo.
    public void onClickToCamera(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle image capture.
        if (intent.resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The file is created before the permission check; if permission then has to be
                // requested, the grant path creates another file, and imageFilePath moves to that
                // one.
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            if(isPermissionGranted()){
                if (photoFile != null) {
                    // The authority, which is the package name plus ".provider", has to match a
                    // FileProvider declared in the manifest; the camera app writes the full-size
                    // photo to this Uri.
                    Uri photoUri = FileProvider.getUriForFile(getActivity(),
                            FacebookSdk.getApplicationContext().getPackageName() + ".provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
            }else{
                // The answer arrives in onRequestPermissionsResult under CAMERA_REQUEST.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Repeats the capture launch from onClickToCamera with a new temp file, once the camera
        // is allowed.
        if(requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(FacebookSdk.getApplicationContext().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    if (photoFile == null) return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                Uri photoUri = FileProvider.getUriForFile(getActivity(),
                        FacebookSdk.getApplicationContext().getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "temp";
        File storageDir = FacebookSdk.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random characters between "temp" and ".jpg", so each call yields a
        // new file in the app's external Pictures folder; an IOException makes both callers return
        // without launching.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        if (!image.exists()) {
            image.mkdirs();
        }

        imageFilePath = image.getAbsolutePath();
        return image;
    }

    public boolean isPermissionGranted(){
        // Before Android M there is no runtime permission model, and the camera permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here, leaving the previous image in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {

            Uri selectedImageUri = data.getData();
            try {
                // The full-size image is decoded first and only then scaled down through
                // Util.resizeBitmap.
                original = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                original = Util.resizeBitmap(original, 1024);
                imageView.setImageBitmap(original);
                imageBase = getBase64String(original);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == CAMERA_REQUEST) {
            final File file = new File(imageFilePath);
            // If the camera app wrote nothing to the temp file, the capture counts as failed.
            if (!file.exists()) {
                Toast.makeText(getActivity(), "Error while capturing image", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The photo's size is read first, so the sample size fits it.
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth
                // and outHeight, which Util.getSampleSize then reads for the real decode below.
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = Util.getSampleSize(options, 1024, 1024);

                original = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                // rotate the captured photo upright according to its EXIF orientation
                ExifInterface ei = null;
                int rotate = 0;
                try {
                    ei = new ExifInterface(file.getAbsolutePath());
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // Other orientations, flipped ones included, keep rotate at 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                // With rotate at 0 the matrix is the identity; a 90 or 270 rotation swaps the
                // sides, so a 1024x768 bitmap becomes 768x1024.
                original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                // The resize comes after the rotation, so the limit applies to the upright image.
                original = Util.resizeBitmap(original, 1024);

                imageView.setImageBitmap(original);

                imageBase = getBase64String(original);

            }
            catch (Exception e){
                // A failure is only printed, and the preview isn't updated.
                e.printStackTrace();
            }
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private String getBase64String(Bitmap original) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        original.compress(Bitmap.CompressFormat.PNG,100, outputStream);
        byte[] bytes = outputStream.toByteArray();

        // NO_WRAP yields a single line with no newline characters inside it.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

}
