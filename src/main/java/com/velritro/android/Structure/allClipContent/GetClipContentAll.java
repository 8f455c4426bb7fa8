/*
 * Serves as both the JSON response model and the ClipsTable row. Gson reads the response's
 * AllClips array into allClips using the SerializedName keys. Room stores the same AllClip objects
 * as rows keyed by ClipID, using the ColumnInfo names. Where the JSON key and column name differ,
 * or a field has only one of them, the JSON and the table diverge. Each clip carries its own
 * nested list of LoveInfo entries.
 */
package com.velritro.android.Structure.allClipContent;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetClipContentAll {
    /**
     * The JSON key AllClips fills this list, and it stays null if the key is absent.
     */
    @SerializedName("AllClips")
    @Expose
    public List<AllClip> allClips = null;

    @Entity(tableName = "ClipsTable")
    public static class AllClip {

        /**
         * Boxed Integer fields like this one stay null when the JSON omits the key and map to
         * nullable columns.
         */
        @ColumnInfo(name = "SeqID")
        @SerializedName("SeqID")
        @Expose
        public Integer seqID;

        @ColumnInfo(name = "VelritroID")
        @SerializedName("VelritroID")
        @Expose
        public Integer velritroID;

        @ColumnInfo(name = "OwnerClipID")
        @SerializedName("OwnerClipID")
        @Expose
        public Integer ownerClipID;

        /**
         * The JSON key is ClipFileName but the column is FileName, so queries must use FileName.
         */
        @ColumnInfo(name = "FileName")
        @SerializedName("ClipFileName")
        @Expose
        public String clipFileName;

        @ColumnInfo(name = "RelateClipID")
        @SerializedName("RelateClipID")
        @Expose
        public String relateClipID;

        /**
         * The count is kept as text, exactly as the JSON supplies it.
         */
        @ColumnInfo(name = "ViewCount")
        @SerializedName("ViewCount")
        @Expose
        public String viewCount;

        @ColumnInfo(name = "IsAnimate")
        @SerializedName("IsAnimate")
        @Expose
        public Integer isAnimate;

        @ColumnInfo(name = "IsReward")
        @SerializedName("IsReward")
        @Expose
        public Integer isReward;

        @ColumnInfo(name = "RewardLink")
        @SerializedName("RewardLink")
        @Expose
        public String rewardLink;

        @ColumnInfo(name = "TrailerLink")
        @SerializedName("TrailerLink")
        @Expose
        public String trailerLink;

        @ColumnInfo(name = "TotalRandomClip")
        @SerializedName("TotalRandomClip")
        @Expose
        public Integer totalRandomClip;

        @ColumnInfo(name = "Description")
        @SerializedName("Description")
        @Expose
        public String description;

        @ColumnInfo(name = "IsRandomClip")
        @SerializedName("IsRandomClip")
        @Expose
        public Integer isRandomClip;

        @ColumnInfo(name = "AnimateType")
        @SerializedName("AnimateType")
        @Expose
        public String animateType;

        @ColumnInfo(name = "ClipImagePath")
        @SerializedName("ClipImagePath")
        @Expose
        public String clipImagePath;

        @ColumnInfo(name = "ClipImageZoom")
        @SerializedName("ClipImageZoom")
        @Expose
        public String clipImageZoom;

        /**
         * With no ColumnInfo, Room names this column after the field itself, activePlatform.
         */
        @SerializedName("ActivePlatform")
        @Expose
        public String activePlatform;

        @ColumnInfo(name = "IsRandomScene")
        @SerializedName("IsRandomScene")
        @Expose
        public Integer isRandomScene;

        @ColumnInfo(name = "ClipName")
        @SerializedName("ClipName")
        @Expose
        public String clipName;

        @ColumnInfo(name = "GroupIcon")
        @SerializedName("GroupIcon")
        @Expose
        public String groupIcon;

        @ColumnInfo(name = "GroupName")
        @SerializedName("GroupName")
        @Expose
        public String groupName;

        @ColumnInfo(name = "ClipType")
        @SerializedName("ClipType")
        @Expose
        public String clipType;

        /**
         * Like activePlatform, this column takes the field name loveCount.
         */
        @SerializedName("LoveCount")
        @Expose
        public String loveCount;

        @ColumnInfo(name = "TrailerText")
        @SerializedName("TrailerText")
        @Expose
        public String trailerText;

        /**
         * This is a plain column filled from the JSON; it has no effect on Room's schema version.
         */
        @ColumnInfo(name = "Version")
        @SerializedName("Version")
        @Expose
        public Integer version;

        @ColumnInfo(name = "IsNew")
        @SerializedName("IsNew")
        @Expose
        public Integer isNew;

        @ColumnInfo(name = "HowToLink")
        @SerializedName("HowToLink")
        @Expose
        public String howToLink;

        @ColumnInfo(name = "HowToImage")
        @SerializedName("HowToImage")
        @Expose
        public String howToImage;


        /**
         * The three share fields are plain text columns copied straight from their matching JSON
         * keys.
         */
        @ColumnInfo(name = "ShareInstruction")
        @SerializedName("ShareInstruction")
        @Expose
        public String shareInstruction;

        @ColumnInfo(name = "ShareTitle")
        @SerializedName("ShareTitle")
        @Expose
        public String shareTitle;

        @ColumnInfo(name = "ShareText")
        @SerializedName("ShareText")
        @Expose
        public String shareText;

        @ColumnInfo(name = "RewardImage")
        @SerializedName("RewardImage")
        @Expose
        public String rewardImage;

        @ColumnInfo(name = "ExternalLink")
        @SerializedName("ExternalLink")
        @Expose
        public String externalLink;

        @ColumnInfo(name = "RelateTitle")
        @SerializedName("RelateTitle")
        @Expose
        public String relateTitle;

        /**
         * PromoCode and PromoCodeText are separate columns, each filled from its own JSON key.
         */
        @ColumnInfo(name = "PromoCode")
        @SerializedName("PromoCode")
        @Expose
        public String promoCode;

        @ColumnInfo(name = "PromoCodeText")
        @SerializedName("PromoCodeText")
        @Expose
        public String promoCodeText;

        /**
         * clipID has neither SerializedName nor Expose, so a Gson configured to require Expose
         * leaves it at 0. Because replace uses REPLACE, clips sharing a clipID, including several
         * at 0, collapse to the last one saved.
         */
        @PrimaryKey
        @ColumnInfo(name = "ClipID")
        int clipID;

        /**
         * A List cannot be stored as a column by itself. Room needs a type converter, such as
         * DataLoveInfoConverter, to keep it as text.
         */
        @ColumnInfo(name = "LoveInfo")
        @SerializedName("LoveInfo")
        @Expose
        public List<LoveInfo> loveInfo = null;

        /**
         * LoveInfo is a non-static inner class, so each entry is tied to an enclosing AllClip
         * instance by the Java language. Its SerializedName keys are the JSON names Gson uses.
         */
        public class LoveInfo {

            @ColumnInfo(name = "LoveID")
            @SerializedName("LoveID")
            @Expose
            public Integer loveID;

            @ColumnInfo(name = "LoveUserID")
            @SerializedName("LoveUserID")
            @Expose
            public Integer loveUserID;

            @ColumnInfo(name = "LoveName")
            @SerializedName("LoveName")
            @Expose
            public String loveName;

            @ColumnInfo(name = "LoveDateText")
            @SerializedName("LoveDateText")
            @Expose
            public String loveDateText;

            /**
             * loveDate is kept as raw text beside loveDateText, with no parsing.
             */
            @ColumnInfo(name = "LoveDate")
            @SerializedName("LoveDate")
            @Expose
            public String loveDate;

        }
    }
}
