/*
 * Reads and writes a local SQLite database through one SQLiteHelper, which every method reaches
 * through the shared helper field. Read methods build a SELECT string and pass it to
 * QuerySelectSQL, which turns each row into a Bundle of column name to string. Some read methods
 * splice values into the SQL text and others bind them to ? placeholders. The Create*, Insert*,
 * Update and Delete methods run execSQL directly. Most methods close the database and call
 * SQLiteDatabase.releaseMemory when done, and errors are printed rather than thrown. A Create*
 * method has to run before the matching insert or read unless the table already exists in the
 * file.
 */
package com.velritro.android.SQLite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class SQLiteClipDB {

	private final String TAG = "SQLiteClipDB";
	/**
	 * Opened anew by each method; there is no other shared state, so calls keep no connection
	 * between them.
	 */
	private SQLiteHelper helper;

	public SQLiteClipDB(Context Ctx, String dbName) {
		// An IOException from the helper is only printed, so a caller gets a constructed object
		// either way.
		try {
			helper = new SQLiteHelper(Ctx, dbName);
			helper.checkExists();

			Log.d(TAG, "Name DB: " + helper.getDatabaseName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Returns every row as a Bundle of column name to string value, or null if the query fails
	private ArrayList<Bundle> QuerySelectSQL(String sql) {
		return QuerySelectSQL(sql, null);
	}

	// Same as QuerySelectSQL(String), binding selectionArgs to the ? placeholders in sql
	private ArrayList<Bundle> QuerySelectSQL(String sql, String[] selectionArgs) {
		// Rows are read with getString, so numbers come back as their text form. If two columns
		// share a name, the later one overwrites the earlier one in the Bundle.
		ArrayList<Bundle> lstcol = new ArrayList<Bundle>();

		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(sql, selectionArgs);
			try {
				// A failure while stepping through rows is caught here, so the rows read so far
				// are still returned. Only a failing rawQuery (for example bad SQL) reaches the
				// outer catch and turns the result into null.
				while (c.moveToNext()) {
					Bundle bundle = new Bundle();
					for (int i = 0; i < c.getColumnCount(); i++) {
						bundle.putString(c.getColumnName(i), c.getString(i));
					}

					lstcol.add(bundle);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				c.close();
			}
		} catch (Exception E) {
			E.printStackTrace();
			lstcol = null;
		} finally {
			db.close();
		}

		SQLiteDatabase.releaseMemory();

		return lstcol;
	}

	private boolean isTableExists(String tablename) {
		boolean isexists = false;
		SQLiteDatabase db = helper.getReadableDatabase();

		// DISTINCT keeps this to at most one row even when indexes on the table also carry its
		// tbl_name, so any count above zero means the name is present.
		String querystr = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
		Cursor cursor = db.rawQuery(querystr, new String[] { tablename });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isexists = true;
			}
			cursor.close();
		}

		return isexists;
	}

	public int GetFramesCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "SELECT * FROM FRAMES";
		// The count comes from loading every FRAMES row into the cursor rather than from a SQL
		// Count.
		Cursor c = db.rawQuery(sql, null);
		int count = c.getCount();
		c.close();

		return count;
	}

	public ArrayList<Bundle> GetFramesID(int FrameID) {
		String sql = "SELECT * FROM FRAMES WHERE FRAMEID = " + FrameID
				+ " ORDER BY FRAMEID ASC";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFrames() {
		// Returns at most the first 240 frames in ascending FRAMEID order, leaving out FRAMEID
		// 632.
		String sql = "SELECT * FROM FRAMES WHERE FRAMEID <> 632 ORDER BY FRAMEID ASC LIMIT 240";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetTotalFrame() {
		// Returns a single Bundle whose "TotalFrame" key holds the row count as a string.
		String sql = "SELECT Count(frameid) as TotalFrame FROM FRAMES";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFirstFrameID() {
		String sql = "SELECT * FROM FRAMES order by frameid asc limit 1";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFrames(String FromFrameID, String RecordSet) {
		// Both strings are pasted into the SQL as they are. For example ("100", "20") returns up
		// to 20 frames with FRAMEID of 100 or more, in ascending order, skipping 632.
		String sql = "SELECT * FROM FRAMES WHERE FrameID >= " + FromFrameID
				+ " And FRAMEID <> 632 ORDER BY FRAMEID ASC LIMIT " + RecordSet;
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFrameInfo(int FrameID) {
		String sql = "SELECT * FROM FRAMEINFO WHERE FrameID=" + FrameID
				+ " ORDER BY ZIndex";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFrameByFrameID(int FrameID) {
		String sql = "select * from frames where frameid=" + FrameID;
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetSetting() {
		String sql = "SELECT * FROM SETTING";
		return QuerySelectSQL(sql);
	}

	public void CreatePositionDetectTable() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("CREATE TABLE if not exists PositionDetect ("
					+ " name TEXT PRIMARY KEY"
					+ ", PositionX REAL"
					+ ", PositionY REAL"
					+ ", Width INT"
					+ ", Height INT )");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}

		SQLiteDatabase.releaseMemory();
	}

	public void insertPositionDetect(String name, float positionX,
			float positionY, int width, int height) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// name is bound, while the four numbers go into the text through String.valueOf.
			// Because name is the primary key, a second insert with the same name replaces the
			// earlier row.
			String sql = "INSERT OR REPLACE INTO PositionDetect "
					+ " ( name, PositionX, PositionY ,Width, Height)"
					+ " VALUES( ?," + String.valueOf(positionX)
					+ "," + String.valueOf(positionY) + ","
					+ String.valueOf(width) + "," + String.valueOf(height)
					+ ")";
			db.execSQL(sql, new Object[] { name });
		} catch (Exception E) {
			E.printStackTrace();
		} finally {
			db.close();
		}
		SQLiteDatabase.releaseMemory();
	}

	public ArrayList<Bundle> GetPositionDetect(String Name) {
		String sql = "select * from PositionDetect where name = ?";
		return QuerySelectSQL(sql, new String[] { Name });
	}

	public ArrayList<Bundle> GetSceneInfo(String Condition) {
		// Condition follows the table name directly, so it must be empty or begin with a clause
		// keyword such as WHERE or ORDER BY.
		String sql = "select * from SceneInfo " + Condition;
		return QuerySelectSQL(sql);
	}

	public void CreateLoveClip() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("CREATE TABLE if not exists LoveClip ("
					+ " VelriTroID INT PRIMARY KEY" + ", ClipName TEXT"
					+ ", LoveDate  datetime default current_timestamp)");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}

		SQLiteDatabase.releaseMemory();
	}

	public void InsertLoveClip(int VelriTroID, String ClipName) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// INSERT OR REPLACE on the same ID deletes the old row and writes a new one, so
			// LoveDate is reset to the current time and ClipName is overwritten.
			String sql = "INSERT OR REPLACE INTO LoveClip "
					+ " ( VelriTroID, ClipName)" + " VALUES( "
					+ String.valueOf(VelriTroID) + "," + "?"
					+ ")";
			db.execSQL(sql, new Object[] { ClipName });
		} catch (Exception E) {
			E.printStackTrace();
		} finally {
			db.close();
		}
		SQLiteDatabase.releaseMemory();
	}

	public ArrayList<Bundle> GetLoveClip(String Condition) {
		// Condition is required here because it follows "where". An empty string makes invalid
		// SQL, and QuerySelectSQL then returns null.
		String sql = "select * from LoveClip where " + Condition;
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetTextinfo() {
		String sql = "select * from Textinfo";
		return QuerySelectSQL(sql);
	}
	
	public ArrayList<Bundle> GetQuizAllQuestion() {
		// Rows with a higher Lock come first, then lower Seq. Rows equal on both come back in a
		// new random order on each call.
		String sql = "select * from Quiz order by Lock desc, Seq asc, random()";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFaceinfoByquestion(String question) {
		String sql = "select * from Faceinfo where Question = ?"
				+ " order by [Index] asc";
		return QuerySelectSQL(sql, new String[] { question });
	}

	public ArrayList<Bundle> GetGrade(int TotalPoint) {
		// Both bounds are inclusive. For example, TotalPoint 50 matches a grade with range 40 to
		// 60 and also one with range 50 to 50.
		String sql = "select * from Grade where MinPoint <= " + TotalPoint
				+ " and MaxPoint >= " + TotalPoint;
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetSceneFaceInfoByquestion(String question) {
		String sql = "select * from SceneFaceInfo where Question = ?"
				+ " order by [Index] asc";
		return QuerySelectSQL(sql, new String[] { question });
	}

	public ArrayList<Bundle> GetSceneFaceInfoByBGID(String BGID) {
		String sql = "select * from FaceInfo where BGID = ?";
		return QuerySelectSQL(sql, new String[] { BGID });
	}

	public ArrayList<Bundle> GetQuizWheel() {
		String sql = "SELECT * FROM Word ORDER BY [WordID] ASC";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFaceList() {
		String sql = "SELECT * FROM SCENEINFO";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetFaceList(String Condition) {
		// An empty Condition returns null without querying. Condition must not be null, because
		// equalsIgnoreCase is called on it.
		if (Condition.equalsIgnoreCase("")) {
			return null;
		}
		String sql = "SELECT * FROM SCENEINFO " + Condition;
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetQuizForm() {
		String sql = "SELECT * FROM InformationQuiz ORDER BY [SeqID] ASC";
		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetPersonalQuizFiltered(String Keyword) {
		String subQuery = "";
		ArrayList<String> args = new ArrayList<String>();
		if (Keyword != null) {
			// Keywords are "|"-separated; each one must appear in the row's Keyword column
			String[] keywords = Keyword.split("\\|");
			for (int i = 0; i < keywords.length; i++) {
				if (keywords[i].equals("")) {
					continue;
				}
				subQuery += "[Keyword] LIKE ? ";
				args.add("%|" + keywords[i] + "|%");
				if (i < keywords.length - 1) {
					subQuery += "AND ";
				}
			}
		}

		String condition = "";
		if (!subQuery.equals("")) {
			// Rows with no Keyword always pass. Rows that have one pass only when every requested
			// word matches. A null or all-empty Keyword returns only the untagged rows.
			condition = "([Keyword] = '' OR [Keyword] IS NULL) OR ("
					+ subQuery + ") ";
		} else {
			condition = "[Keyword] = ''" + " OR [Keyword] IS NULL";
		}
		String sql = "SELECT * FROM PersonalQuiz WHERE " + condition + " ORDER BY [QID] ASC";
		return QuerySelectSQL(sql, args.toArray(new String[args.size()]));
	}

	public ArrayList<Bundle> GetQuizFiltered() {
		String condition = "ORDER BY [QID] ASC";
		String sql = "SELECT * FROM Quiz " + condition;

		return QuerySelectSQL(sql);
	}

	public ArrayList<Bundle> GetGuruQuizFiltered(String Keyword) {
		String subQuery = "";
		ArrayList<String> args = new ArrayList<String>();
		// Same word splitting as GetPersonalQuizFiltered, but Keyword must not be null here
		// because split is called on it directly.
		String[] keywords = Keyword.split("\\|");
		for (int i = 0; i < keywords.length; i++) {
			if (keywords[i].equals("")) {
				continue;
			}
			subQuery += "[Keyword] LIKE ? ";
			args.add("%|" + keywords[i] + "|%");
			if (i < keywords.length - 1) {
				subQuery += "AND ";
			}
		}

		String condition = "";
		if (!subQuery.equals("")) {
			condition = "([Keyword] = '' OR [Keyword] IS NULL) OR ("
					+ subQuery + ") ";
		} else {
			condition = "[Keyword] = ''" + " OR [Keyword] IS NULL";
		}
		// Rows come back in random order, so two calls with the same keywords can list the same
		// rows differently.
		String sql = "SELECT * FROM GuruQuiz WHERE " + condition + " ORDER BY RANDOM()";
		return QuerySelectSQL(sql, args.toArray(new String[args.size()]));
	}

	public ArrayList<Bundle> GetFaceinfoByBackground(String BGID) {
		String sql = "SELECT * FROM FaceInfo WHERE [BGID]=?"
				+ " ORDER BY [ResultID] ASC";
		return QuerySelectSQL(sql, new String[] { BGID });
	}

	public ArrayList<Bundle> GetSceneFaceInfoByBackground(String BGID) {
		String sql = "SELECT * FROM SceneFaceInfo WHERE [BGID]=?"
				+ " ORDER BY [ResultID] ASC";
		return QuerySelectSQL(sql, new String[] { BGID });
	}

	public ArrayList<Bundle> GetMainBackgroundByRank(String Keyword,
			int TotalPoint) {
		String subQuery = "";
		ArrayList<String> args = new ArrayList<String>();
		String[] keywords = Keyword.split("\\|");
		for (int i = 0; i < keywords.length; i++) {
			if (keywords[i].equals("")) {
				continue;
			}
			subQuery += "[Keyword] LIKE ? ";
			args.add("%|" + keywords[i] + "|%");
			if (i < keywords.length - 1) {
				subQuery += "AND ";
			}
		}

		String condition = "";
		if (!subQuery.equals("")) {
			// The outer parentheses keep the keyword OR grouped, so the point range below applies
			// to untagged rows and to keyword matches alike.
			condition = "(([Keyword] = '' OR [Keyword] IS NULL) OR ("
					+ subQuery + ")) ";
		} else {
			condition = "([Keyword] = ''" + " OR [Keyword] IS NULL)";
		}
		// The point range is inclusive at both ends, as in GetGrade, while the keyword words are
		// bound through args.
		String sql = "SELECT * FROM Rank WHERE [MinPoint] <= " + TotalPoint
				+ " AND [MaxPoint] >= " + TotalPoint + " AND " + condition;

		return QuerySelectSQL(sql,
				args.toArray(new String[args.size()]));
	}

	public ArrayList<Bundle> GetQuizTimer(String question) {
		String sqlString = "SELECT * FROM QuizTime WHERE [Question] = ?";

		return QuerySelectSQL(sqlString,
				new String[] { question });
	}

	public ArrayList<Bundle> GetLife() {
		// The key is fixed in the SQL, so this returns only the QuizSetting rows whose Key is
		// 'Life'.
		String sqlString = "SELECT * FROM QuizSetting WHERE [Key] = 'Life'";
		return QuerySelectSQL(sqlString);
	}

	public ArrayList<Bundle> GetAnswerDetail(int QID) {
		String sqlString = "SELECT * FROM AnswerDetail WHERE [QID] = " + QID;
		return QuerySelectSQL(sqlString);
	}

	public void CreateNotice() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			db.execSQL("CREATE TABLE if not exists Notice ("
					+ " NoticeID INT PRIMARY KEY" + ", NoticeType TEXT"
					+ ", Title TEXT" + ",Detail TEXT" + ",ImagePath TEXT"
					+ ",ClipID INT default 0"
					+ ",Date  datetime default current_timestamp"
					+ ",IsActive INT default 0" + ",ExternalLink TEXT"
					+ ",IsRead INT default 0)");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}

		SQLiteDatabase.releaseMemory();
	}

	public void InsertNotice(int NoticeID, String NoticeType, String Title,
        String Detail, String ImagePath, int ClipID, String Date,
        int IsActive, String ExternalLink) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// INSERT OR IGNORE leaves an existing row with the same NoticeID untouched, so its
			// IsRead value survives a repeated insert. The six bound values fill the placeholders
			// in order: NoticeType, Title, Detail, ImagePath, Date, ExternalLink.
			String sql = "INSERT OR IGNORE INTO Notice "
					+ " ( NoticeID, NoticeType, Title, Detail, ImagePath, ClipID, Date, IsActive, ExternalLink, IsRead)"
					+ " VALUES( " + String.valueOf(NoticeID)
					+ ","
					+ "?,?,?,?,"
					+ String.valueOf(ClipID)
					+ ",?,"
					+ String.valueOf(IsActive)
					+ ",?,"
					+ String.valueOf(0) + ")";

			db.execSQL(sql, new Object[] { NoticeType, Title, Detail,
					ImagePath, Date, ExternalLink });
		} catch (Exception E) {
			E.printStackTrace();
		} finally {
			db.close();
		}
		SQLiteDatabase.releaseMemory();
	}

	public void UpdateNotice_IsRead(int IsRead, int NoticeID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// A NoticeID that matches no row changes nothing and raises no error.
			String sql = "UPDATE Notice set IsRead = " + String.valueOf(IsRead) + " where NoticeID = "
					+ String.valueOf(NoticeID);
			db.execSQL(sql);
		} catch (Exception E) {
			E.printStackTrace();
		} finally {
			db.close();
		}
		SQLiteDatabase.releaseMemory();
	}

	public void DeleteNotice(String NoticeID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// "3, 7,12" becomes the trimmed ids "3", "7", "12" and the placeholders "?,?,?", so
			// one statement deletes all the listed notices.
			String[] ids = NoticeID.split(",");
			String placeholders = "";
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ids[i].trim();
				placeholders += (i == 0 ? "?" : ",?");
			}
			String sql = "DELETE From Notice" + " where NoticeID in ("
					+ placeholders + ")";

			db.execSQL(sql, ids);
		} catch (Exception E) {
			E.printStackTrace();
		} finally {
			db.close();
		}
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * Condition is appended after the table name, so it must be empty or start with a clause such
	 * as WHERE or ORDER BY.
	 */
	public ArrayList<Bundle> GetNotice(String Condition) {
		String sql = "SELECT * FROM Notice " + Condition;
		return QuerySelectSQL(sql);
	}

	public boolean CheckExist(String tablename) {
		boolean exist = false;
		if (isTableExists(tablename)) {
			exist = true;
		}
		return exist;
	}
	
	public ArrayList<Bundle> getCategory(int playeramount) {
		String query = null;

		// Only 1 and 2 are handled. Any other count leaves query null, and QuerySelectSQL then
		// fails and returns null.
		if (playeramount == 1) {
			query = "SELECT * FROM Category WHERE Is1Player = 1 ORDER BY CateID ASC";
		} else if (playeramount == 2) {
			query = "SELECT * FROM Category WHERE Is2Player = 1 ORDER BY CateID ASC";
		}

		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getThumb(long cateID, int playeramount) {
		String query = null;

		if (playeramount == 1) {
			// With one player only thumbs marked IsSingle = 1 are returned, while two players get
			// every thumb in the category. Any other count leaves query null, as in getCategory.
			query = "SELECT * FROM Thumb WHERE CateID = " + cateID
					+ " AND IsSingle = 1 ORDER BY ThumbID ASC";
		} else if (playeramount == 2) {
			query = "SELECT * FROM Thumb WHERE CateID = " + cateID
					+ " ORDER BY ThumbID ASC";
		}

		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getMessage(long posterID) {
		String query = "SELECT * FROM Message WHERE PosterID = " + posterID
				+ " ORDER BY MessageID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getPoster(long posterID) {
		String query = "SELECT * FROM Poster WHERE PosterID = " + posterID
				+ " ORDER BY PosterID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getPosterComponent(long posterID) {
		String query = "SELECT * FROM Component WHERE PosterID = " + posterID
				+ " ORDER BY ComponentID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getMessageSetPoster(long MessageID) {
		String query = "SELECT * FROM Message WHERE MessageID = " + MessageID
				+ " ORDER BY MessageID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getPositionFace(long PosterID) {
		String query = "SELECT * FROM FaceInfo WHERE PosterID = " + PosterID
				+ " ORDER BY PosterID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getMessageCustomSetPoster(long PosterID) {
		String query = "SELECT * FROM MessageCustom WHERE PosterID = "
				+ PosterID + " ORDER BY MessageCustomID ASC";
		return QuerySelectSQL(query);
	}

	public ArrayList<Bundle> getIsCrossAnswer(int QID, String strKeyword) {
		// Unlike the LIKE filters, Keyword must equal strKeyword exactly. Each Bundle holds only
		// the QID and IsCrossAnswer keys.
		String query = "select QID,IsCrossAnswer from PersonalQuiz WHERE QID = "
				+ QID + " and Keyword = ?";
		return QuerySelectSQL(query,
				new String[] { strKeyword });
	}

	public ArrayList<Bundle> getImageOption(String MainImage) {
		String query = "select * from ImageOption WHERE MainImage = ?";
		return QuerySelectSQL(query,
				new String[] { MainImage });
	}

	public ArrayList<Bundle> getFilterQuiz(String Keyword) {
		// This is a plain substring match with no pipe wrapping, so "ab" also matches a stored
		// "xaby".
		String query = "SELECT * FROM Quiz WHERE Keyword LIKE ?"
				+ " ORDER BY No ASC";
		return QuerySelectSQL(query,
				new String[] { "%" + Keyword + "%" });
	}

	public ArrayList<Bundle> getQuiz(int no) {
		String query = "SELECT * FROM Quiz WHERE No = " + no
				+ " ORDER BY No ASC";
		return QuerySelectSQL(query);
	}
	
	public ArrayList<Bundle> getFaceInFoFromBGID(String BGID) {
		String query = "select * from Faceinfo where BGID = ?"
				+ " order by [Index] asc";
		return QuerySelectSQL(query, new String[] { BGID });
	}

	public ArrayList<Bundle> getAlbumSetting(){
		String query = "select * from ALBUMSETTING";
		return QuerySelectSQL(query);
	}

}
