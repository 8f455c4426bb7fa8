/*
 * Gson model for a customer account record whose no-argument constructor sets defaults, so fields
 * missing from parsed JSON keep them.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Register {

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
    public Integer categoryCustomerID;

    public Register(){
        this.customerID = 0;
        this.userName = "";
        // A default Gson leaves null fields out of written JSON, so a fresh Register sends no
        // Password or CategoryCustomerID key.
        this.password = null;
        this.cookieID = 0;
        this.playSqaureAllow = false;
        this.categoryCustomerID = null;
    }
}
