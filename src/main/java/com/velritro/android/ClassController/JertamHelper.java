/*
 * Checks whether a file name matches the logo_jertam_name string and opens the app whose package
 * is in jer_package_name. getClipName uses isJertam to swap in a fixed title string. openJertam
 * launches the installed app, or else opens its store listing.
 */
package com.velritro.android.ClassController;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velritro.android.R;

public class JertamHelper {
    private static String jer_package_name = "com.eltevel.jertam";

    public static String getClipName(Context mContext, String fileName, String clipName) {
        boolean jertamStatus = JertamHelper.isJertam(mContext, fileName);
        String jertam_clipName = clipName;
        if (jertamStatus){
            jertam_clipName = mContext.getResources().getString(R.string.title_clip_jertam);
        }
        return jertam_clipName;
    }

    /**
     * Compares only the part after the last slash, ignoring case. A name without a slash is used
     * whole, because lastIndexOf returns -1 and the substring then starts at 0.
     */
    public static boolean isJertam(Context mContext, String fileName) {
        String cFileName = "";
        try {
            cFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cFileName.equalsIgnoreCase(mContext.getResources().getString(R.string.logo_jertam_name));
    }

    public static void openJertam(Context context) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(jer_package_name);
        if (intent != null) {
            // We found the activity now start the activity
            context.startActivity(intent);
        } else {
            // Fall back to the store listing
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + jer_package_name));
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + jer_package_name));
                context.startActivity(intent);
            }
        }
    }
}
