/*
 * Carries social-login details set through the constructor, and under "Result" the Token, UserID
 * and TokenExpire read from a response.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSocial {

    @SerializedName("Result")
    @Expose
    public Result result;
    private String firstName;
    private String lastName;
    private String socialName;
    private String socialID;
    private String socOpt;
    private Integer gender;
    private String dateOfBirth;
    private String email;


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
     * Argument order differs from field order, with email before dateOfBirth; seven of the eight
     * parameters are Strings, so swapped arguments still compile.
     */
    public UserSocial(String firstName,
                      String lastName,
                      String socialName,
                      String socialID,
                      String socOpt,
                      Integer gender,
                      String email,
                      String dateOfBirth) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.socialID = socialID;
        this.socOpt = socOpt;
        this.email = email;
        this.dateOfBirth = dateOfBirth;
        this.socialName = socialName;

    }

}
