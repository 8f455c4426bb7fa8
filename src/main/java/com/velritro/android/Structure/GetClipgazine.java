/*
 * Describes a downloaded clip package for Gson: lists of parts, each listing files with a start
 * frame and a sticker flag, plus scene and audio paths. Fields carry initial defaults of empty
 * strings, zero or false, and the lists start as null.
 */
package com.velritro.android.Structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetClipgazine {

    @SerializedName("ZipFile")
    @Expose
    public List<ZipFile> zipFile = null;
    @SerializedName("ScencePath")
    @Expose
    public String scencePath = "";
    @SerializedName("AudioPath")
    @Expose
    public String audioPath = "";

    /**
     * An inner class, so each instance belongs to an enclosing GetClipgazine instance.
     */
    public class ZipFile {

        @SerializedName("PartID")
        @Expose
        public Integer partID = 0;
        @SerializedName("PartInfo")
        @Expose
        public List<PartInfo> partInfo = null;

        public class PartInfo {

            @SerializedName("FileName")
            @Expose
            public String fileName = "";
            @SerializedName("StartFrame")
            @Expose
            public Integer startFrame = 0;
            /**
             * Marks whether the file is a sticker, taken from "IsSticker".
             */
            @SerializedName("IsSticker")
            @Expose
            public Boolean isSticker = false;

        }
    }
}
