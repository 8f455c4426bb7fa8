/*
 * Validates the username, password and email fields, then posts the sign-up to the mobile API. A
 * response with a positive customerID is written to the "User" preferences as a logged-in password
 * session and the hosting activity is closed. Any other response, or a network failure, shows a
 * retry dialog and keeps the form.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.Register;

import java.io.IOException;
import java.security.cert.CertificateException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up opened from LoginFragment. A new account is logged in as the password login does;
 * back returns to the login screen.
 */
public class RegisterFragment extends Fragment {

    /**
     * Preferences file that holds the signed-in user's session.
     */
    private static final String P_NAME = "User";
    private static final String TAG = "TAG_REGISTER";
    /**
     * Created in onCreateView from the host stored under "hostmobi".
     */
    private APIInterface apiInterfaceMobi;
    private EditText edtUsername, edtPassword, edtEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // 2 makes back pop this screen, so the login screen shows again.
        ((HamburgerMenuActivity) getActivity()).setCurrent_fm(2);
        ((HamburgerMenuActivity) getActivity()).title().setText("สมัครสมาชิก");

        edtUsername = view.findViewById(R.id.edtUsername);
        edtPassword = view.findViewById(R.id.edtPassword);
        edtEmail = view.findViewById(R.id.edtEmail);
        view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonRegister();
            }
        });

        try {
            apiInterfaceMobi = APIClientMobi.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setButtonRegister() {
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();
        String email = edtEmail.getText().toString();
        // All three checks run, so every bad field is marked at once; an empty username with an
        // invalid email marks both while the password field stays clear.
        if (username.isEmpty() || password.isEmpty() || !LoginFragment.checkEmail(email)) {
            if (username.isEmpty()) {
                edtUsername.setError("กรุณากรอกชื่อผู้ใช้งาน");
            }
            if (password.isEmpty()) {
                edtPassword.setError("กรุณากรอกรหัสผ่าน");
            }
            if (!LoginFragment.checkEmail(email)) {
                edtEmail.setError("กรุณากรอกอีเมลให้ถูกต้อง");
            }
            return;
        }
        // Null parameters are left out of the query.
        apiInterfaceMobi.register(null, username, password, email, null, null, null, "API_KEY_PLACEHOLDER").enqueue(new Callback<Register>() {
            @Override
            public void onResponse(Call<Register> call, Response<Register> response) {
                // Only the status code is logged, not the body, which carries the password.
                Log.d(TAG, "" + response.code());
                // HTTP 200 with a body is not enough: a customerID of 0 or below counts as
                // failure.
                if (response.code() == 200 && response.body() != null && response.body().customerID > 0) {
                    Register user = response.body();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE).edit();
                    editor.putInt("UserID", user.customerID);
                    // "User" and an empty UsernameSocial mark a password account rather than a
                    // social one.
                    editor.putString("UserSocial", "User");
                    editor.putString("Username", user.userName);
                    editor.putString("UsernameSocial", "");
                    editor.putBoolean("Session", true);
                    // The password saved is the one in the response body, not the typed one.
                    editor.putString("Password", user.password);
                    // commit writes synchronously, so the session is stored before the activity
                    // finishes.
                    editor.commit();
                    // Finishing HamburgerMenuActivity returns the user to the screen that opened
                    // it.
                    getActivity().finish();
                } else {
                    new Util().alertDialogFrom(getActivity(), "Register", "สมัครสมาชิกไม่สำเร็จ", "ลองใหม่").show();
                }
            }

            @Override
            public void onFailure(Call<Register> call, Throwable t) {
                call.cancel();
                Log.e(TAG, t.toString());
                // The form keeps its input, so the user can retry.
                new Util().alertDialogFrom(getActivity(), "Register", "เกิดข้อผิดพลาดในการสมัครสมาชิก", "ลองใหม่").show();
            }
        });
    }
}
