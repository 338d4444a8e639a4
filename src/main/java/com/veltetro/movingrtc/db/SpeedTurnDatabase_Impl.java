/*
 * Defines the Room database behind the SpeedTurn and SpeedState tables at schema version 1.
 * createOpenHelper hands Room a delegate that creates, drops and checks both tables and forwards
 * lifecycle events to any registered callbacks. The open helper factory from the configuration
 * wraps that delegate. On open, the live handle is stored and the invalidation tracker, which
 * watches both tables, is started. The DAO accessors each build their instance lazily, at most
 * once, and clearAllTables empties both tables in one transaction.
 */
package com.veltetro.movingrtc.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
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

public final class SpeedTurnDatabase_Impl extends SpeedTurnDatabase {
    /**
     * Holds the cached DAO; volatile, so a thread taking the unlocked fast path in speedTurnDao
     * sees an instance that another thread has fully built.
     */
    public volatile SpeedTurnDao _speedTurnDao;

    /**
     * Holds the cached SpeedState DAO, filled lazily by speedStateDao with the same volatile
     * double-checked pattern.
     */
    public volatile SpeedStateDao _speedStateDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; the two hashes passed after the delegate are the identity
        // and legacy hashes, and the identity hash must equal the one written into
        // room_master_table, or Room treats the stored schema as different.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Only id and the four integer columns are NOT NULL; keyId and every text column
                // accept null, and id is assigned by AUTOINCREMENT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SpeedTurn` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyId` INTEGER, `url` TEXT, `agentUrl` TEXT, `username` TEXT, `password` TEXT, `datacenterId` TEXT, `provider` TEXT, `datacenterDisplayName` TEXT, `speedTestCost` INTEGER NOT NULL, `latency` INTEGER NOT NULL, `loss` INTEGER NOT NULL, `connectionCost` INTEGER NOT NULL)");
                // This unique index must match the index that onValidateSchema expects, or
                // validation fails on every open.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SpeedTurn_id` ON `SpeedTurn` (`id`)");
                // Unlike SpeedTurn, the id here has no AUTOINCREMENT.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SpeedState` (`id` INTEGER NOT NULL, `dataCreationTime` INTEGER, `expirationTime` INTEGER NOT NULL, `speedState` INTEGER NOT NULL, `expectCount` INTEGER NOT NULL, `actualCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed key 42 keeps the master table at a single row,
                // even if creation runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7fbca7b19db89a069ddcfed83331c354')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SpeedTurn`");
                _db.execSQL("DROP TABLE IF EXISTS `SpeedState`");
                // mCallbacks is null when no callbacks were registered, so each loop is guarded;
                // callbacks run in registration order.
                if (SpeedTurnDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = SpeedTurnDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        ((RoomDatabase.Callback)SpeedTurnDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (SpeedTurnDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = SpeedTurnDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        ((RoomDatabase.Callback)SpeedTurnDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the tracker starts and before the callbacks run, so
                // both see an open database.
                SpeedTurnDatabase_Impl.this.mDatabase = _db;
                SpeedTurnDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SpeedTurnDatabase_Impl.this.mCallbacks != null)
                    for (int _i = 0, _size = SpeedTurnDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++)
                        ((RoomDatabase.Callback)SpeedTurnDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {}

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes any leftover FTS sync triggers after a migration; this schema defines no
                // FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected SpeedTurn schema; each Column takes the name, type, not-null
                // flag, primary-key position (1 only for id), default value and creation source.
                HashMap<String, TableInfo.Column> _columnsSpeedTurn = new HashMap<String, TableInfo.Column>(13);
                _columnsSpeedTurn.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSpeedTurn.put("keyId", new TableInfo.Column("keyId", "INTEGER", false, 0, null, 1));
                _columnsSpeedTurn.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("agentUrl", new TableInfo.Column("agentUrl", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("datacenterId", new TableInfo.Column("datacenterId", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("datacenterDisplayName", new TableInfo.Column("datacenterDisplayName", "TEXT", false, 0, null, 1));
                _columnsSpeedTurn.put("speedTestCost", new TableInfo.Column("speedTestCost", "INTEGER", true, 0, null, 1));
                _columnsSpeedTurn.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, 1));
                _columnsSpeedTurn.put("loss", new TableInfo.Column("loss", "INTEGER", true, 0, null, 1));
                _columnsSpeedTurn.put("connectionCost", new TableInfo.Column("connectionCost", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTurn = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesSpeedTurn = new HashSet<TableInfo.Index>(1);
                // Expects a unique ascending index on id, matching the CREATE UNIQUE INDEX
                // statement.
                _indicesSpeedTurn.add(new TableInfo.Index("index_SpeedTurn_id", true, Arrays.asList(new String[] { "id" }), Arrays.asList(new String[] { "ASC" })));
                TableInfo _infoSpeedTurn = new TableInfo("SpeedTurn", _columnsSpeedTurn, _foreignKeysSpeedTurn, _indicesSpeedTurn);
                // TableInfo.read inspects the real table; any difference in columns, keys or
                // indices returns a failure naming both forms, and SpeedState is then not checked
                // at all.
                TableInfo _existingSpeedTurn = TableInfo.read(_db, "SpeedTurn");
                if (!_infoSpeedTurn.equals(_existingSpeedTurn))
                    return new RoomOpenHelper.ValidationResult(false, "SpeedTurn(com.veltetro.movingrtc.db.SpeedTurn).\n Expected:\n" + _infoSpeedTurn + "\n Found:\n" + _existingSpeedTurn);
                HashMap<String, TableInfo.Column> _columnsSpeedState = new HashMap<String, TableInfo.Column>(6);
                _columnsSpeedState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSpeedState.put("dataCreationTime", new TableInfo.Column("dataCreationTime", "INTEGER", false, 0, null, 1));
                _columnsSpeedState.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
                _columnsSpeedState.put("speedState", new TableInfo.Column("speedState", "INTEGER", true, 0, null, 1));
                _columnsSpeedState.put("expectCount", new TableInfo.Column("expectCount", "INTEGER", true, 0, null, 1));
                _columnsSpeedState.put("actualCount", new TableInfo.Column("actualCount", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysSpeedState = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesSpeedState = new HashSet<TableInfo.Index>(0);
                TableInfo _infoSpeedState = new TableInfo("SpeedState", _columnsSpeedState, _foreignKeysSpeedState, _indicesSpeedState);
                TableInfo _existingSpeedState = TableInfo.read(_db, "SpeedState");
                if (!_infoSpeedState.equals(_existingSpeedState))
                    return new RoomOpenHelper.ValidationResult(false, "SpeedState(com.veltetro.movingrtc.db.SpeedState).\n Expected:\n" + _infoSpeedState + "\n Found:\n" + _existingSpeedState);
                // The check succeeds only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7fbca7b19db89a069ddcfed83331c354", "516d11d1e92d8487f35bcb4f24ef5c25");
        // The database file name comes from the configuration, and the delegate above becomes the
        // open callback.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views, so only
        // the two named tables are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[] { "SpeedTurn", "SpeedState" });
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes and the VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves neither table emptied.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SpeedTurn`");
            _db.execSQL("DELETE FROM `SpeedState`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even after an exception; the FULL checkpoint writes the WAL back into the main
            // file, and VACUUM runs only outside a transaction because SQLite rejects it inside
            // one, for example when a caller's outer transaction is still open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction())
                _db.execSQL("VACUUM");
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO interface to the type converter classes its implementation needs.
        _typeConvertersMap.put(SpeedTurnDao.class, SpeedTurnDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SpeedStateDao.class, SpeedStateDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        // Empty, because no auto-migrations are declared.
        HashSet _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public SpeedStateDao speedStateDao() {
        // Takes the fast path without locking once the DAO exists; the second check inside the
        // lock keeps two racing threads from both creating an instance.
        if (this._speedStateDao != null)
            return this._speedStateDao;
        synchronized (this) {
            if (this._speedStateDao == null)
                this._speedStateDao = new SpeedStateDao_Impl(this);
            return this._speedStateDao;
        }
    }

    @Override
    public SpeedTurnDao speedTurnDao() {
        // Uses the same double-checked lazy creation as speedStateDao, on the same monitor.
        if (this._speedTurnDao != null)
            return this._speedTurnDao;
        synchronized (this) {
            if (this._speedTurnDao == null)
                this._speedTurnDao = new SpeedTurnDao_Impl(this);
            return this._speedTurnDao;
        }
    }
}
