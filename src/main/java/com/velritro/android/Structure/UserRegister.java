/*
 * Holds sign-up details set once through the constructor, plus the token data found under
 * "Result".
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRegister {

    /**
     * Typed as UserSocial.Result, so Token, UserID and TokenExpire are parsed with that class; the
     * nested Result below declares the same three keys.
     */
    @SerializedName("Result")
    @Expose
    public UserSocial.Result result;
    private String firstName;
    private String lastName;
    private Integer gender;
    private String username;
    private String password;
    private String email;
    private String aliasName;
    private String profileImg;

    public class Result {

        @SerializedName("Token")
        @Expose
        public String token;
        @SerializedName("UserID")
        @Expose
        public Integer userID;
        @SerializedName("TokenExpire")
        @Expose
        public String tokenExpire;


    }

    /**
     * Parameter names differ from the fields: nickname goes to aliasName, genderId to gender and
     * imgProfile to profileImg.
     */
    public UserRegister(String username, String password, String nickname, String firstname, String lastname, Integer genderId, String email, String imgProfile) {
        this.firstName = firstname;
        this.lastName = lastname;
        this.gender = genderId;
        this.username = username;
        this.password = password;
        this.email = email;
        this.aliasName = nickname;
        this.profileImg = imgProfile;

    }

}
