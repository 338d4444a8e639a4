/*
 * Defines the Room database for a single `RtcState` table, using SQLite through the AndroidX
 * support helpers. `createOpenHelper` wires a `RoomOpenHelper` delegate at schema version 4 that
 * creates, drops and validates the table and records the schema identity hash in
 * `room_master_table`. On open, the delegate stores the connection and starts invalidation
 * tracking, which `createInvalidationTracker` limits to `RtcState`. `clearAllTables` empties the
 * table inside a transaction and then compacts the file. `rtcStateDao` lazily creates one shared
 * DAO bound to this database.
 */
package com.veltetro.movingrtc.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RtcStateDatabase_Impl extends RtcStateDatabase {
  // `volatile` is required for the double-checked locking in `rtcStateDao`, so that a thread
  // skipping the lock never sees a partly constructed DAO.
  public volatile RtcStateDao _rtcStateDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version. The two hash strings after the delegate
    // are the identity hash and the legacy hash that `RoomOpenHelper` compares against the value
    // stored in `room_master_table` when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column list, types and NOT NULL flags must stay identical to the expectations built
        // in `onValidateSchema`, or validation fails on the next open. `IF NOT EXISTS` makes this
        // a no-op when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RtcState` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `avg_QP` INTEGER, `download_rate_kpbs` INTEGER, `FPS` INTEGER, `IFD_ms` INTEGER, `packet_loss_ratio` REAL, `resolution` TEXT, `RTT_ms` INTEGER, `stutter_rate_ratio` REAL, `dateTime` TEXT, `upload_rate_kpbs` INTEGER, `client` TEXT, `game_id` TEXT, `session_id` TEXT, `server_id` INTEGER NOT NULL, `ua` TEXT, `user_id` TEXT, `yyyymm` TEXT, `KEY` TEXT NOT NULL, `googMaxDecodeMs` REAL, `googJitterBufferMs` INTEGER, `googNacksSent` INTEGER, `googRenderDelayMs` INTEGER, `googTargetDelayMs` INTEGER, `googDecodeMs` REAL, `averageCacheTime` INTEGER, `frameVariance` INTEGER, `customerId` INTEGER NOT NULL, `userPaaSId` TEXT NOT NULL, `cpu_percent` INTEGER NOT NULL, `temperature` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash matching the helper's first hash argument. `OR REPLACE`
        // keeps exactly one such row when this runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bd041f15fa2d20dd02da09fed52c9d94')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the entity table is dropped; `room_master_table` stays. Registered callbacks are
        // told afterwards, so they see the database without `RtcState`.
        db.execSQL("DROP TABLE IF EXISTS `RtcState`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // `mDatabase` must be set before the invalidation tracker is initialized, because the
        // tracker works on this same connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Removes leftover full-text-search sync triggers after a migration; this schema declares
        // no FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The initial capacity of 31 equals the number of columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRtcState = new HashMap<String, TableInfo.Column>(31);
        // Arguments are name, declared type, not-null flag, primary-key position and default
        // value. `id` is the only column with key position 1; every other column uses 0.
        _columnsRtcState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("avg_QP", new TableInfo.Column("avg_QP", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("download_rate_kpbs", new TableInfo.Column("download_rate_kpbs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("FPS", new TableInfo.Column("FPS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("IFD_ms", new TableInfo.Column("IFD_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("packet_loss_ratio", new TableInfo.Column("packet_loss_ratio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("RTT_ms", new TableInfo.Column("RTT_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("stutter_rate_ratio", new TableInfo.Column("stutter_rate_ratio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("dateTime", new TableInfo.Column("dateTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("upload_rate_kpbs", new TableInfo.Column("upload_rate_kpbs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("client", new TableInfo.Column("client", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("game_id", new TableInfo.Column("game_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // `server_id` is flagged not-null here to match `NOT NULL` in `createAllTables`; the same
        // holds for `KEY`, `customerId`, `userPaaSId`, `cpu_percent` and `temperature`.
        _columnsRtcState.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("ua", new TableInfo.Column("ua", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("yyyymm", new TableInfo.Column("yyyymm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("KEY", new TableInfo.Column("KEY", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googMaxDecodeMs", new TableInfo.Column("googMaxDecodeMs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googJitterBufferMs", new TableInfo.Column("googJitterBufferMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googNacksSent", new TableInfo.Column("googNacksSent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googRenderDelayMs", new TableInfo.Column("googRenderDelayMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googTargetDelayMs", new TableInfo.Column("googTargetDelayMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("googDecodeMs", new TableInfo.Column("googDecodeMs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("averageCacheTime", new TableInfo.Column("averageCacheTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("frameVariance", new TableInfo.Column("frameVariance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("customerId", new TableInfo.Column("customerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("userPaaSId", new TableInfo.Column("userPaaSId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("cpu_percent", new TableInfo.Column("cpu_percent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRtcState.put("temperature", new TableInfo.Column("temperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so an index or foreign key added to the live table by other means
        // would make the equality check below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRtcState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRtcState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRtcState = new TableInfo("RtcState", _columnsRtcState, _foreignKeysRtcState, _indicesRtcState);
        // `TableInfo.read` inspects the actual table in the open file. Any difference in a
        // column's type, nullability or key position from the expected info yields a failed result
        // whose message shows both forms.
        final TableInfo _existingRtcState = TableInfo.read(db, "RtcState");
        if (!_infoRtcState.equals(_existingRtcState)) {
          return new RoomOpenHelper.ValidationResult(false, "RtcState(com.veltetro.movingrtc.db.RtcState).\n"
                  + " Expected:\n" + _infoRtcState + "\n"
                  + " Found:\n" + _existingRtcState);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bd041f15fa2d20dd02da09fed52c9d94", "3741cf5fd33db370a451e6da4a373c51");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the caller's choice of SQLite implementation
    // decides what helper is returned.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty maps mean there are no FTS shadow tables and no views; `RtcState` is the only table
    // observed for change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RtcState");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // If the DELETE throws, `setTransactionSuccessful` is skipped and `endTransaction` in the
      // finally block rolls the deletion back.
      _db.execSQL("DELETE FROM `RtcState`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so that the deletions in the write-ahead
      // log are written into the main file before compacting.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations are declared; the list is empty.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Converter classes are keyed by DAO interface and come from whatever `RtcStateDao_Impl`
    // reports.
    _typeConvertersMap.put(RtcStateDao.class, RtcStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RtcStateDao rtcStateDao() {
    // This fast path avoids the lock once the DAO exists. The second null check inside the lock
    // stops two racing threads from each building a DAO.
    if (_rtcStateDao != null) {
      return _rtcStateDao;
    } else {
      synchronized(this) {
        if(_rtcStateDao == null) {
          _rtcStateDao = new RtcStateDao_Impl(this);
        }
        return _rtcStateDao;
      }
    }
  }
}
