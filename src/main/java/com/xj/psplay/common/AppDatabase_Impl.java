/*
 * Backs AppDatabase for Room: createOpenHelper gives SQLite a callback that creates, drops, opens
 * and validates the registered_host table together with Room's master table that holds the schema
 * identity hash. On open the actual table is read back and compared with the expected columns and
 * index, and a mismatch returns a failed result naming both. The invalidation tracker watches
 * registered_host for changes, and registeredHostDao lazily builds one shared DAO.
 */
package com.xj.psplay.common;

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
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unlocked first check in registeredHostDao sees a fully built DAO.
  private volatile RegisteredHostDao _registeredHostDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1, the same as AppDatabase's @Database annotation; the identity hash passed
    // to this helper must equal the one written into room_master_table, since Room compares them
    // on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // NOT NULL matches the non-null Kotlin properties of RegisteredHost; only server_nickname
        // may hold NULL, and both keys are stored as BLOBs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `registered_host` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `target` TEXT NOT NULL, `server_mac` TEXT NOT NULL, `server_nickname` TEXT, `rp_regist_key` BLOB NOT NULL, `rp_key` BLOB NOT NULL)");
        // The unique index makes an INSERT OR REPLACE with an existing MAC delete the old row
        // before inserting the new one.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_registered_host_server_mac` ON `registered_host` (`server_mac`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens check against.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1d4fa0c6b4e3a1f2d9e8c7b6a59483')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Runs on a destructive migration; callbacks hear of it only after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `registered_host`");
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
        // The connection is stored and the invalidation tracker started before user callbacks run,
        // so they see a ready database.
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
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Column arguments are name, type, not-null, primary key position (1 for id, 0 for the
        // rest) and default value.
        final HashMap<String, TableInfo.Column> _columnsRegisteredHost = new HashMap<String, TableInfo.Column>(6);
        _columnsRegisteredHost.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredHost.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredHost.put("server_mac", new TableInfo.Column("server_mac", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredHost.put("server_nickname", new TableInfo.Column("server_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredHost.put("rp_regist_key", new TableInfo.Column("rp_regist_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredHost.put("rp_key", new TableInfo.Column("rp_key", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegisteredHost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegisteredHost = new HashSet<TableInfo.Index>(1);
        _indicesRegisteredHost.add(new TableInfo.Index("index_registered_host_server_mac", true, Arrays.asList("server_mac"), Arrays.asList("ASC")));
        final TableInfo _infoRegisteredHost = new TableInfo("registered_host", _columnsRegisteredHost, _foreignKeysRegisteredHost, _indicesRegisteredHost);
        final TableInfo _existingRegisteredHost = TableInfo.read(db, "registered_host");
        // Any difference in columns, index or foreign keys from the actual table fails validation;
        // the message names the table and entity class and prints both descriptions.
        if (!_infoRegisteredHost.equals(_existingRegisteredHost)) {
          return new RoomOpenHelper.ValidationResult(false, "registered_host(com.xj.psplay.common.RegisteredHost).\n"
                  + " Expected:\n" + _infoRegisteredHost + "\n"
                  + " Found:\n" + _existingRegisteredHost);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1d4fa0c6b4e3a1f2d9e8c7b6a59483", "0e6c3b1d2a4f5e6d7c8b9a0f1e2d3c4b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only registered_host is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "registered_host");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `registered_host`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint is taken, and VACUUM runs only when no
      // outer transaction is open, since SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations and no type converters are declared for this database.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RegisteredHostDao.class, RegisteredHostDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RegisteredHostDao registeredHostDao() {
    // Double-checked locking: the lock is taken only until the first DAO exists.
    if (_registeredHostDao != null) {
      return _registeredHostDao;
    } else {
      synchronized(this) {
        if(_registeredHostDao == null) {
          _registeredHostDao = new RegisteredHostDao_Impl(this);
        }
        return _registeredHostDao;
      }
    }
  }
}
