package com.xj.psplay.common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.xj.psplay.lib.Target

/**
 * A console this device is registered with, and the keys the console handed out for it.
 * serverMac is written "aa:bb:cc:dd:ee:ff"; without colons, upper-cased, it is the host id.
 */
@Entity(tableName = "registered_host", indices = [Index(value = ["server_mac"], unique = true)])
data class RegisteredHost(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val target: Target,
    @ColumnInfo(name = "server_mac") val serverMac: String,
    @ColumnInfo(name = "server_nickname") val serverNickname: String?,
    @ColumnInfo(name = "rp_regist_key") val rpRegistKey: ByteArray,
    @ColumnInfo(name = "rp_key") val rpKey: ByteArray
) {
    override fun equals(other: Any?) = other is RegisteredHost && other.id == id &&
        other.serverMac == serverMac && other.rpRegistKey.contentEquals(rpRegistKey) &&
        other.rpKey.contentEquals(rpKey)

    override fun hashCode() = serverMac.hashCode()
}
