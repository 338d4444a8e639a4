/*
 * Implements `SpeedStateDao` for the `SpeedState` table on a Room database. The constructor builds
 * the insert, update and delete statement adapters and a shared delete-all statement, each tied to
 * the same database. `insert` and `update` run their adapter inside a database transaction.
 * `getAll` maps one row into a new `SpeedState` through a pooled query, then closes the cursor and
 * releases the query in every case.
 */
package com.veltetro.movingrtc.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeedStateDao_Impl implements SpeedStateDao {
  // All adapters and shared statements below are created on this database, and every DAO method
  // opens its transactions and queries through it.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpeedState> __insertionAdapterOfSpeedState;

  public final EntityDeletionOrUpdateAdapter<SpeedState> __deletionAdapterOfSpeedState;

  public final EntityDeletionOrUpdateAdapter<SpeedState> __updateAdapterOfSpeedState;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SpeedStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeedState = new EntityInsertionAdapter<SpeedState>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL, so SQLite assigns the next rowid. A duplicate id replaces
        // the stored row.
        return "INSERT OR REPLACE INTO `SpeedState` (`id`,`dataCreationTime`,`expirationTime`,`speedState`,`expectCount`,`actualCount`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedState value) {
        // A default `id` of 0 binds as 0, and the `nullif` in the query turns it into NULL.
        stmt.bindLong(1, value.getId());
        // `dataCreationTime` is the only nullable field, read as a boxed `Long`; the other fields
        // are bound directly as longs.
        if (value.getDataCreationTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDataCreationTime());
        }
        stmt.bindLong(3, value.getExpirationTime());
        stmt.bindLong(4, value.getSpeedState());
        stmt.bindLong(5, value.getExpectCount());
        stmt.bindLong(6, value.getActualCount());
      }
    };
    this.__deletionAdapterOfSpeedState = new EntityDeletionOrUpdateAdapter<SpeedState>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by `id` alone, so only the entity's key matters for deletion.
        return "DELETE FROM `SpeedState` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedState value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSpeedState = new EntityDeletionOrUpdateAdapter<SpeedState>(__db) {
      @Override
      public String createQuery() {
        // `OR ABORT` makes a constraint conflict fail this statement with an error instead of
        // replacing a row.
        return "UPDATE OR ABORT `SpeedState` SET `id` = ?,`dataCreationTime` = ?,`expirationTime` = ?,`speedState` = ?,`expectCount` = ?,`actualCount` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedState value) {
        stmt.bindLong(1, value.getId());
        if (value.getDataCreationTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDataCreationTime());
        }
        stmt.bindLong(3, value.getExpirationTime());
        stmt.bindLong(4, value.getSpeedState());
        stmt.bindLong(5, value.getExpectCount());
        stmt.bindLong(6, value.getActualCount());
        // The seventh parameter is the WHERE key. It is the same `id` that was bound to parameter
        // 1, so the row keeps its key while the other columns are overwritten.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase `speedState` still names the `SpeedState` table, because SQLite identifiers
        // are case-insensitive.
        final String _query = "DELETE FROM speedState";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(SpeedState speedState) {
    // Rejects this blocking call while a suspending transaction is active on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpeedState.insert(speedState);
      // When the insert throws, this line is skipped and `endTransaction` rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SpeedState speedState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose `id` matches no row updates nothing and raises no error.
      __updateAdapterOfSpeedState.handle(speedState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SpeedState getAll() {
    final String _sql = "SELECT * FROM speedState";
    // The query takes no bind arguments and comes from a shared pool, so it must be released after
    // use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // `false` returns the cursor without copying it into memory, and `null` means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing from the result, for example when the table schema differs
      // from these names.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDataCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCreationTime");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfSpeedState = CursorUtil.getColumnIndexOrThrow(_cursor, "speedState");
      final int _cursorIndexOfExpectCount = CursorUtil.getColumnIndexOrThrow(_cursor, "expectCount");
      final int _cursorIndexOfActualCount = CursorUtil.getColumnIndexOrThrow(_cursor, "actualCount");
      final SpeedState _result;
      // Only the first row is mapped. With several rows and no ORDER BY, SQLite decides which row
      // comes first; an empty table returns null.
      if (_cursor.moveToFirst()) {
        _result = new SpeedState();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final Long _tmpDataCreationTime;
        // The nullable column is checked before reading, so a NULL becomes a null `Long` rather
        // than 0.
        if (_cursor.isNull(_cursorIndexOfDataCreationTime)) {
          _tmpDataCreationTime = null;
        } else {
          _tmpDataCreationTime = _cursor.getLong(_cursorIndexOfDataCreationTime);
        }
        _result.setDataCreationTime(_tmpDataCreationTime);
        _result.setExpirationTime(_cursor.getLong(_cursorIndexOfExpirationTime));
        _result.setSpeedState(_cursor.getInt(_cursorIndexOfSpeedState));
        _result.setExpectCount(_cursor.getInt(_cursorIndexOfExpectCount));
        _result.setActualCount(_cursor.getInt(_cursorIndexOfActualCount));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to its pool, on both the normal and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
