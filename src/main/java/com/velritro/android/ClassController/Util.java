/*
 * Collects UI and device helpers. Instance methods build alert and loading dialogs with the
 * launcher icon. Static methods measure free external storage and scale or load images. freeMemory
 * turns the free byte count into a "number unit" string through getFileSize. Both storage checks
 * split that string back apart to compare it with a threshold, so they depend on its format, and
 * the memory alert shows the same string to the user.
 */
package com.velritro.android.ClassController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.MainActivity;
import com.velritro.android.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Util {

    public static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 123;
    /**
     * Extra key that alertDialogMemory adds next to the "current" extra when it opens
     * HamburgerMenuActivity.
     */
    private static String MESSAGE_EXTRA = "com.velritro.android.key_current_hamburger";

    private AlertDialog.Builder createCustomConfirmDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        return builder;
    }

    public void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        // The title comes from the permission string resource. Only a positive button is added,
        // and the caller's listener runs when it is tapped.
        AlertDialog.Builder builder = createCustomConfirmDialog(context, context.getResources().getString(R.string.permission), message);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), onClickListener);
        builder.show();
    }

    /**
     * month is zero-based, as Calendar expects, so 11 means December. Only the date fields are
     * formatted: the day number, the full month name in Thai, then the four-digit year.
     */
    public String getDateLocaleStr(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", new Locale("th", "TH"));
        return sdf.format(calendar.getTime());
    }

    public AlertDialog.Builder alertDialog(final Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        // This button starts MainActivity, then finishAffinity closes the current activity and
        // those below it with the same affinity. The cast means context must be an Activity, or
        // the tap throws ClassCastException.
        builder.setNegativeButton("กลับสู่หน้าหลัก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                ((Activity) context).finishAffinity();
            }
        });
        // A null listener just dismisses the dialog. setCancelable(false) blocks back and outside
        // taps, so the user must pick one of the two buttons.
        builder.setPositiveButton("อยู่ต่อ", null);
        builder.setCancelable(false);
        return builder;
    }

    public AlertDialog.Builder alertDialogFrom(final Context activity, String title, String message, String nButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        // When nButton is null no button is added. Because the dialog is not cancelable, the
        // caller must then add a button before showing it, or the user cannot dismiss it.
        if (nButton != null) {
            builder.setNegativeButton(nButton, null);
        }
        builder.setCancelable(false);

        return builder;
    }

    public Dialog dialogLoading(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android throws if
        // features are requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        // A transparent window background plus MATCH_PARENT width and height make the layout fill
        // the screen without the default dialog frame. copyFrom keeps every other window
        // attribute.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        // The font path is a string resource naming an asset file. The layout must contain
        // textLoading, or tx is null and setTypeface throws.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.ThaiSansNeue_Regular));
        TextView tx = dialog.findViewById(R.id.textLoading);
        tx.setTypeface(typeface);
        return dialog;
    }

    public AlertDialog.Builder alertDialogPassword(Context activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        return builder;
    }


    public static AlertDialog.Builder alertDialogMemory(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Free space is read once, when the builder is created, so the figure does not update if
        // the dialog is shown later.
        builder.setMessage("พื้นที่ Storage ของคุณเหลือไม่เพียงพอ กรุณาไปที่ My Download " +
                "เพื่อลบข้อมูลก่อน \n\n(พื้นที่ว่าง " + freeMemory() + ")");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setNegativeButton("ไปที่ My Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Any failure to start the activity is only logged, and the dialog still
                    // closes on the tap.
                    Intent intent = new Intent(context, HamburgerMenuActivity.class)
                            .putExtra("current", 7)
                            .putExtra(MESSAGE_EXTRA, "Contact Us");
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("TAG", "onClick: ", e);
                }
            }
        });
        builder.setPositiveButton("ยกเลิก", null);
        builder.setCancelable(true);
        return builder;
    }

    // Returns false only when the reported free space is 50 MB or less
    public static boolean checkSizeMemory50MB() {
        try {
            String freeSize = freeMemory();
            Log.d("TAG", "Free Size MB : " + freeSize);
            // Each threshold is 50 MB expressed in that unit: 50·1024·1024 = 52,428,800 B, and
            // 50·1024 = 51,200 KB. getFileSize always moves to the largest fitting unit, so GB and
            // TB reach the else branch and return true. For example, "37.5 MB" gives 37.5 > 50,
            // which is false.
            String str[] = freeSize.split(" ");
            float size = Float.parseFloat(str[0]);
            String type = str[1];
            if (type.equals("B")) {
                return size > 5.24288e+7f;
            } else if (type.equals("KB")) {
                return size > 51200;
            } else if (type.equals("MB")) {
                return size > 50;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("TAG", "checkSizeMemory: ", e);
        }
        return true;
    }

    public static boolean checkSizeMemory200MB() {
        try {
            String freeSize = freeMemory();
            Log.d("TAG", "Free Size MB : " + freeSize);
            // This uses the same parsing with 200 MB limits of 209,715,200 B and 204,800 KB. "1.2
            // GB" returns true through the else branch, and "180 MB" returns false.
            String str[] = freeSize.split(" ");
            float size = Float.parseFloat(str[0]);
            String type = str[1];
            if (type.equals("B")) {
                return size > 209715200;
            } else if (type.equals("KB")) {
                return size > 204800;
            } else if (type.equals("MB")) {
                return size > 200;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("TAG", "checkSizeMemory: ", e);
        }
        return true;
    }

    public static String freeMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avFree = statFs.getFreeBytes();
        return getFileSize(avFree);
    }

    private static String getFileSize(long size) {
        // Zero or negative input returns "0 B", so callers splitting on the space still get a unit.
        if (size <= 0) return "0 B";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the integer part of the base-1024 logarithm, which picks the largest unit
        // that does not exceed the value. For 5,242,880 bytes it is 2.23, so 2, which gives "5
        // MB". For 1,536 bytes it is 1, which gives "1.5 KB". At most two decimals are kept, and
        // thousands are grouped.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static final int MAX_SAMPLE_SIZE = 1024;

    public static Bitmap resizeBitmap(final Bitmap src, final int size) {
        Bitmap bit = src;
        try {
            // Only a bitmap larger than size on some side is scaled. A smaller one comes back as
            // the same instance.
            if (bit.getWidth() > size || bit.getHeight() > size) {
                // The smaller ratio fits both sides within size and keeps the aspect ratio:
                // 2000×1000 with size 1024 gives min(0.512, 1.024) = 0.512, so the result is
                // 1024×512. On any exception, bit still holds src, and that is returned.
                float ratio = Math.min(
                        (float) size / bit.getWidth(),
                        (float) size / bit.getHeight());
                int width = Math.round(ratio * bit.getWidth());
                int height = Math.round(ratio * bit.getHeight());
                bit = Bitmap.createScaledBitmap(bit, width, height, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }

    public static int getSampleSize(BitmapFactory.Options options, int width,
                                    int height) {
        // outHeight and outWidth are read as the source dimensions, as filled in by a bounds-only
        // decode.
        final int actualHeight = options.outHeight;
        final int actualWidth = options.outWidth;
        int inSampleSize = 1;
        if (actualHeight > height || actualWidth > width) {
            int halfActualHeight = actualHeight / 2;
            int halfActualWidth = actualWidth / 2;

            // Doubling stops once either half-size no longer exceeds its target, so every decoded
            // side stays above the requested size. For 4000×3000 toward 1000×750, the halves are
            // 2000×1500. Both exceed at sample 1, so it becomes 2. At 2, 2000/2 = 1000 is not
            // above 1000, so the method returns 2.
            while (halfActualHeight / inSampleSize > height
                    && halfActualWidth / inSampleSize > width) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    public static void lodeImageResize(ImageView imageView, String url, int x, int y) {
        // Always resizes to 360×210 and shows cc_placeholder while loading and on error. Picasso
        // fills the view asynchronously.
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.cc_placeholder)
                .error(R.drawable.cc_placeholder)
                .resize(360, 210)
                .into(imageView);
    }


    /**
     * Makes the same fixed-size request as lodeImageResize.
     */
    public static void lodeImage(ImageView imageView, String url) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.cc_placeholder)
                .error(R.drawable.cc_placeholder)
                .resize(360, 210)
                .into(imageView);
    }


}
