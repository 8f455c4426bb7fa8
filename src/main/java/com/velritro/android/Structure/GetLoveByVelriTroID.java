/*
 * Gson-mapped record for one entry, binding LoveID, LoveName, LoveDate, LoveUserID and
 * LoveDateText to public fields; both date values are kept as unparsed strings.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLoveByVelriTroID {

    @SerializedName("LoveID")
    @Expose
    public Integer loveID;
    @SerializedName("LoveName")
    @Expose
    public String loveName;
    @SerializedName("LoveDate")
    @Expose
    public String loveDate;
    @SerializedName("LoveUserID")
    @Expose
    public Integer loveUserID;
    @SerializedName("LoveDateText")
    @Expose
    public String loveDateText;
}
