package com.velritro.android.Structure;

/**
 * Read-only holder for one notice; all values are set once in the constructor and there are no
 * setters.
 */
public class NoticeTitle {

    private Integer noticeId;
    private String Title;
    private String Date;
    private String Type;
    private String Detail;
    private String Imagepath;
    private Integer VelritroID;

    /**
     * Parameter names differ from field names: noticeType goes to Type and clipID to VelritroID.
     * Several adjacent Strings share a type, so a swapped order still compiles.
     */
    public NoticeTitle(Integer noticeID, String title, String date, String noticeType, String detail, String imagePath, Integer clipID) {
        this.noticeId = noticeID;
        Title = title;
        Date = date;
        Type = noticeType;
        Detail = detail;
        Imagepath = imagePath;
        VelritroID = clipID;
    }
    public Integer getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return Title;
    }

    public String getDate() {
        return Date;
    }
    public String getType(){
        return Type;
    }
    public String getDetail(){
        return Detail;
    }
    public String getImagepath(){
        return Imagepath;
    }
    public Integer getVelritroID(){
        return VelritroID;
    }

}
