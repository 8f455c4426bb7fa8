/*
 * Room implementation of AppRoomDatabase that creates, validates and opens the schema of three
 * tables and hands out one instance of each DAO. createOpenHelper wraps a RoomOpenHelper delegate;
 * the delegate creates the tables on a new database, drops them during destructive migration, and
 * checks on open that the on-disk schema matches the entities. createInvalidationTracker names the
 * same three tables so that observers are told of writes to them. clearAllTables empties all three
 * tables in one transaction, then checkpoints and vacuums the file. The DAO getters build each
 * implementation lazily and share it for the life of this database object.
 */
package com.velritro.android.Structure;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.velritro.android.Structure.VelriTroContentGroup.contentData.ContentDataDAO;
import com.velritro.android.Structure.VelriTroContentGroup.contentData.ContentDataDAO_Impl;
import com.velritro.android.Structure.VelriTroContentGroup.groupData.GroupDataDAO;
import com.velritro.android.Structure.VelriTroContentGroup.groupData.GroupDataDAO_Impl;
import com.velritro.android.Structure.allClipContent.GetClipContentAllDAO;
import com.velritro.android.Structure.allClipContent.GetClipContentAllDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Each DAO field is volatile and stays null until its getter first runs.
   */
  private volatile GetClipContentAllDAO _getClipContentAllDAO;

  private volatile ContentDataDAO _contentDataDAO;

  private volatile GroupDataDAO _groupDataDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version that Room compares with the stored database version
    // to decide whether a migration is needed.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // clipID is the only NOT NULL column and autoincrements; every other column is nullable,
        // with numbers stored as INTEGER and text as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GetClipContentAll_table` (`clipID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `velritroID` INTEGER, `clipImagePath` TEXT, `clipImageZoom` TEXT, `clipName` TEXT, `ownerClipID` INTEGER, `description` TEXT, `seqID` INTEGER, `loveCount` TEXT, `clipType` TEXT, `clipFileName` TEXT, `groupName` TEXT, `groupIcon` TEXT, `version` INTEGER, `isNew` INTEGER, `viewCount` TEXT, `promoCode` TEXT, `promoCodeText` TEXT, `loveInfo` TEXT, `isAnimate` INTEGER, `animateType` TEXT, `trailerText` TEXT, `trailerLink` TEXT, `isRandomScene` INTEGER, `isRandomClip` INTEGER, `totalRandomClip` INTEGER, `shareText` TEXT, `shareTitle` TEXT, `shareInstruction` TEXT, `isReward` INTEGER, `rewardImage` TEXT, `rewardLink` TEXT, `activePlatform` TEXT, `relateTitle` TEXT, `relateClipID` TEXT, `externalLink` TEXT, `howToImage` TEXT, `howToLink` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GroupData_table` (`groupId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupType` TEXT, `groupIcon` TEXT, `groupName` TEXT, `imagePath` TEXT, `linkName` TEXT, `ownerID` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentData_table` (`contentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `description` TEXT, `data` TEXT)");
        // room_master_table keeps the schema identity hash in row 42, and Room compares that hash
        // on open to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the identity hash passed to RoomOpenHelper below; if the two
        // differ, Room treats the schema as changed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '68169d41ee86e57baa437974a9c481de')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called during destructive migration, after which createAllTables rebuilds the tables, so
        // all rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `GetClipContentAll_table`");
        _db.execSQL("DROP TABLE IF EXISTS `GroupData_table`");
        _db.execSQL("DROP TABLE IF EXISTS `ContentData_table`");
        // mCallbacks holds any callbacks registered on the builder; it stays null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up and before
        // callbacks run, because both may issue queries through it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration; this schema has no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 38 is the column count. Column arguments are name, type affinity, NOT NULL,
        // position in the primary key (0 means not part of it), default value and origin, so
        // clipID is a NOT NULL primary key at position 1.
        final HashMap<String, TableInfo.Column> _columnsGetClipContentAllTable = new HashMap<String, TableInfo.Column>(38);
        _columnsGetClipContentAllTable.put("clipID", new TableInfo.Column("clipID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("velritroID", new TableInfo.Column("velritroID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("clipImagePath", new TableInfo.Column("clipImagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("clipImageZoom", new TableInfo.Column("clipImageZoom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("clipName", new TableInfo.Column("clipName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("ownerClipID", new TableInfo.Column("ownerClipID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("seqID", new TableInfo.Column("seqID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("loveCount", new TableInfo.Column("loveCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("clipType", new TableInfo.Column("clipType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("clipFileName", new TableInfo.Column("clipFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("groupIcon", new TableInfo.Column("groupIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("viewCount", new TableInfo.Column("viewCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("promoCode", new TableInfo.Column("promoCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("promoCodeText", new TableInfo.Column("promoCodeText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("loveInfo", new TableInfo.Column("loveInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("isAnimate", new TableInfo.Column("isAnimate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("animateType", new TableInfo.Column("animateType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("trailerText", new TableInfo.Column("trailerText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("trailerLink", new TableInfo.Column("trailerLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("isRandomScene", new TableInfo.Column("isRandomScene", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("isRandomClip", new TableInfo.Column("isRandomClip", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("totalRandomClip", new TableInfo.Column("totalRandomClip", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("shareText", new TableInfo.Column("shareText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("shareTitle", new TableInfo.Column("shareTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("shareInstruction", new TableInfo.Column("shareInstruction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("isReward", new TableInfo.Column("isReward", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("rewardImage", new TableInfo.Column("rewardImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("rewardLink", new TableInfo.Column("rewardLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("activePlatform", new TableInfo.Column("activePlatform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("relateTitle", new TableInfo.Column("relateTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("relateClipID", new TableInfo.Column("relateClipID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("externalLink", new TableInfo.Column("externalLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("howToImage", new TableInfo.Column("howToImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGetClipContentAllTable.put("howToLink", new TableInfo.Column("howToLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so a table that has either one fails
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGetClipContentAllTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGetClipContentAllTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGetClipContentAllTable = new TableInfo("GetClipContentAll_table", _columnsGetClipContentAllTable, _foreignKeysGetClipContentAllTable, _indicesGetClipContentAllTable);
        // Reads the actual table layout from the open database, and the comparison below requires
        // an exact match.
        final TableInfo _existingGetClipContentAllTable = TableInfo.read(_db, "GetClipContentAll_table");
        // On a mismatch this returns at once with both layouts in the message, so later tables are
        // not checked; the order is clips, groups, then contents.
        if (! _infoGetClipContentAllTable.equals(_existingGetClipContentAllTable)) {
          return new RoomOpenHelper.ValidationResult(false, "GetClipContentAll_table(com.velritro.android.Structure.allClipContent.GetClipContentAll.AllClip).\n"
                  + " Expected:\n" + _infoGetClipContentAllTable + "\n"
                  + " Found:\n" + _existingGetClipContentAllTable);
        }
        // GroupData_table expects seven columns, with groupId as its autoincrement primary key.
        final HashMap<String, TableInfo.Column> _columnsGroupDataTable = new HashMap<String, TableInfo.Column>(7);
        _columnsGroupDataTable.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("groupIcon", new TableInfo.Column("groupIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("imagePath", new TableInfo.Column("imagePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("linkName", new TableInfo.Column("linkName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupDataTable.put("ownerID", new TableInfo.Column("ownerID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroupDataTable = new TableInfo("GroupData_table", _columnsGroupDataTable, _foreignKeysGroupDataTable, _indicesGroupDataTable);
        final TableInfo _existingGroupDataTable = TableInfo.read(_db, "GroupData_table");
        if (! _infoGroupDataTable.equals(_existingGroupDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "GroupData_table(com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.GroupData).\n"
                  + " Expected:\n" + _infoGroupDataTable + "\n"
                  + " Found:\n" + _existingGroupDataTable);
        }
        // ContentData_table expects four columns, with contentId as its primary key.
        final HashMap<String, TableInfo.Column> _columnsContentDataTable = new HashMap<String, TableInfo.Column>(4);
        _columnsContentDataTable.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentDataTable.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentDataTable.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentDataTable.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentDataTable = new TableInfo("ContentData_table", _columnsContentDataTable, _foreignKeysContentDataTable, _indicesContentDataTable);
        final TableInfo _existingContentDataTable = TableInfo.read(_db, "ContentData_table");
        if (! _infoContentDataTable.equals(_existingContentDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "ContentData_table(com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.ContentData).\n"
                  + " Expected:\n" + _infoContentDataTable + "\n"
                  + " Found:\n" + _existingContentDataTable);
        }
        // Reached only when all three tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "68169d41ee86e57baa437974a9c481de", "15cb17d6335cbdae1274a210f33ec7dd");
    // The file name comes from the builder configuration, which AppRoomDatabase sets to
    // "app_database".
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses the factory from the configuration, which produces the platform-backed SQLite helper by
    // default.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to any of these tables invalidate the observers that watch them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GetClipContentAll_table","GroupData_table","ContentData_table");
  }

  @Override
  public void clearAllTables() {
    // Checks which thread is calling, applying the builder's main-thread setting, before any rows
    // are deleted.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs run in one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GetClipContentAll_table`");
      _db.execSQL("DELETE FROM `GroupData_table`");
      _db.execSQL("DELETE FROM `ContentData_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies write-ahead log pages into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GetClipContentAllDAO clipContentAllDAO() {
    // The fast path reads the volatile field without taking the lock.
    if (_getClipContentAllDAO != null) {
      return _getClipContentAllDAO;
    } else {
      synchronized(this) {
        // The check is repeated under the lock, so two racing callers get the same DAO instance.
        if(_getClipContentAllDAO == null) {
          _getClipContentAllDAO = new GetClipContentAllDAO_Impl(this);
        }
        return _getClipContentAllDAO;
      }
    }
  }

  @Override
  public ContentDataDAO contentDataDAO() {
    if (_contentDataDAO != null) {
      return _contentDataDAO;
    } else {
      synchronized(this) {
        // The same lazy pattern as for the clip DAO, here locking on this database object.
        if(_contentDataDAO == null) {
          _contentDataDAO = new ContentDataDAO_Impl(this);
        }
        return _contentDataDAO;
      }
    }
  }

  @Override
  public GroupDataDAO groupDataDAO() {
    if (_groupDataDAO != null) {
      return _groupDataDAO;
    } else {
      synchronized(this) {
        // Only one GroupDataDAO_Impl is created per database instance.
        if(_groupDataDAO == null) {
          _groupDataDAO = new GroupDataDAO_Impl(this);
        }
        return _groupDataDAO;
      }
    }
  }
}
