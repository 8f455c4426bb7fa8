/*
 * Carries an email for a forgotten-password request, and Gson fills the public fields from the
 * response. The JSON keys are set by @SerializedName and start with capital letters, such as
 * "Status" and "Message".
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgetPassword {
    private String email;

    public ForgetPassword(String email) {
        this.email = email;
    }

    @SerializedName("Data")
    @Expose
    public String data;
    @SerializedName("DataID")
    @Expose
    public String dataID;
    @SerializedName("Ref1")
    @Expose
    public String ref1;
    /**
     * A boxed Boolean, so it stays null when the response lacks "Status".
     */
    @SerializedName("Status")
    @Expose
    public Boolean status;
    @SerializedName("Exception")
    @Expose
    public String exception;
    @SerializedName("Message")
    @Expose
    public String Message;

}
