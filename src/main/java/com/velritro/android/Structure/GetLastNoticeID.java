/*
 * Gson target for a notice-update response. UpdateNotice carries full notices to add or refresh,
 * while RemoveNotice carries only integer notice ids. Each @SerializedName key maps one JSON
 * property to the field beneath it.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLastNoticeID {

    @SerializedName("UpdateNotice")
    @Expose
    public List<UpdateNotice> updateNotice;
    /**
     * Stays null when the JSON has no RemoveNotice key, and holds bare ids rather than notice
     * objects.
     */
    @SerializedName("RemoveNotice")
    @Expose
    public List<Integer> removeNotice = null;

    public class GetLastNotice {

    }

    public class UpdateNotice {

        /**
         * The ids and IsActive are boxed Integers, so each may be null when its key is absent.
         */
        @SerializedName("NoticeID")
        @Expose
        public Integer noticeID;
        @SerializedName("ClipID")
        @Expose
        public Integer clipID;
        @SerializedName("Title")
        @Expose
        public String title;
        @SerializedName("Detail")
        @Expose
        public String detail;
        @SerializedName("ExternalLink")
        @Expose
        public String externalLink;
        @SerializedName("NoticeType")
        @Expose
        public String noticeType;
        @SerializedName("Date")
        @Expose
        public String date;
        @SerializedName("DateOrder")
        @Expose
        public String dateOrder;
        @SerializedName("IsActive")
        @Expose
        public Integer isActive;
        @SerializedName("ImagePath")
        @Expose
        public String imagePath;
    }
}
