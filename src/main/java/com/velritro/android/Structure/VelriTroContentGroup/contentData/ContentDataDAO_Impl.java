/*
 * Room-backed ContentDataDAO. replace writes one ContentData through an insert-or-replace
 * statement, deleteAll clears the table, and getAll returns LiveData whose query reruns whenever
 * ContentData_table is invalidated. The list column goes through one shared IntegetListConverter,
 * so both the write and read paths use the same JSON format.
 */
package com.velritro.android.Structure.VelriTroContentGroup.contentData;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.ContentData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ContentDataDAO_Impl implements ContentDataDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentData> __insertionAdapterOfContentData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final IntegetListConverter __integetListConverter = new IntegetListConverter();

  public ContentDataDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentData = new EntityInsertionAdapter<ContentData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when contentId is 0 and binds the value otherwise (7 stays 7);
        // OR REPLACE overwrites a row that clashes on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `ContentData_table` (`contentId`,`title`,`description`,`data`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentData value) {
        stmt.bindLong(1, value.contentId);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.description);
        }
        final String _tmp;
        // The list becomes JSON text, so [4, 9] is stored as "[4,9]"; a null list yields null and
        // is bound as a NULL column.
        _tmp = __integetListConverter.fromOptionValuesList(value.data);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ContentData_table";
        return _query;
      }
    };
  }

  @Override
  public void replace(ContentData content) {
    // Fails fast if called inside a suspending transaction, where this blocking transaction is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert does not throw; otherwise
      // endTransaction rolls the write back.
      __insertionAdapterOfContentData.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after it ends, even on
    // failure, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ContentData>> getAll() {
    final String _sql = "SELECT * from ContentData_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Every Room write to ContentData_table invalidates this LiveData, which then reruns call() in
    // the background while it is observed; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ContentData_table"}, false, new Callable<List<ContentData>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<ContentData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          // The list is sized from the row count, so it never grows while filling; an empty table
          // yields an empty list, not null.
          final List<ContentData> _result = new ArrayList<ContentData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContentData _item;
            _item = new ContentData();
            _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
            _item.title = _cursor.getString(_cursorIndexOfTitle);
            _item.description = _cursor.getString(_cursorIndexOfDescription);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfData);
            // A NULL data column comes back as a null list; otherwise the JSON text is parsed back
            // into Integers.
            _item.data = __integetListConverter.toOptionValuesList(_tmp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
