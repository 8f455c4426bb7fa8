/*
 * Same account shape as Register, except that CategoryCustomerID is a list of arbitrary JSON
 * values and the password default is an empty string.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserMobi {

    @SerializedName("CustomerID")
    @Expose
    public Integer customerID;
    @SerializedName("UserName")
    @Expose
    public String userName;
    @SerializedName("Password")
    @Expose
    public String password;
    @SerializedName("CookieID")
    @Expose
    public Integer cookieID;
    @SerializedName("PlaySqaureAllow")
    @Expose
    public Boolean playSqaureAllow;
    @SerializedName("CategoryCustomerID")
    @Expose
    public List<Object> categoryCustomerID = null;

    public UserMobi(){
        this.customerID = 0;
        this.userName = "";
        // Unlike Register's null default, an empty password is still written by Gson, as
        // "Password":"".
        this.password = "";
        this.cookieID = 0;
        this.playSqaureAllow = false;
        this.categoryCustomerID = null;
    }
}
