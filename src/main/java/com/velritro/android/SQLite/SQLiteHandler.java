/*
 * Stores clips and notices in a local SQLite database through Android's SQLiteOpenHelper, with one
 * table for each. Callers write a clip with addData or updateData, passing every column as a
 * separate argument, and a notice with addNotice. The read methods turn rows back into ClipGroup
 * or NoticeTitle lists, a list of group names, or a map from column name to text for a single
 * clip. The list queries read clip columns by name, but the two single-clip reads read them by
 * position, so the column order in onCreate is shared state between them. Most methods open a
 * connection from the helper and close it before returning.
 */
package com.velritro.android.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velritro.android.Structure.ClipGroup;
import com.velritro.android.Structure.NoticeTitle;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Log tag for the methods below, the simple class name; addNotice logs under its own tag
     * instead.
     */
    private static final String TAG = SQLiteHandler.class.getSimpleName();

    /**
     * Raising this value makes the next open run onUpgrade, which drops both tables, so every
     * stored clip and notice is lost and has to be added again.
     */
    private static final int DATABASE_VERSION = 45;
    /**
     * File name of the database inside the app's private database directory; the helper opens or
     * creates it on first use.
     */
    private static final String DATABASE_NAME = "VelriTro_DB";

    /////// DATABASE TABLE NAME ///////
    public static final String TABLE_CLIP = "tb_allclip";
    /**
     * Private, unlike TABLE_CLIP, so outside code reaches notices only through addNotice,
     * getNoticeData and deleteNoticeAll.
     */
    private static final String TABLE_NOTICE = "tb_notice";

    /////// ALLOCARD TABLE VAR ///////
    public static final String VelritroID = "VelritroID";
    /**
     * Each constant from VelritroID on is the exact clip column name. The single-clip reads write
     * map keys as literal strings that equal these values, so changing a value here renames the
     * column but not those keys.
     */
    public static final String ClipImagePath = "ClipImagePath";
    public static final String ClipImageZoom = "ClipImageZoom";
    public static final String ClipName = "ClipName";
    public static final String OwnerClipID = "OwnerClipID";
    public static final String Description = "Description";
    public static final String SeqID = "SeqID";
    public static final String LoveCount = "LoveCount";
    public static final String ClipType = "ClipType";
    public static final String ClipFileName = "ClipFileName";
    public static final String GroupName = "GroupName";
    public static final String GroupIcon = "GroupIcon";
    public static final String Version = "Version";
    public static final String IsNew = "IsNew";
    public static final String ViewCount = "ViewCount";
    public static final String PromoCode = "PromoCode";
    public static final String PromoCodeText = "PromoCodeText";
    public static final String LoveID = "LoveID";
    public static final String LoveUserID = "LoveUserID";
    public static final String LoveName = "LoveName";
    public static final String LoveDate = "LoveDate";
    public static final String LoveDateText = "LoveDateText";
    public static final String IsAnimate = "IsAnimate";
    public static final String AnimateType = "AnimateType";
    public static final String TrailerText = "TrailerText";
    public static final String TrailerLink = "TrailerLink";
    public static final String IsRandomScene = "IsRandomScene";
    public static final String IsRandomClip = "IsRandomClip";
    public static final String TotalRandomClip = "TotalRandomClip";
    public static final String ShareText = "ShareText";
    public static final String ShareTitle = "ShareTitle";
    public static final String ShareInstruction = "ShareInstruction";
    public static final String IsReward = "IsReward";
    public static final String RewardImage = "RewardImage";
    public static final String RewardLink = "RewardLink";
    public static final String ActivePlatform = "ActivePlatform";
    public static final String RelateTitle = "RelateTitle";
    public static final String RelateClipID = "RelateClipID";
    /**
     * Holds the same text as ExternalLink below. The two tables are separate, so the shared column
     * name does not clash; the clip code uses this constant and the notice code uses the other.
     */
    public static final String ExternalLinkN = "ExternalLink";
    public static final String HowToImage = "HowToImage";
    public static final String HowToLink = "HowToLink";

    /////// NOTICES TABLE VAR ///////
    public static final String NoticeType = "NoticeType";
    /**
     * NoticeID is the notice table's INTEGER PRIMARY KEY and the sort key of getNoticeData:
     * highest id first.
     */
    public static final String NoticeID = "NoticeID";
    public static final String Title = "Title";
    public static final String Detail = "Detail";
    public static final String ImagePath = "ImagePath";
    public static final String ClipID = "ClipID";
    public static final String Date = "Date";
    /**
     * DateOrder, IsActive and ExternalLink are written by addNotice, but getNoticeData never reads
     * them, so its list is neither sorted by DateOrder nor filtered by IsActive.
     */
    public static final String DateOrder = "DateOrder";
    public static final String IsActive = "IsActive";
    public static final String ExternalLink = "ExternalLink";


    /**
     * Opening the file is deferred. The first getWritableDatabase or getReadableDatabase call
     * creates it through onCreate, or runs onUpgrade when the stored version is lower than
     * DATABASE_VERSION.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file has no tables yet, and again from onUpgrade after both tables
     * are dropped. It builds the clip table first, then the notice table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes positions 0 to 40, which getClipData and getClipAllByDownload
        // read by index. Adding, removing or moving a column here must be mirrored in both.
        // VelritroID is INTEGER PRIMARY KEY, so it aliases the rowid: a null id gets one assigned,
        // and a repeated id is rejected. Every other column has TEXT affinity, so an Integer such
        // as 7 is stored as the text "7".
        String CREATE_TABLE_ALLCARD = "CREATE TABLE " + TABLE_CLIP + "("
                + VelritroID + " INTEGER PRIMARY KEY," + ClipImagePath + " TEXT," + ClipImageZoom + " TEXT," + ClipName + " TEXT," + OwnerClipID
                + " TEXT," + Description + " TEXT," + SeqID + " TEXT," + LoveCount + " TEXT," + ClipType + " TEXT," + ClipFileName + " TEXT,"
                + GroupName + " TEXT," + GroupIcon + " TEXT," + Version + " TEXT,"  + IsNew + " TEXT," + ViewCount + " TEXT,"
                + PromoCode + " TEXT," + PromoCodeText + " TEXT," + LoveID + " TEXT," + LoveUserID + " TEXT," + LoveName + " TEXT,"
                + LoveDate + " TEXT," + LoveDateText + " TEXT,"
                + IsAnimate + " TEXT," + AnimateType + " TEXT,"
                + TrailerText + " TEXT," + TrailerLink + " TEXT,"
                + IsRandomScene + " TEXT," + IsRandomClip + " TEXT," + TotalRandomClip + " TEXT,"
                + ShareText + " TEXT,"+ ShareTitle + " TEXT,"+ ShareInstruction + " TEXT,"
                + IsReward + " TEXT," + RewardImage + " TEXT," + RewardLink + " TEXT," + ActivePlatform + " TEXT,"
                + RelateTitle + " TEXT," + RelateClipID + " TEXT," + ExternalLinkN + " TEXT," + HowToImage + " TEXT," + HowToLink + " TEXT"+ ")";

        // Writes the full CREATE statement to the debug log each time the table is created.
        Log.d(TAG, CREATE_TABLE_ALLCARD);
        // create table
        db.execSQL(CREATE_TABLE_ALLCARD);


        // The notice table is keyed by NoticeID. getNoticeData reads its columns by name, so,
        // unlike the clip table, the order of its columns can change without breaking a reader.
        String CREATE_TABLE_NOTICES = "CREATE TABLE " + TABLE_NOTICE + "("
                + NoticeID + " INTEGER PRIMARY KEY," + NoticeType + " TEXT,"
                + Title + " TEXT," + Detail + " TEXT," + ImagePath + " TEXT," + ClipID + " TEXT,"
                + Date + " TEXT," + DateOrder + " TEXT," + IsActive + " TEXT," + ExternalLink + " TEXT" +")";
        db.execSQL(CREATE_TABLE_NOTICES);

        Log.d(TAG, "Database tables created");
    }

    /**
     * Called when DATABASE_VERSION exceeds the version stored in the file. No rows are carried
     * over: going from 44 to 45 leaves two empty tables, the same as a fresh install.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIP);
        // IF EXISTS keeps the drop from failing when a table is absent, so onCreate is still
        // reached and recreates both.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTICE);
        // Create tables again
        onCreate(db);
    }

    // ADDING NEW CLIP TO SQLITE //

    public void addData(Integer velritroID, String clipImagePath, String clipImageZoom, String clipName, Integer ownerClipID,
                        String description, Integer seqID, String loveCount, String clipType, String clipFileName, String groupName,
                        String groupIcon, Integer version, Integer isNew, String viewCount, String promoCode, String promoCodeText, Integer loveID,
                        Integer loveUserID, String loveName, String loveDate, String loveDateText, Integer isAnimate,
                        String animateType, String trailerText, String trailerLink, Integer isRandomScene, Integer isRandomClip,
                        Integer totalRandomClip, String shareText, String shareTitle, String shareInstruction,
                        Integer isReward, String rewardImage, String rewardLink, String activePlatform, String relateTitle,
                        String relateClipID, String externalLinkN, String howToImage, String howToLink) {

        // Inserts one clip row. If velritroID already exists, insert returns -1 and the stored row
        // stays unchanged. Null Integer or String arguments store NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        // Values are keyed by column name, so the order of these put calls does not matter here,
        // unlike the positional reads in getClipData.
        ContentValues values = new ContentValues();
        values.put(VelritroID, velritroID);
        values.put(ClipImagePath, clipImagePath);
        values.put(ClipImageZoom, clipImageZoom);
        values.put(ClipName, clipName);
        values.put(OwnerClipID, ownerClipID);
        values.put(Description, description); // Description
        values.put(SeqID, seqID);
        values.put(LoveCount, loveCount);
        values.put(ClipType, clipType);
        values.put(ClipFileName, clipFileName);
        values.put(GroupName, groupName);
        values.put(GroupIcon, groupIcon);
        values.put(Version, version);
        values.put(IsNew, isNew);
        values.put(ViewCount, viewCount);
        values.put(PromoCode, promoCode);
        values.put(PromoCodeText, promoCodeText);
        values.put(LoveID, loveID);
        values.put(LoveUserID, loveUserID);
        values.put(LoveName, loveName);
        values.put(LoveDate, loveDate);
        values.put(LoveDateText, loveDateText);
        values.put(IsAnimate, isAnimate);
        values.put(AnimateType, animateType);
        values.put(TrailerText, trailerText);
        values.put(TrailerLink, trailerLink);
        values.put(IsRandomScene, isRandomScene);
        values.put(IsRandomClip, isRandomClip);
        values.put(TotalRandomClip, totalRandomClip);
        values.put(ShareText, shareText);
        values.put(ShareTitle, shareTitle);
        values.put(ShareInstruction, shareInstruction);
        values.put(IsReward, isReward);
        values.put(RewardImage, rewardImage);
        values.put(RewardLink, rewardLink);
        values.put(ActivePlatform, activePlatform);
        values.put(RelateTitle, relateTitle);
        values.put(RelateClipID, relateClipID);
        values.put(ExternalLinkN, externalLinkN);
        values.put(HowToImage, howToImage);
        values.put(HowToLink, howToLink);

        // Inserting Row
        long id = db.insert(TABLE_CLIP, null, values);
        db.close(); // Closing database connection
        // id is the new rowid: equal to velritroID when one was given, or -1 when the insert
        // failed.
        Log.d(TAG, "New clip inserted into sqlite: " + id);
    }

    /**
     * Inserts one notice row. A null noticeID gets a key assigned. A noticeID already in the table
     * makes insert return -1 and leaves the stored notice as it was, so this method cannot refresh
     * an existing notice.
     */
    public void addNotice(Integer noticeID, String noticeType, String title, String detail, String imagePath, Integer clipID,
                          String date, String dateOrder, Integer isActive, String externalLink) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(NoticeID, noticeID);
        values.put(NoticeType, noticeType);
        values.put(Title, title);
        values.put(Detail, detail);
        values.put(ImagePath, imagePath);
        values.put(ClipID, clipID);
        values.put(Date, date);
        values.put(DateOrder, dateOrder);
        values.put(IsActive, isActive);
        values.put(ExternalLink, externalLink);
        // id is the new row's key, or -1 when the insert failed, for example on a repeated
        // NoticeID.
        long id = db.insert(TABLE_NOTICE, null, values);
        db.close(); // Closing database connection
        // Logged under the tag "NOTICES" rather than TAG, so filtering the log by TAG does not
        // show notice inserts.
        Log.d("NOTICES", "" + id);
    }


    // UPDATING EXISTING ALLCARD INTO SQLITE //

    public void updateData(Integer velritroID, String clipImagePath, String clipImageZoom, String clipName, Integer ownerClipID,
                           String description, Integer seqID, String loveCount, String clipType, String clipFileName, String groupName,
                           String groupIcon, Integer version, Integer isNew, String viewCount, String promoCode, String promoCodeText, Integer loveID,
                           Integer loveUserID, String loveName, String loveDate, String loveDateText, Integer isAnimate,
                           String animateType, String trailerText, String trailerLink, Integer isRandomScene, Integer isRandomClip,
                           Integer totalRandomClip, String shareText, String shareTitle, String shareInstruction, Integer isReward,
                           String rewardImage, String rewardLink, String activePlatform, String relateTitle, String relateClipID,
                           String externalLinkN, String howToImage, String howToLink) {

        // Overwrites every column of the row whose VelritroID matches. If no row matches, nothing
        // is written and no row is inserted.
        SQLiteDatabase db = this.getWritableDatabase();

        // VelritroID is put as well. The update only reaches the row whose key already equals it,
        // so the key is rewritten to its own value.
        ContentValues values = new ContentValues();
        values.put(VelritroID, velritroID);
        values.put(ClipImagePath, clipImagePath);
        values.put(ClipImageZoom, clipImageZoom);
        values.put(ClipName, clipName);
        values.put(OwnerClipID, ownerClipID);
        values.put(Description, description); // Description
        values.put(SeqID, seqID);
        values.put(LoveCount, loveCount);
        values.put(ClipType, clipType);
        values.put(ClipFileName, clipFileName);
        values.put(GroupName, groupName);
        values.put(GroupIcon, groupIcon);
        values.put(Version, version);
        values.put(IsNew, isNew);
        values.put(ViewCount, viewCount);
        values.put(PromoCode, promoCode);
        values.put(PromoCodeText, promoCodeText);
        values.put(LoveID, loveID);
        values.put(LoveUserID, loveUserID);
        values.put(LoveName, loveName);
        values.put(LoveDate, loveDate);
        values.put(LoveDateText, loveDateText);
        values.put(IsAnimate, isAnimate);
        values.put(AnimateType, animateType);
        values.put(TrailerText, trailerText);
        values.put(TrailerLink, trailerLink);
        values.put(IsRandomScene, isRandomScene);
        values.put(IsRandomClip, isRandomClip);
        values.put(TotalRandomClip, totalRandomClip);
        values.put(ShareText, shareText);
        values.put(ShareTitle, shareTitle);
        values.put(ShareInstruction, shareInstruction);
        values.put(IsReward, isReward);
        values.put(RewardImage, rewardImage);
        values.put(RewardLink, rewardLink);
        values.put(ActivePlatform, activePlatform);
        values.put(RelateTitle, relateTitle);
        values.put(RelateClipID, relateClipID);
        values.put(ExternalLinkN, externalLinkN);
        values.put(HowToImage, howToImage);
        values.put(HowToLink, howToLink);

        // A null velritroID becomes the text "null" here and matches no row. A text argument such
        // as "12" still matches the integer key 12, because SQLite applies the column's integer
        // affinity to the compared value.
        db.update(TABLE_CLIP, values, VelritroID + " = ?", new String[]{String.valueOf(velritroID)});
    }


    /**
     * Changes only the ActivePlatform column. The where clause is the bare column name with no
     * arguments, so SQLite treats VelritroID as a true or false test. Every row whose VelritroID
     * is non-zero gets the same activePlatform value, and a row with VelritroID 0 is left alone.
     */
    public void updateImage(String activePlatform) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ActivePlatform, activePlatform);

        db.update(TABLE_CLIP, values, VelritroID, null);
    }

    /**
     * Returns the clips of one group, highest VelritroID first, or an empty list when the group
     * has none.
     */
    public ArrayList<ClipGroup> getclipGroupByName(String gName) {
        ArrayList<ClipGroup> groups = new ArrayList<>();
        // The group name is bound through the placeholder rather than pasted into the SQL, so a
        // name containing a quote still matches as plain text.
        String selectQueryGroup = "SELECT  * FROM " + TABLE_CLIP + " WHERE " + GroupName + " = ? ORDER BY " + VelritroID + " desc";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null gName into the text "null", which matches only a group
        // stored under that literal name. Rows whose GroupName is NULL never satisfy the equality
        // test.
        Cursor cursorGroup = db.rawQuery(selectQueryGroup, new String[]{String.valueOf(gName)});
        cursorGroup.moveToFirst();
        if (cursorGroup != null) {
            // Reads getCount rows and advances only while not on the last one. With three rows it
            // reads rows 0, 1 and 2 and does not move after row 2. With none, the body never runs
            // and the list stays empty.
            for (int i = 0; i < cursorGroup.getCount(); i++) {
                // Columns are looked up by name, so this loop does not depend on the column order
                // fixed in onCreate.
                String clipName = cursorGroup.getString(cursorGroup.getColumnIndex(ClipName));
                String groupName = cursorGroup.getString(cursorGroup.getColumnIndex(GroupName));
                String viewCount = cursorGroup.getString(cursorGroup.getColumnIndex(ViewCount));
                String loveCount = cursorGroup.getString(cursorGroup.getColumnIndex(LoveCount));
                String loveName = cursorGroup.getString(cursorGroup.getColumnIndex(LoveName));
                String loveDate = cursorGroup.getString(cursorGroup.getColumnIndex(LoveDate));
                String clipImagePath = cursorGroup.getString(cursorGroup.getColumnIndex(ClipImagePath));
                String groupIcon = cursorGroup.getString(cursorGroup.getColumnIndex(GroupIcon));
                String loveID = cursorGroup.getString(cursorGroup.getColumnIndex(LoveUserID));
                // The integer key comes back as text, for example 12 as "12", matching the String
                // fields ClipGroup takes.
                String velriTroID = cursorGroup.getString(cursorGroup.getColumnIndex(VelritroID));
                String clipFileName = cursorGroup.getString(cursorGroup.getColumnIndex(ClipFileName));
                String clipType = cursorGroup.getString(cursorGroup.getColumnIndex(ClipType));

                // Twelve strings go to ClipGroup in this order. The value read from LoveUserID
                // fills the loveID argument.
                groups.add(new ClipGroup(clipName, groupName, viewCount, loveCount, loveName, loveDate, clipImagePath, groupIcon, loveID, velriTroID, clipFileName, clipType));

                if (!cursorGroup.isLast()) {
                    cursorGroup.moveToNext();
                }
            }
        }
        // The cursor is closed before the database, and the list built from it stays usable after
        // both are closed.
        cursorGroup.close();

        db.close();
        Log.d(TAG, "GroupByName : " + groups.toString());
        return groups;
    }

    /**
     * Returns one GroupName per clip row, in whatever order SQLite yields, since there is no ORDER
     * BY. Duplicates are kept: three clips in group "A" and one in "B" give four strings. A NULL
     * group name becomes a null element.
     */
    public ArrayList<String> getclipGroup() {
        ArrayList<String> groups = new ArrayList<>();
        String selectQueryGroup = "SELECT " + GroupName + " FROM " + TABLE_CLIP;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorGroup = db.rawQuery(selectQueryGroup, null);
        cursorGroup.moveToFirst();
        if (cursorGroup != null) {
            for (int i = 0; i < cursorGroup.getCount(); i++) {
                groups.add(cursorGroup.getString(cursorGroup.getColumnIndex(GroupName)));
                if (!cursorGroup.isLast()) {
                    cursorGroup.moveToNext();
                }
            }
        }
        cursorGroup.close();
        db.close();
        Log.d(TAG, "GROUP Count: " + groups.toString());
        return groups;
    }

    // select single clip from sqlite //
    public HashMap<String, String> getClipData(String clipID) {
        // Returns an empty map when no clip has this id. Because VelritroID is the primary key, at
        // most one row can match, and the text id "12" finds integer key 12.
        HashMap<String, String> clip = new HashMap<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CLIP + " WHERE " + VelritroID + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(clipID)});
        cursor.moveToFirst();

        // Every column is read with getString by position 0 to 40, so integers and the key come
        // back as text. The positions rely on the column order in onCreate; a shifted column would
        // put values under the wrong keys.
        if (cursor.getCount() > 0) {
            clip.put("VelritroID", cursor.getString(0));
            clip.put("ClipImagePath", cursor.getString(1));
            clip.put("ClipImageZoom", cursor.getString(2));
            clip.put("ClipName", cursor.getString(3));
            clip.put("OwnerClipID", cursor.getString(4));
            clip.put("Description", cursor.getString(5));
            clip.put("SeqID", cursor.getString(6));
            clip.put("LoveCount", cursor.getString(7));
            clip.put("ClipType", cursor.getString(8));
            clip.put("ClipFileName", cursor.getString(9));
            clip.put("GroupName", cursor.getString(10));
            clip.put("GroupIcon", cursor.getString(11));
            clip.put("Version", cursor.getString(12));
            clip.put("IsNew", cursor.getString(13));
            clip.put("ViewCount", cursor.getString(14));
            clip.put("PromoCode", cursor.getString(15));
            clip.put("PromoCodeText", cursor.getString(16));
            clip.put("LoveID", cursor.getString(17));
            clip.put("LoveUserID", cursor.getString(18));
            clip.put("LoveName", cursor.getString(19));
            clip.put("LoveDate", cursor.getString(20));
            clip.put("LoveDateText", cursor.getString(21));
            clip.put("IsAnimate", cursor.getString(22));
            clip.put("AnimateType", cursor.getString(23));
            clip.put("TrailerText", cursor.getString(24));
            clip.put("TrailerLink", cursor.getString(25));
            clip.put("IsRandomScene", cursor.getString(26));
            clip.put("IsRandomClip", cursor.getString(27));
            clip.put("TotalRandomClip", cursor.getString(28));
            clip.put("ShareText", cursor.getString(29));
            clip.put("ShareTitle", cursor.getString(30));
            clip.put("ShareInstruction", cursor.getString(31));
            clip.put("IsReward", cursor.getString(32));
            clip.put("RewardImage", cursor.getString(33));
            clip.put("RewardLink", cursor.getString(34));
            clip.put("ActivePlatform", cursor.getString(35));
            clip.put("RelateTitle", cursor.getString(36));
            clip.put("RelateClipID", cursor.getString(37));
            // Position 38 is the clip table's ExternalLink column, created from ExternalLinkN.
            clip.put("ExternalLink", cursor.getString(38));
            clip.put("HowToImage", cursor.getString(39));
            clip.put("HowToLink", cursor.getString(40));
        }

        cursor.close();
        db.close();
        Log.d(TAG, "Fetching data from Sqlite: " + clip.toString());

        return clip;

    }

    // select single clip by file name
    public HashMap<String, String> getClipAllByDownload(String downloadFileName) {
        // ClipFileName is not unique. When several clips share a file name, only the first row the
        // cursor returns is copied, and with no ORDER BY that row is not fixed. A null
        // downloadFileName becomes the text "null", and an unmatched name gives an empty map.
        HashMap<String, String> clip = new HashMap<>();
        String selectQuery = "SELECT  * FROM " + TABLE_CLIP + " WHERE " + ClipFileName + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(downloadFileName)});
        cursor.moveToFirst();
        // Same positional read as getClipData, so both must change together whenever onCreate's
        // column list changes.
        if (cursor.getCount() > 0) {
            clip.put("VelritroID", cursor.getString(0));
            clip.put("ClipImagePath", cursor.getString(1));
            clip.put("ClipImageZoom", cursor.getString(2));
            clip.put("ClipName", cursor.getString(3));
            clip.put("OwnerClipID", cursor.getString(4));
            clip.put("Description", cursor.getString(5));
            clip.put("SeqID", cursor.getString(6));
            clip.put("LoveCount", cursor.getString(7));
            clip.put("ClipType", cursor.getString(8));
            clip.put("ClipFileName", cursor.getString(9));
            clip.put("GroupName", cursor.getString(10));
            clip.put("GroupIcon", cursor.getString(11));
            clip.put("Version", cursor.getString(12));
            clip.put("IsNew", cursor.getString(13));
            clip.put("ViewCount", cursor.getString(14));
            clip.put("PromoCode", cursor.getString(15));
            clip.put("PromoCodeText", cursor.getString(16));
            clip.put("LoveID", cursor.getString(17));
            clip.put("LoveUserID", cursor.getString(18));
            clip.put("LoveName", cursor.getString(19));
            clip.put("LoveDate", cursor.getString(20));
            clip.put("LoveDateText", cursor.getString(21));
            clip.put("IsAnimate", cursor.getString(22));
            clip.put("AnimateType", cursor.getString(23));
            clip.put("TrailerText", cursor.getString(24));
            clip.put("TrailerLink", cursor.getString(25));
            clip.put("IsRandomScene", cursor.getString(26));
            clip.put("IsRandomClip", cursor.getString(27));
            clip.put("TotalRandomClip", cursor.getString(28));
            clip.put("ShareText", cursor.getString(29));
            clip.put("ShareTitle", cursor.getString(30));
            clip.put("ShareInstruction", cursor.getString(31));
            clip.put("IsReward", cursor.getString(32));
            clip.put("RewardImage", cursor.getString(33));
            clip.put("RewardLink", cursor.getString(34));
            clip.put("ActivePlatform", cursor.getString(35));
            clip.put("RelateTitle", cursor.getString(36));
            clip.put("RelateClipID", cursor.getString(37));
            clip.put("ExternalLink", cursor.getString(38));
            clip.put("HowToImage", cursor.getString(39));
            clip.put("HowToLink", cursor.getString(40));
        }

        cursor.close();
        db.close();
        Log.d(TAG, "Fetching data from Sqlite: " + clip.toString());

        return clip;
    }

    // select all NoticesTitle//
    public ArrayList<NoticeTitle> getNoticeData() {
        ArrayList<NoticeTitle> noticeTitleList = new ArrayList<>();
        // Returns every notice, newest NoticeID first, or an empty list when the table has none.
        String selectQueryNotices = "SELECT * FROM " + TABLE_NOTICE + " ORDER BY " + NoticeID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorNotices = db.rawQuery(selectQueryNotices, null);
        cursorNotices.moveToFirst();
        if (cursorNotices != null) {
            for (int i = 0; i < cursorNotices.getCount(); i++) {
                // NoticeID is the integer key, so getInt reads it directly.
                Integer noticeID = cursorNotices.getInt(cursorNotices.getColumnIndex(NoticeID));
                String title = cursorNotices.getString(cursorNotices.getColumnIndex(Title));
                String date = cursorNotices.getString(cursorNotices.getColumnIndex(Date));
                String noticeType = cursorNotices.getString(cursorNotices.getColumnIndex(NoticeType));
                String detail = cursorNotices.getString(cursorNotices.getColumnIndex(Detail));
                String imagePath = cursorNotices.getString(cursorNotices.getColumnIndex(ImagePath));
                // ClipID is stored with TEXT affinity, and getInt has SQLite convert it, so a
                // stored "7" comes back as the integer 7.
                Integer clipID = cursorNotices.getInt(cursorNotices.getColumnIndex(ClipID));

                // The NoticeTitle constructor takes the fields in its own order (id, title, date,
                // type, detail, image, clip id), not the table's column order.
                noticeTitleList.add(new NoticeTitle(noticeID, title, date, noticeType, detail, imagePath, clipID));

                if (!cursorNotices.isLast()) {
                    cursorNotices.moveToNext();
                }
            }
        }
        cursorNotices.close();

        db.close();
        Log.d(TAG, "NOTICES Count: " + noticeTitleList.toString());
        return noticeTitleList;

    }

    /**
     * Removes every clip row but keeps the table, so later addData calls work without recreating
     * it. Notices are untouched.
     */
    public void deleteClipAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_CLIP, null, null);
        db.close();
        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Removes every notice row and keeps the table, leaving the clips as they are. Unlike
     * deleteClipAll, nothing is logged.
     */
    public void deleteNoticeAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_NOTICE, null, null);
        db.close();
    }

}
