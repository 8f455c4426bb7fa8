/*
 * Implements the group-data DAO on a RoomDatabase. A reusable insertion adapter writes one
 * GroupData with INSERT OR REPLACE, and a shared prepared statement empties the table. getAll
 * wraps a cursor-to-object mapping in LiveData, which the invalidation tracker re-runs whenever
 * GroupData_table changes. Both writes run inside their own transaction. The column order in the
 * insert SQL must match bind indexes 1–7, and the column names read back must match the table.
 */
package com.velritro.android.Structure.VelriTroContentGroup.groupData;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.GroupData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDataDAO_Impl implements GroupDataDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupData> __insertionAdapterOfGroupData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Both helpers are built once per DAO instance and reused by every replace and deleteAll call on
  // it.
  public GroupDataDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupData = new EntityInsertionAdapter<GroupData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a groupId of 0 as NULL, so an unset id is never written as a literal
        // 0 key. Any other id, say 7, replaces the row already holding 7.
        return "INSERT OR REPLACE INTO `GroupData_table` (`groupId`,`groupType`,`groupIcon`,`groupName`,`imagePath`,`linkName`,`ownerID`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupData value) {
        // groupId is a primitive int, so it is always bound as a number; only the five strings and
        // ownerID can become bindNull.
        stmt.bindLong(1, value.groupId);
        if (value.groupType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.groupType);
        }
        if (value.groupIcon == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.groupIcon);
        }
        if (value.groupName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.groupName);
        }
        if (value.imagePath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imagePath);
        }
        if (value.linkName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.linkName);
        }
        // ownerID is boxed, so a null here stays SQL NULL instead of turning into 0.
        if (value.ownerID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.ownerID);
        }
      }
    };
    // This statement is compiled on first acquire and handed out again on later deleteAll calls
    // through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GroupData_table";
        return _query;
      }
    };
  }

  @Override
  public void replace(final GroupData group) {
    // A blocking write must not run inside a coroutine-style suspending transaction, and this call
    // checks that before starting its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupData.insert(group);
      // The transaction is marked successful only if insert returns normally. If insert throws,
      // this step is skipped and endTransaction in the finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally, so it goes back to the pool even when the delete throws.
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
  public LiveData<List<GroupData>> getAll() {
    final String _sql = "SELECT * from GroupData_table";
    // The 0 means no bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each call builds a new LiveData. The false flag means the callable is not wrapped in a
    // transaction, and it runs again on every invalidation of GroupData_table while observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"GroupData_table"}, false, new Callable<List<GroupData>>() {
      @Override
      public List<GroupData> call() throws Exception {
        // The cursor is closed in the finally below even if a column lookup throws partway.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, and a missing column
          // throws rather than reading the wrong field.
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfGroupType = CursorUtil.getColumnIndexOrThrow(_cursor, "groupType");
          final int _cursorIndexOfGroupIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIcon");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
          final int _cursorIndexOfImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imagePath");
          final int _cursorIndexOfLinkName = CursorUtil.getColumnIndexOrThrow(_cursor, "linkName");
          final int _cursorIndexOfOwnerID = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerID");
          // The list is sized to the row count, so an empty table yields an empty list, never
          // null.
          final List<GroupData> _result = new ArrayList<GroupData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupData _item;
            final int _tmpGroupId;
            _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
            final String _tmpGroupType;
            _tmpGroupType = _cursor.getString(_cursorIndexOfGroupType);
            final String _tmpGroupIcon;
            _tmpGroupIcon = _cursor.getString(_cursorIndexOfGroupIcon);
            final String _tmpGroupName;
            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            final String _tmpImagePath;
            _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
            final String _tmpLinkName;
            _tmpLinkName = _cursor.getString(_cursorIndexOfLinkName);
            _item = new GroupData();
            _item.groupId = _tmpGroupId;
            _item.groupType = _tmpGroupType;
            _item.groupIcon = _tmpGroupIcon;
            _item.groupName = _tmpGroupName;
            _item.imagePath = _tmpImagePath;
            _item.linkName = _tmpLinkName;
            // NULL is tested first because getInt cannot return null. Without the check, a missing
            // owner would read back as a number.
            if (_cursor.isNull(_cursorIndexOfOwnerID)) {
              _item.ownerID = null;
            } else {
              _item.ownerID = _cursor.getInt(_cursorIndexOfOwnerID);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
