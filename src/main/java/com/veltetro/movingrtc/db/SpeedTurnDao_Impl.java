/*
 * Stores and loads SpeedTurn rows for SpeedTurnDao through Room. The constructor compiles two
 * statements once: an INSERT OR REPLACE adapter used by insert, and a shared DELETE used by
 * deleteAll. getAll builds a fresh pooled query on each call. Every method first asserts it is not
 * inside a suspending transaction, and both writes run inside their own transaction. The bind
 * positions in the insert and the column names read in getAll follow the same thirteen columns, so
 * a change to the table must be made in both places.
 */
package com.veltetro.movingrtc.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes and reads SpeedTurn rows, in the form Room generates for SpeedTurnDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeedTurnDao_Impl implements SpeedTurnDao {
  // All three operations run on this database and open and close their transactions on it.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpeedTurn> __insertionAdapterOfSpeedTurn;

  // Acquired for each deleteAll and released afterwards, so the compiled DELETE is reused across
  // calls.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SpeedTurnDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeedTurn = new EntityInsertionAdapter<SpeedTurn>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the database can assign the key; any other id, with
        // OR REPLACE, overwrites the row it conflicts with, so an id of 5 replaces a stored row 5.
        return "INSERT OR REPLACE INTO `SpeedTurn` (`id`,`keyId`,`url`,`agentUrl`,`username`,`password`,`datacenterId`,`provider`,`datacenterDisplayName`,`speedTestCost`,`latency`,`loss`,`connectionCost`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeedTurn value) {
        stmt.bindLong(1, value.getId());
        // keyId may be null; binding it as NULL avoids unboxing a null Integer into bindLong,
        // which would throw.
        if (value.getKeyId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getKeyId());
        }
        bindString(stmt, 3, value.getUrl());
        bindString(stmt, 4, value.getAgentUrl());
        bindString(stmt, 5, value.getUsername());
        bindString(stmt, 6, value.getPassword());
        bindString(stmt, 7, value.getDatacenterId());
        bindString(stmt, 8, value.getProvider());
        bindString(stmt, 9, value.getDatacenterDisplayName());
        stmt.bindLong(10, value.getSpeedTestCost());
        stmt.bindLong(11, value.getLatency());
        stmt.bindLong(12, value.getLoss());
        stmt.bindLong(13, value.getConnectionCost());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM SpeedTurn";
      }
    };
  }

  // Android's statement bindString does not accept null, so null text goes to bindNull and is
  // stored as SQL NULL.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // No type converters are needed because every bound value is a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(SpeedTurn turn) {
    // Room's check throws if this blocking call runs inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpeedTurn.insert(turn);
      // Only reached when the insert did not throw; without it, endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block, so it
    // goes back for reuse even when the delete throws.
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
  public List<SpeedTurn> getAll() {
    // A pooled query with no arguments, released in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SpeedTurn", 0);
    __db.assertNotSuspendingTransaction();
    // false turns off copying the cursor, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by name; getColumnIndexOrThrow throws if the table lacks a
      // column, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfKeyId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyId");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfAgentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "agentUrl");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfDatacenterId = CursorUtil.getColumnIndexOrThrow(_cursor, "datacenterId");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfDatacenterDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "datacenterDisplayName");
      final int _cursorIndexOfSpeedTestCost = CursorUtil.getColumnIndexOrThrow(_cursor, "speedTestCost");
      final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfLoss = CursorUtil.getColumnIndexOrThrow(_cursor, "loss");
      final int _cursorIndexOfConnectionCost = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionCost");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<SpeedTurn> _result = new ArrayList<SpeedTurn>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SpeedTurn _item = new SpeedTurn();
        // Nullable columns are checked with isNull and read back as null; id and the four numeric
        // columns are read directly.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setKeyId(_cursor.isNull(_cursorIndexOfKeyId) ? null : _cursor.getInt(_cursorIndexOfKeyId));
        _item.setUrl(_cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl));
        _item.setAgentUrl(_cursor.isNull(_cursorIndexOfAgentUrl) ? null : _cursor.getString(_cursorIndexOfAgentUrl));
        _item.setUsername(_cursor.isNull(_cursorIndexOfUsername) ? null : _cursor.getString(_cursorIndexOfUsername));
        _item.setPassword(_cursor.isNull(_cursorIndexOfPassword) ? null : _cursor.getString(_cursorIndexOfPassword));
        _item.setDatacenterId(_cursor.isNull(_cursorIndexOfDatacenterId) ? null : _cursor.getString(_cursorIndexOfDatacenterId));
        _item.setProvider(_cursor.isNull(_cursorIndexOfProvider) ? null : _cursor.getString(_cursorIndexOfProvider));
        _item.setDatacenterDisplayName(_cursor.isNull(_cursorIndexOfDatacenterDisplayName) ? null : _cursor.getString(_cursorIndexOfDatacenterDisplayName));
        _item.setSpeedTestCost(_cursor.getLong(_cursorIndexOfSpeedTestCost));
        _item.setLatency(_cursor.getInt(_cursorIndexOfLatency));
        _item.setLoss(_cursor.getInt(_cursorIndexOfLoss));
        _item.setConnectionCost(_cursor.getInt(_cursorIndexOfConnectionCost));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
