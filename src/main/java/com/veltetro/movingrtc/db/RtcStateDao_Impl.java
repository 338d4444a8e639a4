/*
 * Persists per-sample streaming metrics in the RtcState table and reads them back, implementing
 * the RtcStateDao operations against one RoomDatabase. The constructor builds three reusable
 * statement helpers on that database: an insert-or-replace adapter, a delete-by-id adapter and a
 * shared whole-table delete. Each write method runs its helper inside a begin,
 * setTransactionSuccessful, end sequence, so a throw before the success mark rolls the write back.
 * getAll walks a SELECT * cursor and rebuilds each entity column by column, turning SQL NULL back
 * into null for the boxed and String fields, while count returns the row total. Each DAO method
 * first asserts that no suspending transaction is active, and the query methods release their
 * cursor and statement in finally.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RtcStateDao_Impl implements RtcStateDao {
  // The database that every helper statement, query and transaction in this class runs against;
  // the helpers below are bound to this same instance in the constructor.
  public final RoomDatabase __db;

  // Turns one RtcState into the 31-parameter INSERT OR REPLACE built by its createQuery and filled
  // by its bind; insert and insertAll both go through it.
  public final EntityInsertionAdapter<RtcState> __insertionAdapterOfRtcState;

  // Deletes by primary key only, so the other fields of the record passed to delete play no part
  // in which row is removed.
  public final EntityDeletionOrUpdateAdapter<RtcState> __deletionAdapterOfRtcState;

  // Backs deleteAll; it is acquired before use and released afterwards, so its compiled statement
  // can be handed out again on a later call.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // All three helpers are created here over the passed database, so this DAO must be built with
  // the same database it queries in getAll and count.
  public RtcStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Its SQL and its bind method must agree on column order; the cursor lookups in getAll name
    // the same 31 columns.
    this.__insertionAdapterOfRtcState = new EntityInsertionAdapter<RtcState>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound through nullif, so it is stored as NULL, and for an INTEGER PRIMARY
        // KEY column SQLite then assigns the next rowid. Any other id is inserted as given, and on
        // a duplicate id OR REPLACE overwrites the stored row.
        return "INSERT OR REPLACE INTO `RtcState` (`id`,`avg_QP`,`download_rate_kpbs`,`FPS`,`IFD_ms`,`packet_loss_ratio`,`resolution`,`RTT_ms`,`stutter_rate_ratio`,`dateTime`,`upload_rate_kpbs`,`client`,`game_id`,`session_id`,`server_id`,`ua`,`user_id`,`yyyymm`,`KEY`,`googMaxDecodeMs`,`googJitterBufferMs`,`googNacksSent`,`googRenderDelayMs`,`googTargetDelayMs`,`googDecodeMs`,`averageCacheTime`,`frameVariance`,`customerId`,`userPaaSId`,`cpu_percent`,`temperature`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter indexes 1 to 31 follow the column list in createQuery one for one. Adding,
      // removing or reordering a column means changing both methods together, or values land in
      // the wrong columns without any error being raised.
      @Override
      public void bind(SupportSQLiteStatement stmt, RtcState value) {
        // The id, serverId, customerId, cpu_percent and temperature values are bound with no null
        // check. Every other field is boxed or a String and is written as SQL NULL when absent, so
        // that "missing" stays distinct from 0 or an empty string.
        stmt.bindLong(1, value.getId());
        if (value.getAvgQP() == null) {
          stmt.bindNull(2);
        } else {
          // The Integer is unboxed and widened to long for binding; SQLite stores it as an INTEGER
          // either way.
          stmt.bindLong(2, value.getAvgQP());
        }
        if (value.getDownloadRateKpbs() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getDownloadRateKpbs());
        }
        if (value.getFPS() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getFPS());
        }
        if (value.getIFDMS() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getIFDMS());
        }
        if (value.getPacketLossRatio() == null) {
          stmt.bindNull(6);
        } else {
          // Ratio fields such as this one and stutter_rate_ratio are bound as doubles, so
          // fractional values like 0.025 are kept exactly as the double holds them.
          stmt.bindDouble(6, value.getPacketLossRatio());
        }
        if (value.getResolution() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResolution());
        }
        if (value.getRTTMS() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRTTMS());
        }
        if (value.getStutterRateRatio() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getStutterRateRatio());
        }
        if (value.getDateTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDateTime());
        }
        if (value.getUploadRateKpbs() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getUploadRateKpbs());
        }
        if (value.getClient() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClient());
        }
        if (value.getGameId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGameId());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSessionId());
        }
        // serverId is bound straight from its getter, so it is always stored as a number and never
        // as NULL.
        stmt.bindLong(15, value.getServerId());
        if (value.getUa() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUa());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUserId());
        }
        if (value.getYyyymm() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getYyyymm());
        }
        if (value.getKEY() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getKEY());
        }
        if (value.getGoogMaxDecodeMs() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.getGoogMaxDecodeMs());
        }
        if (value.getGoogJitterBufferMs() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getGoogJitterBufferMs());
        }
        if (value.getGoogNacksSent() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getGoogNacksSent());
        }
        if (value.getGoogRenderDelayMs() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getGoogRenderDelayMs());
        }
        if (value.getGoogTargetDelayMs() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getGoogTargetDelayMs());
        }
        if (value.getGoogDecodeMs() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindDouble(25, value.getGoogDecodeMs());
        }
        if (value.getAverageCacheTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getAverageCacheTime());
        }
        if (value.getFrameVariance() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getFrameVariance());
        }
        // customerId is bound straight from its getter like serverId, so a row always has a
        // numeric customerId.
        stmt.bindLong(28, value.getCustomerId());
        if (value.getUserPaaSId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getUserPaaSId());
        }
        // cpu_percent and temperature are the last two parameters, 30 and 31, matching the final
        // two names in the column list.
        stmt.bindLong(30, value.getCpu_percent());
        stmt.bindLong(31, value.getTemperature());
      }
    };
    // The DELETE has a single placeholder, so only the id is bound and the rest of the entity is
    // ignored.
    this.__deletionAdapterOfRtcState = new EntityDeletionOrUpdateAdapter<RtcState>(__db) {
      @Override
      public String createQuery() {
        // A record whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `RtcState` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RtcState value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Shared statement for removing every row; it takes no parameters, so nothing is bound before
    // it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats table names case-insensitively, so rtcState here names the same table as
        // `RtcState` in the insert.
        final String _query = "DELETE FROM rtcState";
        return _query;
      }
    };
  }

  // No type converters are needed because every field maps directly to a long, double or string
  // column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // All records go in under one transaction: if any insert throws, setTransactionSuccessful is
  // skipped and endTransaction rolls back the whole batch, so none of it is kept.
  @Override
  public void insertAll(RtcState... record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound and inserted in turn under the shared transaction. With OR REPLACE,
      // two records that both carry id 5 leave one row holding the second record's values, while
      // records with id 0 each receive a fresh rowid.
      __insertionAdapterOfRtcState.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction wrapping as insertAll, for a single record; an existing row with the same
  // nonzero id is replaced.
  @Override
  public void insert(RtcState rtcState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRtcState.insert(rtcState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals record's id, inside its own transaction.
  @Override
  public void delete(RtcState record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that the adapter produces is not passed back to the caller.
      __deletionAdapterOfRtcState.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the whole table in one transaction; the next id-0 insert still gets a new rowid from
  // SQLite.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after
    // endTransaction in finally, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded; an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Loads every stored row into a new list. The query has no ORDER BY, so rows come back in
  // whatever order SQLite returns them.
  @Override
  public List<RtcState> getAll() {
    final String _sql = "SELECT * FROM rtcState";
    // The query is acquired with zero bind arguments because it has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without being copied and without a cancellation signal, and it stays
    // open until the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop. If the table lacks any named column,
      // the lookup throws before a single row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAvgQP = CursorUtil.getColumnIndexOrThrow(_cursor, "avg_QP");
      final int _cursorIndexOfDownloadRateKpbs = CursorUtil.getColumnIndexOrThrow(_cursor, "download_rate_kpbs");
      final int _cursorIndexOfFps = CursorUtil.getColumnIndexOrThrow(_cursor, "FPS");
      final int _cursorIndexOfIfdMs = CursorUtil.getColumnIndexOrThrow(_cursor, "IFD_ms");
      final int _cursorIndexOfPacketLossRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "packet_loss_ratio");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfRttMs = CursorUtil.getColumnIndexOrThrow(_cursor, "RTT_ms");
      final int _cursorIndexOfStutterRateRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "stutter_rate_ratio");
      final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
      final int _cursorIndexOfUploadRateKpbs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_rate_kpbs");
      final int _cursorIndexOfClient = CursorUtil.getColumnIndexOrThrow(_cursor, "client");
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "game_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfUa = CursorUtil.getColumnIndexOrThrow(_cursor, "ua");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfYyyymm = CursorUtil.getColumnIndexOrThrow(_cursor, "yyyymm");
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "KEY");
      final int _cursorIndexOfGoogMaxDecodeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "googMaxDecodeMs");
      final int _cursorIndexOfGoogJitterBufferMs = CursorUtil.getColumnIndexOrThrow(_cursor, "googJitterBufferMs");
      final int _cursorIndexOfGoogNacksSent = CursorUtil.getColumnIndexOrThrow(_cursor, "googNacksSent");
      final int _cursorIndexOfGoogRenderDelayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "googRenderDelayMs");
      final int _cursorIndexOfGoogTargetDelayMs = CursorUtil.getColumnIndexOrThrow(_cursor, "googTargetDelayMs");
      final int _cursorIndexOfGoogDecodeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "googDecodeMs");
      final int _cursorIndexOfAverageCacheTime = CursorUtil.getColumnIndexOrThrow(_cursor, "averageCacheTime");
      final int _cursorIndexOfFrameVariance = CursorUtil.getColumnIndexOrThrow(_cursor, "frameVariance");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfUserPaaSId = CursorUtil.getColumnIndexOrThrow(_cursor, "userPaaSId");
      final int _cursorIndexOfCpuPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "cpu_percent");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      // Sized to the cursor's row count so the list does not grow while rows are added.
      final List<RtcState> _result = new ArrayList<RtcState>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RtcState _item;
        // Entities are built with the no-argument constructor and then filled through setters, so
        // RtcState has to keep both.
        _item = new RtcState();
        final long _tmpId;
        // The id is read with no null check because it is the primary key, and SQLite always
        // assigns one on insert.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Integer _tmpAvgQP;
        // isNull is tested before getInt because a NULL read as an int would come back as 0. A row
        // stored with a NULL avg_QP therefore yields setAvgQP(null) rather than 0, keeping the
        // difference that bind preserved on the way in.
        if (_cursor.isNull(_cursorIndexOfAvgQP)) {
          _tmpAvgQP = null;
        } else {
          _tmpAvgQP = _cursor.getInt(_cursorIndexOfAvgQP);
        }
        _item.setAvgQP(_tmpAvgQP);
        final Integer _tmpDownloadRateKpbs;
        if (_cursor.isNull(_cursorIndexOfDownloadRateKpbs)) {
          _tmpDownloadRateKpbs = null;
        } else {
          _tmpDownloadRateKpbs = _cursor.getInt(_cursorIndexOfDownloadRateKpbs);
        }
        _item.setDownloadRateKpbs(_tmpDownloadRateKpbs);
        final Integer _tmpFps;
        if (_cursor.isNull(_cursorIndexOfFps)) {
          _tmpFps = null;
        } else {
          _tmpFps = _cursor.getInt(_cursorIndexOfFps);
        }
        _item.setFPS(_tmpFps);
        final Integer _tmpIfdMs;
        if (_cursor.isNull(_cursorIndexOfIfdMs)) {
          _tmpIfdMs = null;
        } else {
          _tmpIfdMs = _cursor.getInt(_cursorIndexOfIfdMs);
        }
        _item.setIFDMS(_tmpIfdMs);
        final Double _tmpPacketLossRatio;
        if (_cursor.isNull(_cursorIndexOfPacketLossRatio)) {
          _tmpPacketLossRatio = null;
        } else {
          // Ratio and decode-time columns are read back as doubles, mirroring the bindDouble calls
          // in the insert adapter.
          _tmpPacketLossRatio = _cursor.getDouble(_cursorIndexOfPacketLossRatio);
        }
        _item.setPacketLossRatio(_tmpPacketLossRatio);
        final String _tmpResolution;
        if (_cursor.isNull(_cursorIndexOfResolution)) {
          _tmpResolution = null;
        } else {
          _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        }
        _item.setResolution(_tmpResolution);
        final Integer _tmpRttMs;
        if (_cursor.isNull(_cursorIndexOfRttMs)) {
          _tmpRttMs = null;
        } else {
          _tmpRttMs = _cursor.getInt(_cursorIndexOfRttMs);
        }
        _item.setRTTMS(_tmpRttMs);
        final Double _tmpStutterRateRatio;
        if (_cursor.isNull(_cursorIndexOfStutterRateRatio)) {
          _tmpStutterRateRatio = null;
        } else {
          _tmpStutterRateRatio = _cursor.getDouble(_cursorIndexOfStutterRateRatio);
        }
        _item.setStutterRateRatio(_tmpStutterRateRatio);
        final String _tmpDateTime;
        if (_cursor.isNull(_cursorIndexOfDateTime)) {
          _tmpDateTime = null;
        } else {
          _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
        }
        _item.setDateTime(_tmpDateTime);
        final Integer _tmpUploadRateKpbs;
        if (_cursor.isNull(_cursorIndexOfUploadRateKpbs)) {
          _tmpUploadRateKpbs = null;
        } else {
          _tmpUploadRateKpbs = _cursor.getInt(_cursorIndexOfUploadRateKpbs);
        }
        _item.setUploadRateKpbs(_tmpUploadRateKpbs);
        final String _tmpClient;
        if (_cursor.isNull(_cursorIndexOfClient)) {
          _tmpClient = null;
        } else {
          _tmpClient = _cursor.getString(_cursorIndexOfClient);
        }
        _item.setClient(_tmpClient);
        final String _tmpGameId;
        if (_cursor.isNull(_cursorIndexOfGameId)) {
          _tmpGameId = null;
        } else {
          _tmpGameId = _cursor.getString(_cursorIndexOfGameId);
        }
        _item.setGameId(_tmpGameId);
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.setSessionId(_tmpSessionId);
        final int _tmpServerId;
        // serverId is read with no isNull check, to match its unconditional bind; it always
        // arrives as a plain int.
        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final String _tmpUa;
        if (_cursor.isNull(_cursorIndexOfUa)) {
          _tmpUa = null;
        } else {
          _tmpUa = _cursor.getString(_cursorIndexOfUa);
        }
        _item.setUa(_tmpUa);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpYyyymm;
        if (_cursor.isNull(_cursorIndexOfYyyymm)) {
          _tmpYyyymm = null;
        } else {
          _tmpYyyymm = _cursor.getString(_cursorIndexOfYyyymm);
        }
        _item.setYyyymm(_tmpYyyymm);
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        // The KEY column is handled like the other nullable strings; an absent key round-trips as
        // null.
        _item.setKEY(_tmpKey);
        final Double _tmpGoogMaxDecodeMs;
        if (_cursor.isNull(_cursorIndexOfGoogMaxDecodeMs)) {
          _tmpGoogMaxDecodeMs = null;
        } else {
          _tmpGoogMaxDecodeMs = _cursor.getDouble(_cursorIndexOfGoogMaxDecodeMs);
        }
        _item.setGoogMaxDecodeMs(_tmpGoogMaxDecodeMs);
        final Integer _tmpGoogJitterBufferMs;
        if (_cursor.isNull(_cursorIndexOfGoogJitterBufferMs)) {
          _tmpGoogJitterBufferMs = null;
        } else {
          _tmpGoogJitterBufferMs = _cursor.getInt(_cursorIndexOfGoogJitterBufferMs);
        }
        _item.setGoogJitterBufferMs(_tmpGoogJitterBufferMs);
        final Integer _tmpGoogNacksSent;
        if (_cursor.isNull(_cursorIndexOfGoogNacksSent)) {
          _tmpGoogNacksSent = null;
        } else {
          _tmpGoogNacksSent = _cursor.getInt(_cursorIndexOfGoogNacksSent);
        }
        _item.setGoogNacksSent(_tmpGoogNacksSent);
        final Integer _tmpGoogRenderDelayMs;
        if (_cursor.isNull(_cursorIndexOfGoogRenderDelayMs)) {
          _tmpGoogRenderDelayMs = null;
        } else {
          _tmpGoogRenderDelayMs = _cursor.getInt(_cursorIndexOfGoogRenderDelayMs);
        }
        _item.setGoogRenderDelayMs(_tmpGoogRenderDelayMs);
        final Integer _tmpGoogTargetDelayMs;
        if (_cursor.isNull(_cursorIndexOfGoogTargetDelayMs)) {
          _tmpGoogTargetDelayMs = null;
        } else {
          _tmpGoogTargetDelayMs = _cursor.getInt(_cursorIndexOfGoogTargetDelayMs);
        }
        _item.setGoogTargetDelayMs(_tmpGoogTargetDelayMs);
        final Double _tmpGoogDecodeMs;
        if (_cursor.isNull(_cursorIndexOfGoogDecodeMs)) {
          _tmpGoogDecodeMs = null;
        } else {
          _tmpGoogDecodeMs = _cursor.getDouble(_cursorIndexOfGoogDecodeMs);
        }
        _item.setGoogDecodeMs(_tmpGoogDecodeMs);
        final Integer _tmpAverageCacheTime;
        if (_cursor.isNull(_cursorIndexOfAverageCacheTime)) {
          _tmpAverageCacheTime = null;
        } else {
          _tmpAverageCacheTime = _cursor.getInt(_cursorIndexOfAverageCacheTime);
        }
        _item.setAverageCacheTime(_tmpAverageCacheTime);
        final Integer _tmpFrameVariance;
        if (_cursor.isNull(_cursorIndexOfFrameVariance)) {
          _tmpFrameVariance = null;
        } else {
          _tmpFrameVariance = _cursor.getInt(_cursorIndexOfFrameVariance);
        }
        _item.setFrameVariance(_tmpFrameVariance);
        final int _tmpCustomerId;
        // customerId, like serverId, is read straight into an int with no null handling.
        _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
        _item.setCustomerId(_tmpCustomerId);
        final String _tmpUserPaaSId;
        if (_cursor.isNull(_cursorIndexOfUserPaaSId)) {
          _tmpUserPaaSId = null;
        } else {
          _tmpUserPaaSId = _cursor.getString(_cursorIndexOfUserPaaSId);
        }
        _item.setUserPaaSId(_tmpUserPaaSId);
        final int _tmpCpuPercent;
        // cpu_percent and temperature are the final two columns and are read as plain ints,
        // matching their unconditional binds.
        _tmpCpuPercent = _cursor.getInt(_cursorIndexOfCpuPercent);
        _item.setCpu_percent(_tmpCpuPercent);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        // Each rebuilt entity is appended in cursor order; an empty table leaves the list empty
        // and returns it rather than null.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen on every exit,
      // including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns how many rows the table holds, through an aggregate query rather than loading the rows
  // themselves.
  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM rtcState";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns a single row even for an empty table, so the 0 fallback is reached only
      // if the cursor comes back with no rows.
      if(_cursor.moveToFirst()) {
        // The count sits in column 0 of that one row and is read as an int.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released here as in getAll, so a repeated count
      // call does not leave cursors open.
      _cursor.close();
      _statement.release();
    }
  }
}
