/*
 * Gson target for a content-and-group response. Its ContentData objects are also stored by
 * ContentDataDAO_Impl in ContentData_table, with contentId, title, description and data as the
 * columns.
 */
package com.velritro.android.Structure.VelriTroContentGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVelriTroContentGroup {

    @SerializedName("ContentData")
    @Expose
    public List<ContentData> contentData;
    @SerializedName("GroupData")
    @Expose
    public List<GroupData> groupData;
    @SerializedName("Where")
    @Expose
    public String where;
    @SerializedName("UserAgent")
    @Expose
    public String userAgent;
    @SerializedName("PreviewLink")
    @Expose
    public List<Object> previewLink = null;

    public static class ContentData {
        /**
         * Has no JSON annotation; Room fills it from the contentId column, and the insert writes a
         * value of 0 as NULL.
         */
        public int contentId;

        @SerializedName("Title")
        @Expose
        public String title;
        @SerializedName("Description")
        @Expose
        public String description;
        /**
         * A list of integers that is persisted as a single JSON text column through
         * IntegetListConverter.
         */
        @SerializedName("Data")
        @Expose
        public List<Integer> data = null;

    }


    public static class GroupData {
        public int groupId;

        @SerializedName("GroupName")
        @Expose
        public String groupName;
        @SerializedName("GroupIcon")
        @Expose
        public String groupIcon;
        @SerializedName("OwnerID")
        @Expose
        public Integer ownerID;
        @SerializedName("LinkName")
        @Expose
        public String linkName;
        @SerializedName("GroupType")
        @Expose
        public String groupType;
        @SerializedName("ImagePath")
        @Expose
        public String imagePath;
    }
}
