/*
 * Holds one clip's display values: names, counts, image and file paths, like data and the
 * identifiers. All twelve values are strings set once by the constructor and read through getters,
 * and there are no setters. Counts and IDs arrive as text, so any caller that needs a number must
 * parse it.
 */
package com.velritro.android.Structure;

public class ClipGroup {


    private String velritroName;
    private String groupname;
    /**
     * The view count is kept as text exactly as it was given, not parsed.
     */
    private String viewcount;
    /**
     * The like count, also kept as text.
     */
    private String lovecout;
    private String lovename;
    private String lovedate;
    private String clipImagePath;
    private String groupIcon;
    /**
     * An identifier stored as text, with no check on its format.
     */
    private String loveUserid;
    private String velritroID;
    private String clipFileName;
    private String clipType;

    /**
     * Every parameter is a String, so callers that swap two arguments still compile; the order
     * here must match the order at each call site.
     */
    public ClipGroup(String velritroName, String groupname, String viewcount, String lovecout, String lovename
            , String lovedate,String clipImagePath, String groupIcon, String loveUserid, String velritroID, String clipFileName, String clipType) {
        this.velritroName = velritroName;
        this.groupname = groupname;
        this.viewcount = viewcount;
        this.lovecout = lovecout;
        this.lovename = lovename;
        this.lovedate = lovedate;
        this.clipImagePath = clipImagePath;
        this.groupIcon = groupIcon;
        this.loveUserid = loveUserid;
        this.velritroID = velritroID;
        this.clipFileName = clipFileName;
        this.clipType = clipType;
    }


    /**
     * Every getter returns the stored reference unchanged, which may be null if null was passed to
     * the constructor.
     */
    public String getVelritroName() {
        return velritroName;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getViewcount() {
        return viewcount;
    }

    public String getLovecout() {
        return lovecout;
    }

    public String getLovename() {
        return lovename;
    }

    public String getLovedate() {
        return lovedate;
    }

    public String getClipImagePath() {
        return clipImagePath;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public String getLoveUserid() {
        return loveUserid;
    }

    public String getVelritroID() {
        return velritroID;
    }

    public String getClipFileName() {
        return clipFileName;
    }

    public String getClipType() {
        return clipType;
    }
}
