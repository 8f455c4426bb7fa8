/*
 * Reads the chosen file fully into memory, sends it as the "source" field of a Graph API POST, and
 * reports the outcome with a toast when the asynchronous call returns. A loading dialog covers the
 * wait and is closed by the callback. A read failure stops before any request is sent.
 */
package com.velritro.android.ClassController;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Posts the rendered video, or for ClipType "pq" the image, to the user's Facebook through the
 * Graph API. The constructor does the work; a toast tells the result. A null title or description
 * falls back to the clip name. Without a Facebook login, the login starts and the user shares again.
 */
public class UploadVideosFacebook {

    public UploadVideosFacebook(final Activity activity, String videoPath, String title, String description,
                                String clipType, String clipName, String imagePath) {
        // Without a current token nothing is read or sent; the login asks only for public_profile,
        // and the share must be started again afterward.
        if (AccessToken.getCurrentAccessToken() == null) {
            Toast.makeText(activity, "กรุณาเข้าสู่ระบบ Facebook แล้วแชร์อีกครั้ง", Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            return;
        }

        // Only the exact string "pq" selects the image path and /me/photos; any other clip type,
        // null included, posts the video.
        boolean isImage = "pq".equals(clipType);
        File file = new File(isImage ? imagePath : videoPath);
        // The array is sized from the file's length and readFully fills all of it; a missing file
        // throws FileNotFoundException, which the catch below handles.
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "เกิดข้อผิดพลาด", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle parameters = new Bundle();
        parameters.putByteArray("source", data);
        if (isImage) {
            parameters.putString("message", description != null ? description : clipName);
        } else {
            parameters.putString("title", title != null ? title : clipName);
            parameters.putString("description", description != null ? description : clipName);
        }

        final Dialog dialog = new Util().dialogLoading(activity);
        dialog.show();
        new GraphRequest(AccessToken.getCurrentAccessToken(), isImage ? "/me/photos" : "/me/videos", parameters, HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The dialog closes on both outcomes; a response with no error counts as
                        // shared.
                        dialog.dismiss();
                        Toast.makeText(activity, response.getError() == null ? "แชร์เรียบร้อย" : "เกิดข้อผิดพลาด", Toast.LENGTH_SHORT).show();
                    }
                }).executeAsync();
    }
}
