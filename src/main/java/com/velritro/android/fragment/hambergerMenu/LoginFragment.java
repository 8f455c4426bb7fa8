/*
 * Signs a user in, either with a username and password or through Facebook, and saves the
 * resulting account in the "User" shared preferences. onCreateView sets up the header of the
 * hosting HamburgerMenuActivity, builds two Retrofit interfaces and links the Facebook LoginButton
 * to a CallbackManager. onActivityResult must pass results on to that manager, or the Facebook
 * callback never fires. A Facebook success runs a Graph "me" request, and nextActivity then sends
 * the access token to the mobile API. The password path goes through setButtonLogin instead. Both
 * paths write the same preference keys, then either restart at MainActivity or close the host,
 * depending on the "main" argument.
 */
package com.velritro.android.fragment.hambergerMenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velritro.android.ClassController.Util;
import com.velritro.android.Client.APIClient;
import com.velritro.android.Client.APIClientMobi;
import com.velritro.android.Client.APIInterface;
import com.velritro.android.HamburgerMenuActivity;
import com.velritro.android.MainActivity;
import com.velritro.android.R;
import com.velritro.android.Structure.UserMobi;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String P_NAME="User";
    private static final String TAG = "TAG_LOGIN";
    private FragmentManager supportFragmentManager;
    private CallbackManager callbackManager;
    /**
     * Loading dialog, created only when a Graph response arrives and dismissed by the callbacks in
     * nextActivity.
     */
    private Dialog dialog;
    private Dialog dialoglogin;
    private Button goRegister, buttonLogin;
    private APIInterface apiInterface,apiInterfaceMobi;
    private EditText edtUsername,edtPassword;
    private Util dialogLoading;
    private Button buttonForGetPassword;
    /**
     * Read from the "main" argument. A value of 1 restarts the app at MainActivity after login,
     * and any other value just finishes the host activity.
     */
    private int openMainAfterLogin=0;
    private LoginButton loginFbButton;
    private int genderFbNew=0;
    private String birthdayFB="",emailFB="",genderFB="";
    private LinearLayout fb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header setup casts the activity to HamburgerMenuActivity, so this fragment assumes
        // it is hosted by that activity.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ((HamburgerMenuActivity)getActivity()).setCurrent_fm(1);
        ((HamburgerMenuActivity)getActivity()).title().setText("เข้าสู่ระบบ");
        ((HamburgerMenuActivity)getActivity()).imageclip().setVisibility(View.GONE);
        ((HamburgerMenuActivity)getActivity()).title().setVisibility(View.VISIBLE);
        supportFragmentManager = getActivity().getSupportFragmentManager();

        edtUsername = view.findViewById(R.id.edtUsername);
        edtPassword = view.findViewById(R.id.edtPassword);
        buttonLogin = view.findViewById(R.id.button_login);
        buttonLogin.setOnClickListener(this);
        goRegister = view.findViewById(R.id.goRegister);
        goRegister.setOnClickListener(this);

        // Building either client can throw certificate or I/O errors. Those are only printed, so
        // both interfaces stay null when building fails.
        try {
            apiInterface = APIClient.getClient(getResources(), getContext()).create(APIInterface.class);
            apiInterfaceMobi = APIClientMobi.getClient(getResources(), getContext()).create(APIInterface.class);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bundle bundle =this.getArguments();
        if(bundle!=null) {
            // Keeps the default of 0 when the argument lacks the "main" key.
            openMainAfterLogin = bundle.getInt("main",openMainAfterLogin);
        }

        callbackManager = CallbackManager.Factory.create();
        // Clears any Facebook session left from earlier, so every login goes through the Facebook
        // dialog again.
        LoginManager.getInstance().logOut();

        fb=view.findViewById(R.id.fb);
        // This layout is the visible trigger. It logs out any existing token, then passes the
        // click on to loginFbButton. That button is looked up further down, which still happens
        // before any click can arrive.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccessToken.getCurrentAccessToken() !=null)
                    LoginManager.getInstance().logOut();
                loginFbButton.performClick();
            }
        });

        loginFbButton = view.findViewById(R.id.btnLoginFacebook);
        // setFragment sends the login activity result to this fragment's onActivityResult rather
        // than to the activity's.
        loginFbButton.setFragment(this);
        loginFbButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile can be null when the SDK has not loaded it yet. In that case
                // nextActivity keeps the names taken from the Graph response.
                final Profile profile = Profile.getCurrentProfile();
                final AccessToken accessToken = loginResult.getAccessToken();

                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    public String id, firstName ,lastName;
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The Graph callback runs asynchronously, so the fragment may already be
                        // detached. Returning here avoids using a null activity.
                        if (getActivity() == null) return;
                        if (response.getError()!=null){
                            Log.e(TAG,"Error in Response "+response);
                            new Util().alertDialogFrom(getActivity(),"LogIn Facebook!", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ \n response : "+response,"ลองใหม่")
                                    .show();
                        }else {

                            // getString throws when id, first_name or last_name is absent, while
                            // optString leaves a missing email as an empty string. The loading
                            // dialog is shown before parsing and stays up until the API call made
                            // in nextActivity answers.
                            try {
                                dialogLoading = new Util();
                                dialog = dialogLoading.dialogLoading(getActivity());
                                dialog.show();
                                id = object.getString("id");
                                firstName = response.getJSONObject().getString("first_name");
                                lastName= response.getJSONObject().getString("last_name");
                                //gender
                                genderFbNew=0;

                                emailFB = object.optString("email");
                                Log.d(TAG,"Email "+emailFB);

                            }
                            catch (JSONException e1) {
                                // After this catch, nextActivity still runs with whichever of id
                                // and names were assigned before the failure.
                                e1.printStackTrace();
                                new Util().alertDialogFrom(getActivity(), "LogIn Facebook", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ \n" + e1.getMessage(), "ลองใหม่ภายหลัง").show();
                                dialog.dismiss();
                            }
                            nextActivity( profile, id, firstName, lastName, accessToken);
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The fields parameter tells the Graph API which profile fields to return. The
                // first_name and last_name lookups above depend on these fields being requested.
                parameters.putString("fields", "id,name,first_name,last_name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
                // Shown as soon as the request is queued, before any Graph response.
                Toast.makeText(getActivity(),"OK",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getActivity(),"onCancel",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getActivity(),"error "+e,Toast.LENGTH_SHORT).show();
                // The loading dialog is only created once a Graph response arrives, so dismissing
                // it here can throw. The broad catch absorbs that.
                try {
                    new Util().alertDialogFrom(getActivity(), "LogIn Facebook!", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ \n"+e.toString(), "ลองใหม่").show();
                    dialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Cached profile names replace the Graph names when a profile exists. The method then calls
     * signinFB with a Graph "me" URL carrying the token, the bare token string and a key.
     */
    private void nextActivity(Profile profile, String id, String firstName, String lastName, AccessToken accessToken) {

        // Names from the cached profile take precedence over the Graph response
        if (profile != null) {
            profile.getId();
            firstName = profile.getFirstName();
            lastName = profile.getLastName();
        }
        Log.d(TAG, "nextActivity");
        // Copied into new locals because the anonymous callback can capture only effectively final
        // variables. firstName and lastName are reassigned above, so they cannot be captured
        // directly.
        String firstNameFb=firstName;
        String surnameFb=lastName;
        apiInterfaceMobi.signinFB("https://graph.facebook.com/me?access_token="+accessToken.getToken().toString(),accessToken.getToken().toString(),"API_KEY_PLACEHOLDER").enqueue(new Callback<UserMobi>() {
            @Override
            public void onResponse(Call<UserMobi> call, Response<UserMobi> response) {
                Log.d(TAG,""+response.code());
                // Network callbacks can arrive after the fragment is detached, so nothing touches
                // the activity in that case.
                if (getActivity() == null) return;
                if (response.code()==200) {
                    UserMobi user = response.body();
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE).edit();
                    editor.putInt("UserID", user.customerID);
                    // The value "UserSocial" marks a Facebook session, while password login stores
                    // "User" under this key. UsernameSocial holds the display name joined with a
                    // space, for example "Ann Lee".
                    editor.putString("UserSocial", "UserSocial");
                    editor.putString("Username", user.userName);
                    editor.putString("UsernameSocial", firstNameFb + " " + surnameFb);
                    editor.putBoolean("Session", true);
                    editor.putString("Password", user.password);
                    // commit writes synchronously, so the session is on disk before the activity
                    // is finished below.
                    editor.commit();
                    if (openMainAfterLogin == 1) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // finishAffinity closes every activity of this task beneath the new
                        // MainActivity, leaving MainActivity as the only screen.
                        getActivity().finishAffinity();
                    } else {
                        getActivity().finish();
                    }
                    dialog.dismiss();
                }
                else {
                    // Any code other than 200, such as 401, dismisses the loading dialog and shows
                    // the status message and code.
                    dialog.dismiss();
                    new Util().alertDialogFrom(getActivity(), "LogIn Facebook", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ\n"+ response.message()+" "+response.code(), "ลองใหม่ภายหลัง").show();
                }
            }

            @Override
            public void onFailure(Call<UserMobi> call, Throwable t) {
                // A transport failure, such as no connectivity or a parse error, ends here rather
                // than in onResponse.
                call.cancel();
                Log.e(TAG,t.toString());
                if (getActivity() == null) return;
                dialog.dismiss();
                new Util().alertDialogFrom(getActivity(), "LogIn Facebook", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ", "ลองใหม่").show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // Without this call, the Facebook result never reaches the callback registered on
        // loginFbButton.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears both fields whenever the screen returns, for example after coming back from
        // RegisterFragment.
        edtUsername.setText("");
        edtPassword.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                setButtonLogin();
                break;

            case R.id.goRegister:
                // Either branch replaces the content area with a RegisterFragment, reusing one
                // that is already attached under fragment_register if present.
                RegisterFragment registerfragment = (RegisterFragment)
                        getActivity().getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_register);
                if (registerfragment == null) {
                    registerfragment = new RegisterFragment();
                    // addToBackStack(null) lets the back button return to this login screen.
                    supportFragmentManager.beginTransaction().replace(R.id.hamburger_menu_content, registerfragment).addToBackStack(null).commit();

                } else {
                    supportFragmentManager.beginTransaction().replace(R.id.hamburger_menu_content, registerfragment).addToBackStack(null).commit();
                }
                break;


        }
    }

    private void setButtonLogin() {
        String username = edtUsername.getText().toString();
        String password = edtPassword.getText().toString();
        // Both fields are required. If either is empty, no request is sent and an error is set on
        // each empty field. With only the password filled, for example, only the username gets an
        // error.
        if (!username.isEmpty()&&!password.isEmpty()){
            apiInterfaceMobi.signinACC(username,password,"API_KEY_PLACEHOLDER").enqueue(new Callback<UserMobi>() {
                @Override
                public void onResponse(Call<UserMobi> call, Response<UserMobi> response) {
                    Log.d(TAG,""+response.code());
                    if (getActivity() == null) return;
                    if (response.code()==200) {
                        UserMobi user = response.body();
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences(P_NAME, Context.MODE_PRIVATE).edit();
                        editor.putInt("UserID", user.customerID);
                        // "User" marks a password login, and UsernameSocial is left empty because
                        // there is no social name.
                        editor.putString("UserSocial", "User");
                        editor.putString("Username", user.userName);
                        editor.putString("UsernameSocial", "");
                        editor.putBoolean("Session", true);
                        editor.putString("Password", user.password);
                        editor.commit();
                        if (openMainAfterLogin == 1) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                            // Same exit as the Facebook path. Here there is no loading dialog to
                            // dismiss.
                            getActivity().finishAffinity();
                        } else {
                            getActivity().finish();
                        }
                    } else {
                        // Any non-200 status shows the same generic alert, without the code.
                        new Util().alertDialogFrom(getActivity(), "LogIn", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ", "ลองใหม่").show();
                    }
                }

                @Override
                public void onFailure(Call<UserMobi> call, Throwable t) {
                    call.cancel();
                    Log.e(TAG,t.toString());
                    if (getActivity() == null) return;
                    new Util().alertDialogFrom(getActivity(), "LogIn", "เกิดข้อผิดพลาดในการเข้าสู่ระบบ", "ลองใหม่").show();
                }
            });
        }else {
            // Checked separately so that both errors appear when both fields are empty.
            if (username.isEmpty()) {
                edtUsername.setError("กรุณากรอกชื่อผู้ใช้งาน");
            }

            if (password.isEmpty()) {
                edtPassword.setError("กรุณากรอกรหัสผ่าน");
            }
        }
    }

    public static boolean checkEmail(String email) {
        Pattern regex = Pattern.compile("[a-zA-Z0-9+._%-+]{1,256}" + "@" + "[a-zA-Z0-9][a-zA-Z0-9-]{0,64}" + "(\\." + "[a-zA-Z0-9][a-zA-Z0-9-]{0,25}" + ")+");
        Matcher matcher = regex.matcher(email);
        return matcher.matches();

    }
}
