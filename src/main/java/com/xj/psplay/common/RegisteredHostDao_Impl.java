/*
 * Implements RegisteredHostDao on top of Room. insert runs at once on the calling thread inside a
 * transaction; deleteByMac and getAll return Rx types that do their work only when subscribed, on
 * the subscriber's thread. Target is stored as the enum constant's name and read back with
 * valueOf, so the stored strings and the Target constants must keep the same names.
 */
package com.xj.psplay.common;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xj.psplay.lib.Target;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RegisteredHostDao_Impl implements RegisteredHostDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RegisteredHost> __insertionAdapterOfRegisteredHost;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMac;

  public RegisteredHostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // One insertion adapter is built per DAO and reused; bind fills its prepared statement for
    // each entity.
    this.__insertionAdapterOfRegisteredHost = new EntityInsertionAdapter<RegisteredHost>(__db) {
      @Override
      public String createQuery() {
        // The unique index on server_mac makes a second registration of a console replace the
        // first one.
        return "INSERT OR REPLACE INTO `registered_host` (`id`,`target`,`server_mac`,`server_nickname`,`rp_regist_key`,`rp_key`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RegisteredHost value) {
        // Together with nullif(?, 0) in the query, an id of 0, the entity's default, becomes NULL,
        // so SQLite assigns a fresh id through AUTOINCREMENT.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, __Target_enumToString(value.getTarget()));
        stmt.bindString(3, value.getServerMac());
        // A null nickname must be bound as NULL explicitly; it is the only nullable column.
        if (value.getServerNickname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getServerNickname());
        }
        stmt.bindBlob(5, value.getRpRegistKey());
        stmt.bindBlob(6, value.getRpKey());
      }
    };
    this.__preparedStmtOfDeleteByMac = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM registered_host WHERE server_mac = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(RegisteredHost host) {
    // The returned value is the row id of the inserted row; with REPLACE on a known MAC the old
    // row is deleted and the new one gets a new id.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRegisteredHost.insertAndReturnId(host);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable deleteByMac(final String mac) {
    // Nothing runs until the Completable is subscribed to.
    return Completable.fromCallable(() -> {
      // The shared statement is reused between calls and handed back in the finally block even
      // when the delete throws.
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMac.acquire();
      _stmt.bindString(1, mac);
      __db.beginTransaction();
      try {
        // A MAC with no row deletes nothing and the Completable still completes normally.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return null;
      } finally {
        __db.endTransaction();
        __preparedStmtOfDeleteByMac.release(_stmt);
      }
    });
  }

  @Override
  public Single<List<RegisteredHost>> getAll() {
    final String _sql = "SELECT * FROM registered_host";
    // The query has no arguments, so it is built once per getAll call and reused on each
    // subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(() -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column indexes are looked up once before the loop; a missing column throws and fails the
        // Single.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
        final int _cursorIndexOfServerMac = CursorUtil.getColumnIndexOrThrow(_cursor, "server_mac");
        final int _cursorIndexOfServerNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "server_nickname");
        final int _cursorIndexOfRpRegistKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rp_regist_key");
        final int _cursorIndexOfRpKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rp_key");
        // Sized to the row count; an empty table yields an empty list, not an error.
        final List<RegisteredHost> _result = new ArrayList<RegisteredHost>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final RegisteredHost _item = new RegisteredHost(
              _cursor.getLong(_cursorIndexOfId),
              __Target_stringToEnum(_cursor.getString(_cursorIndexOfTarget)),
              _cursor.getString(_cursorIndexOfServerMac),
              _cursor.isNull(_cursorIndexOfServerNickname) ? null : _cursor.getString(_cursorIndexOfServerNickname),
              _cursor.getBlob(_cursorIndexOfRpRegistKey),
              _cursor.getBlob(_cursorIndexOfRpKey));
          _result.add(_item);
        }
        return _result;
      } finally {
        _cursor.close();
      }
    });
  }

  private String __Target_enumToString(final Target _value) {
    return _value.name();
  }

  private Target __Target_stringToEnum(final String _value) {
    // valueOf throws on a name with no matching Target constant, which fails the getAll Single.
    return Target.valueOf(_value);
  }
}
