/*
 * Gson target for a profile response whose user data sits inside a "Result" object, parsed into
 * the nested Result class.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetProfile {

    @SerializedName("Result")
    @Expose
    public Result result;

    public class Result {
        @SerializedName("FirstName")
        @Expose
        public String firstName;
        @SerializedName("LastName")
        @Expose
        public String lastName;
        @SerializedName("AliasName")
        @Expose
        public String aliasName;
        @SerializedName("Gender")
        @Expose
        public Integer gender;
        @SerializedName("Dob")
        @Expose
        public String dateOfBirth;
        @SerializedName("PhoneNumber")
        @Expose
        public String phoneNumber;
        @SerializedName("Avatar")
        @Expose
        public String avartar;
        /**
         * The JSON key SocialName lands in the field named email, and Avatar in avartar; renaming
         * a field keeps the mapping, but changing the annotation string breaks it.
         */
        @SerializedName("SocialName")
        @Expose
        public String email;

        public Result(){}
    }
}
