package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLogin {

    /**
     * Token, user ID and token expiry returned by the sign-in call; typed as UserSocial.Result, as
     * UserRegister's is.
     */
    @SerializedName("Result")
    @Expose
    public UserSocial.Result result;
    private String username;
    private String password;

    public UserLogin(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
