/*
 * Stores and reads clip records in GetClipContentAll_table through Room, as the implementation of
 * GetClipContentAllDAO. The constructor prepares two reusable statements over the shared
 * RoomDatabase. One is an insert-or-replace whose 38 placeholders are filled field by field from
 * an AllClip. The other deletes every row. replace and deleteAll each run their statement inside a
 * transaction, getAll returns LiveData that re-reads the whole table whenever Room reports it
 * changed, and loadClipById runs one query on the calling thread. Writes and reads share one
 * DataLoveInfoConverter, which turns loveInfo into a String on the way in and rebuilds it with
 * toOptionValuesList on the way out.
 */
package com.velritro.android.Structure.allClipContent;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements each DAO operation against the single RoomDatabase passed in. The only state kept in
 * fields is that database, the insert adapter, the converter and the pooled delete statement,
 * which is acquired and released around each use.
 */
@SuppressWarnings("unchecked")
public final class GetClipContentAllDAO_Impl implements GetClipContentAllDAO {
  /**
   * The database that every statement and query runs against; it also supplies the transaction
   * calls and the invalidation tracker that getAll's LiveData listens to.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE text and the bind step; replace hands each AllClip to it, and the
   * adapter fills the statement's 38 parameters through bind before executing it.
   */
  private final EntityInsertionAdapter<GetClipContentAll.AllClip> __insertionAdapterOfAllClip;

  /**
   * One converter instance serves both directions: binding loveInfo in the insert adapter, and
   * rebuilding it in getAll and loadClipById.
   */
  private final DataLoveInfoConverter __dataLoveInfoConverter = new DataLoveInfoConverter();

  /**
   * Handed out through acquire and release so each deleteAll reuses the compiled statement; every
   * acquire must be paired with a release or the statement is not returned.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Runs no SQL itself; it only sets up holders whose createQuery text is compiled when a
   * statement is first acquired.
   */
  public GetClipContentAllDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAllClip = new EntityInsertionAdapter<GetClipContentAll.AllClip>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes parameter positions: the n-th column takes the n-th placeholder, so
        // bind must use the same numbering, e.g. clipName is fifth and bound at 5. nullif(?, 0)
        // sends NULL instead of 0 for clipID, so a clipID of 0 reaches the table as NULL while 7
        // stays 7. OR REPLACE means a row that clashes on a unique key is deleted and the new one
        // written in its place, rather than the insert failing.
        return "INSERT OR REPLACE INTO `GetClipContentAll_table` (`clipID`,`velritroID`,`clipImagePath`,`clipImageZoom`,`clipName`,`ownerClipID`,`description`,`seqID`,`loveCount`,`clipType`,`clipFileName`,`groupName`,`groupIcon`,`version`,`isNew`,`viewCount`,`promoCode`,`promoCodeText`,`loveInfo`,`isAnimate`,`animateType`,`trailerText`,`trailerLink`,`isRandomScene`,`isRandomClip`,`totalRandomClip`,`shareText`,`shareTitle`,`shareInstruction`,`isReward`,`rewardImage`,`rewardLink`,`activePlatform`,`relateTitle`,`relateClipID`,`externalLink`,`howToImage`,`howToLink`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GetClipContentAll.AllClip value) {
        // clipID is bound with no null branch, unlike every other field; the nullif in the query
        // then decides whether it arrives as NULL.
        stmt.bindLong(1, value.clipID);
        // Each nullable field follows one pattern: null becomes SQL NULL, otherwise the value is
        // bound as long or string by its Java type. For example, a null velritroID leaves position
        // 2 NULL, and 42 binds as 42.
        if (value.velritroID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.velritroID);
        }
        if (value.clipImagePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clipImagePath);
        }
        if (value.clipImageZoom == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.clipImageZoom);
        }
        if (value.clipName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.clipName);
        }
        if (value.ownerClipID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.ownerClipID);
        }
        if (value.description == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.description);
        }
        if (value.seqID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.seqID);
        }
        // loveCount, and viewCount further down, are bound as text, not numbers, and both read
        // paths use getString, so they stay strings in both directions.
        if (value.loveCount == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.loveCount);
        }
        if (value.clipType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.clipType);
        }
        if (value.clipFileName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.clipFileName);
        }
        if (value.groupName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.groupName);
        }
        if (value.groupIcon == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.groupIcon);
        }
        if (value.version == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.version);
        }
        // Flag-like fields such as isNew, isAnimate and isReward go through bindLong, so they sit
        // in the table as integers and come back through getInt.
        if (value.isNew == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.isNew);
        }
        if (value.viewCount == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.viewCount);
        }
        if (value.promoCode == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.promoCode);
        }
        if (value.promoCodeText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.promoCodeText);
        }
        final String _tmp;
        // The null check applies to the converter's String, not to loveInfo itself, so whatever
        // input makes the converter return null ends up as a NULL column.
        _tmp = __dataLoveInfoConverter.fromOptionValuesList(value.loveInfo);
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp);
        }
        if (value.isAnimate == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.isAnimate);
        }
        if (value.animateType == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.animateType);
        }
        if (value.trailerText == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.trailerText);
        }
        if (value.trailerLink == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.trailerLink);
        }
        if (value.isRandomScene == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.isRandomScene);
        }
        if (value.isRandomClip == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.isRandomClip);
        }
        if (value.totalRandomClip == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.totalRandomClip);
        }
        if (value.shareText == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.shareText);
        }
        if (value.shareTitle == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.shareTitle);
        }
        if (value.shareInstruction == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.shareInstruction);
        }
        if (value.isReward == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.isReward);
        }
        if (value.rewardImage == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.rewardImage);
        }
        if (value.rewardLink == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.rewardLink);
        }
        if (value.activePlatform == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.activePlatform);
        }
        if (value.relateTitle == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.relateTitle);
        }
        // relateClipID is stored as text even though ownerClipID goes in as an integer; the read
        // paths use getString to match.
        if (value.relateClipID == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.relateClipID);
        }
        if (value.externalLink == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.externalLink);
        }
        if (value.howToImage == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.howToImage);
        }
        if (value.howToLink == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.howToLink);
        }
      }
    };
    // Has no WHERE clause and no parameters, so every acquire reuses the same statement unchanged.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GetClipContentAll_table";
        return _query;
      }
    };
  }

  /**
   * Inserts or overwrites one clip inside its own transaction. If the insert throws,
   * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the work
   * back.
   */
  @Override
  public void replace(final GetClipContentAll.AllClip allClip) {
    // Throws when the thread is inside a suspending Room transaction, which this blocking path
    // cannot take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAllClip.insert(allClip);
      // Must come after the insert and before endTransaction; without it, endTransaction discards
      // the insert.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one transaction; the invalidation tracker then sees the table change, so
   * any active getAll LiveData re-queries and delivers an empty list.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released only after it ends, in the finally
    // block, so the pooled statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count returned here is ignored; deleting from an already empty table is
      // not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData rather than a list. The query runs when the LiveData is active, and runs
   * again each time a write invalidates GetClipContentAll_table.
   */
  @Override
  public LiveData<List<GetClipContentAll.AllClip>> getAll() {
    final String _sql = "SELECT * from GetClipContentAll_table";
    // Takes zero bind arguments, so every refresh can re-run the same query object without
    // rebinding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the tracker which table to watch, and false means the query is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"GetClipContentAll_table"}, false, new Callable<List<GetClipContentAll.AllClip>>() {
      @Override
      public List<GetClipContentAll.AllClip> call() throws Exception {
        // Each refresh opens a fresh cursor; the finally block closes it even if a column lookup
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so their order in SELECT * does not matter; a missing
          // column throws instead of reading the wrong one.
          final int _cursorIndexOfClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "clipID");
          final int _cursorIndexOfVelritroID = CursorUtil.getColumnIndexOrThrow(_cursor, "velritroID");
          final int _cursorIndexOfClipImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "clipImagePath");
          final int _cursorIndexOfClipImageZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "clipImageZoom");
          final int _cursorIndexOfClipName = CursorUtil.getColumnIndexOrThrow(_cursor, "clipName");
          final int _cursorIndexOfOwnerClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerClipID");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSeqID = CursorUtil.getColumnIndexOrThrow(_cursor, "seqID");
          final int _cursorIndexOfLoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "loveCount");
          final int _cursorIndexOfClipType = CursorUtil.getColumnIndexOrThrow(_cursor, "clipType");
          final int _cursorIndexOfClipFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFileName");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
          final int _cursorIndexOfGroupIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIcon");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
          final int _cursorIndexOfPromoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "promoCode");
          final int _cursorIndexOfPromoCodeText = CursorUtil.getColumnIndexOrThrow(_cursor, "promoCodeText");
          final int _cursorIndexOfLoveInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "loveInfo");
          final int _cursorIndexOfIsAnimate = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimate");
          final int _cursorIndexOfAnimateType = CursorUtil.getColumnIndexOrThrow(_cursor, "animateType");
          final int _cursorIndexOfTrailerText = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerText");
          final int _cursorIndexOfTrailerLink = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerLink");
          final int _cursorIndexOfIsRandomScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isRandomScene");
          final int _cursorIndexOfIsRandomClip = CursorUtil.getColumnIndexOrThrow(_cursor, "isRandomClip");
          final int _cursorIndexOfTotalRandomClip = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRandomClip");
          final int _cursorIndexOfShareText = CursorUtil.getColumnIndexOrThrow(_cursor, "shareText");
          final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTitle");
          final int _cursorIndexOfShareInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "shareInstruction");
          final int _cursorIndexOfIsReward = CursorUtil.getColumnIndexOrThrow(_cursor, "isReward");
          final int _cursorIndexOfRewardImage = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardImage");
          final int _cursorIndexOfRewardLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardLink");
          final int _cursorIndexOfActivePlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "activePlatform");
          final int _cursorIndexOfRelateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "relateTitle");
          final int _cursorIndexOfRelateClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "relateClipID");
          final int _cursorIndexOfExternalLink = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink");
          final int _cursorIndexOfHowToImage = CursorUtil.getColumnIndexOrThrow(_cursor, "howToImage");
          final int _cursorIndexOfHowToLink = CursorUtil.getColumnIndexOrThrow(_cursor, "howToLink");
          // Sized from the cursor's row count; with no rows the loop is skipped and an empty list,
          // not null, is returned.
          final List<GetClipContentAll.AllClip> _result = new ArrayList<GetClipContentAll.AllClip>(_cursor.getCount());
          // Rows are added in the order the cursor yields them, and with no ORDER BY that order is
          // not fixed.
          while(_cursor.moveToNext()) {
            final GetClipContentAll.AllClip _item;
            _item = new GetClipContentAll.AllClip();
            // clipID is read with getInt and no isNull check, unlike the nullable integer fields
            // below.
            _item.clipID = _cursor.getInt(_cursorIndexOfClipID);
            // getInt returns a primitive, so nullable integer columns check isNull first; without
            // it a NULL would not come back as null.
            if (_cursor.isNull(_cursorIndexOfVelritroID)) {
              _item.velritroID = null;
            } else {
              _item.velritroID = _cursor.getInt(_cursorIndexOfVelritroID);
            }
            // getString returns null for a NULL column, so text fields need no isNull branch.
            _item.clipImagePath = _cursor.getString(_cursorIndexOfClipImagePath);
            _item.clipImageZoom = _cursor.getString(_cursorIndexOfClipImageZoom);
            _item.clipName = _cursor.getString(_cursorIndexOfClipName);
            if (_cursor.isNull(_cursorIndexOfOwnerClipID)) {
              _item.ownerClipID = null;
            } else {
              _item.ownerClipID = _cursor.getInt(_cursorIndexOfOwnerClipID);
            }
            _item.description = _cursor.getString(_cursorIndexOfDescription);
            if (_cursor.isNull(_cursorIndexOfSeqID)) {
              _item.seqID = null;
            } else {
              _item.seqID = _cursor.getInt(_cursorIndexOfSeqID);
            }
            _item.loveCount = _cursor.getString(_cursorIndexOfLoveCount);
            _item.clipType = _cursor.getString(_cursorIndexOfClipType);
            _item.clipFileName = _cursor.getString(_cursorIndexOfClipFileName);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.groupIcon = _cursor.getString(_cursorIndexOfGroupIcon);
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.version = null;
            } else {
              _item.version = _cursor.getInt(_cursorIndexOfVersion);
            }
            if (_cursor.isNull(_cursorIndexOfIsNew)) {
              _item.isNew = null;
            } else {
              _item.isNew = _cursor.getInt(_cursorIndexOfIsNew);
            }
            _item.viewCount = _cursor.getString(_cursorIndexOfViewCount);
            _item.promoCode = _cursor.getString(_cursorIndexOfPromoCode);
            _item.promoCodeText = _cursor.getString(_cursorIndexOfPromoCodeText);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfLoveInfo);
            // The stored string, null included, goes straight to the converter, which alone
            // decides what loveInfo becomes.
            _item.loveInfo = __dataLoveInfoConverter.toOptionValuesList(_tmp);
            if (_cursor.isNull(_cursorIndexOfIsAnimate)) {
              _item.isAnimate = null;
            } else {
              _item.isAnimate = _cursor.getInt(_cursorIndexOfIsAnimate);
            }
            _item.animateType = _cursor.getString(_cursorIndexOfAnimateType);
            _item.trailerText = _cursor.getString(_cursorIndexOfTrailerText);
            _item.trailerLink = _cursor.getString(_cursorIndexOfTrailerLink);
            if (_cursor.isNull(_cursorIndexOfIsRandomScene)) {
              _item.isRandomScene = null;
            } else {
              _item.isRandomScene = _cursor.getInt(_cursorIndexOfIsRandomScene);
            }
            if (_cursor.isNull(_cursorIndexOfIsRandomClip)) {
              _item.isRandomClip = null;
            } else {
              _item.isRandomClip = _cursor.getInt(_cursorIndexOfIsRandomClip);
            }
            if (_cursor.isNull(_cursorIndexOfTotalRandomClip)) {
              _item.totalRandomClip = null;
            } else {
              _item.totalRandomClip = _cursor.getInt(_cursorIndexOfTotalRandomClip);
            }
            _item.shareText = _cursor.getString(_cursorIndexOfShareText);
            _item.shareTitle = _cursor.getString(_cursorIndexOfShareTitle);
            _item.shareInstruction = _cursor.getString(_cursorIndexOfShareInstruction);
            if (_cursor.isNull(_cursorIndexOfIsReward)) {
              _item.isReward = null;
            } else {
              _item.isReward = _cursor.getInt(_cursorIndexOfIsReward);
            }
            _item.rewardImage = _cursor.getString(_cursorIndexOfRewardImage);
            _item.rewardLink = _cursor.getString(_cursorIndexOfRewardLink);
            _item.activePlatform = _cursor.getString(_cursorIndexOfActivePlatform);
            _item.relateTitle = _cursor.getString(_cursorIndexOfRelateTitle);
            _item.relateClipID = _cursor.getString(_cursorIndexOfRelateClipID);
            _item.externalLink = _cursor.getString(_cursorIndexOfExternalLink);
            _item.howToImage = _cursor.getString(_cursorIndexOfHowToImage);
            _item.howToLink = _cursor.getString(_cursorIndexOfHowToLink);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object stays alive as long as the callable, because every refresh reuses it. It
      // returns to Room's pool only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs synchronously on the calling thread and returns one mapped row, or null when nothing
   * matches.
   */
  @Override
  public GetClipContentAll.AllClip loadClipById(final Integer clipId) {
    // The parameter is compared against velritroID, not clipID. There is no ORDER BY, so when
    // several rows share the same velritroID, which one comes first is not defined.
    final String _sql = "select * from GetClipContentAll_table where velritroID = ?";
    // One placeholder, filled with the id bound just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. In SQL, "= NULL" is never true, so a null argument always
    // returns null, even if some rows have a NULL velritroID.
    if (clipId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, clipId);
    }
    // As in replace, refuses to run inside a suspending transaction. Unlike getAll, the query is
    // not deferred, so the caller blocks until the row is read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based lookup as getAll; both read paths have to stay in step with the column
      // list in the insert query.
      final int _cursorIndexOfClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "clipID");
      final int _cursorIndexOfVelritroID = CursorUtil.getColumnIndexOrThrow(_cursor, "velritroID");
      final int _cursorIndexOfClipImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "clipImagePath");
      final int _cursorIndexOfClipImageZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "clipImageZoom");
      final int _cursorIndexOfClipName = CursorUtil.getColumnIndexOrThrow(_cursor, "clipName");
      final int _cursorIndexOfOwnerClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerClipID");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSeqID = CursorUtil.getColumnIndexOrThrow(_cursor, "seqID");
      final int _cursorIndexOfLoveCount = CursorUtil.getColumnIndexOrThrow(_cursor, "loveCount");
      final int _cursorIndexOfClipType = CursorUtil.getColumnIndexOrThrow(_cursor, "clipType");
      final int _cursorIndexOfClipFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "clipFileName");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final int _cursorIndexOfGroupIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIcon");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "isNew");
      final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount");
      final int _cursorIndexOfPromoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "promoCode");
      final int _cursorIndexOfPromoCodeText = CursorUtil.getColumnIndexOrThrow(_cursor, "promoCodeText");
      final int _cursorIndexOfLoveInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "loveInfo");
      final int _cursorIndexOfIsAnimate = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnimate");
      final int _cursorIndexOfAnimateType = CursorUtil.getColumnIndexOrThrow(_cursor, "animateType");
      final int _cursorIndexOfTrailerText = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerText");
      final int _cursorIndexOfTrailerLink = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerLink");
      final int _cursorIndexOfIsRandomScene = CursorUtil.getColumnIndexOrThrow(_cursor, "isRandomScene");
      final int _cursorIndexOfIsRandomClip = CursorUtil.getColumnIndexOrThrow(_cursor, "isRandomClip");
      final int _cursorIndexOfTotalRandomClip = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRandomClip");
      final int _cursorIndexOfShareText = CursorUtil.getColumnIndexOrThrow(_cursor, "shareText");
      final int _cursorIndexOfShareTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "shareTitle");
      final int _cursorIndexOfShareInstruction = CursorUtil.getColumnIndexOrThrow(_cursor, "shareInstruction");
      final int _cursorIndexOfIsReward = CursorUtil.getColumnIndexOrThrow(_cursor, "isReward");
      final int _cursorIndexOfRewardImage = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardImage");
      final int _cursorIndexOfRewardLink = CursorUtil.getColumnIndexOrThrow(_cursor, "rewardLink");
      final int _cursorIndexOfActivePlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "activePlatform");
      final int _cursorIndexOfRelateTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "relateTitle");
      final int _cursorIndexOfRelateClipID = CursorUtil.getColumnIndexOrThrow(_cursor, "relateClipID");
      final int _cursorIndexOfExternalLink = CursorUtil.getColumnIndexOrThrow(_cursor, "externalLink");
      final int _cursorIndexOfHowToImage = CursorUtil.getColumnIndexOrThrow(_cursor, "howToImage");
      final int _cursorIndexOfHowToLink = CursorUtil.getColumnIndexOrThrow(_cursor, "howToLink");
      final GetClipContentAll.AllClip _result;
      // Only the first row is mapped; any further matches are dropped when the cursor closes.
      if(_cursor.moveToFirst()) {
        _result = new GetClipContentAll.AllClip();
        _result.clipID = _cursor.getInt(_cursorIndexOfClipID);
        if (_cursor.isNull(_cursorIndexOfVelritroID)) {
          _result.velritroID = null;
        } else {
          _result.velritroID = _cursor.getInt(_cursorIndexOfVelritroID);
        }
        _result.clipImagePath = _cursor.getString(_cursorIndexOfClipImagePath);
        _result.clipImageZoom = _cursor.getString(_cursorIndexOfClipImageZoom);
        _result.clipName = _cursor.getString(_cursorIndexOfClipName);
        if (_cursor.isNull(_cursorIndexOfOwnerClipID)) {
          _result.ownerClipID = null;
        } else {
          _result.ownerClipID = _cursor.getInt(_cursorIndexOfOwnerClipID);
        }
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        if (_cursor.isNull(_cursorIndexOfSeqID)) {
          _result.seqID = null;
        } else {
          _result.seqID = _cursor.getInt(_cursorIndexOfSeqID);
        }
        _result.loveCount = _cursor.getString(_cursorIndexOfLoveCount);
        _result.clipType = _cursor.getString(_cursorIndexOfClipType);
        _result.clipFileName = _cursor.getString(_cursorIndexOfClipFileName);
        _result.groupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.groupIcon = _cursor.getString(_cursorIndexOfGroupIcon);
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _result.version = null;
        } else {
          _result.version = _cursor.getInt(_cursorIndexOfVersion);
        }
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _result.isNew = null;
        } else {
          _result.isNew = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _result.viewCount = _cursor.getString(_cursorIndexOfViewCount);
        _result.promoCode = _cursor.getString(_cursorIndexOfPromoCode);
        _result.promoCodeText = _cursor.getString(_cursorIndexOfPromoCodeText);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLoveInfo);
        _result.loveInfo = __dataLoveInfoConverter.toOptionValuesList(_tmp);
        if (_cursor.isNull(_cursorIndexOfIsAnimate)) {
          _result.isAnimate = null;
        } else {
          _result.isAnimate = _cursor.getInt(_cursorIndexOfIsAnimate);
        }
        _result.animateType = _cursor.getString(_cursorIndexOfAnimateType);
        _result.trailerText = _cursor.getString(_cursorIndexOfTrailerText);
        _result.trailerLink = _cursor.getString(_cursorIndexOfTrailerLink);
        if (_cursor.isNull(_cursorIndexOfIsRandomScene)) {
          _result.isRandomScene = null;
        } else {
          _result.isRandomScene = _cursor.getInt(_cursorIndexOfIsRandomScene);
        }
        if (_cursor.isNull(_cursorIndexOfIsRandomClip)) {
          _result.isRandomClip = null;
        } else {
          _result.isRandomClip = _cursor.getInt(_cursorIndexOfIsRandomClip);
        }
        if (_cursor.isNull(_cursorIndexOfTotalRandomClip)) {
          _result.totalRandomClip = null;
        } else {
          _result.totalRandomClip = _cursor.getInt(_cursorIndexOfTotalRandomClip);
        }
        _result.shareText = _cursor.getString(_cursorIndexOfShareText);
        _result.shareTitle = _cursor.getString(_cursorIndexOfShareTitle);
        _result.shareInstruction = _cursor.getString(_cursorIndexOfShareInstruction);
        if (_cursor.isNull(_cursorIndexOfIsReward)) {
          _result.isReward = null;
        } else {
          _result.isReward = _cursor.getInt(_cursorIndexOfIsReward);
        }
        _result.rewardImage = _cursor.getString(_cursorIndexOfRewardImage);
        _result.rewardLink = _cursor.getString(_cursorIndexOfRewardLink);
        _result.activePlatform = _cursor.getString(_cursorIndexOfActivePlatform);
        _result.relateTitle = _cursor.getString(_cursorIndexOfRelateTitle);
        _result.relateClipID = _cursor.getString(_cursorIndexOfRelateClipID);
        _result.externalLink = _cursor.getString(_cursorIndexOfExternalLink);
        _result.howToImage = _cursor.getString(_cursorIndexOfHowToImage);
        _result.howToLink = _cursor.getString(_cursorIndexOfHowToLink);
      } else {
        // No match gives null rather than an empty AllClip, so callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and releases the query on success and on failure alike; unlike getAll,
      // nothing is kept, because this query runs only once.
      _cursor.close();
      _statement.release();
    }
  }
}
