/*
 * Room entity in SpeedTurnDatabase whose fields record a creation time, an expiration time, a
 * state number, and expected versus actual counts. SpeedStateDao.getAll reads back only the first
 * row.
 */
package com.veltetro.movingrtc.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用于在 SpeedTurnDatabase 的内部表中帮助判断是否更新 turn 列表和 turn 详细测速数据
 * */
@Entity
class SpeedState {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var dataCreationTime: Long? = null

    var expirationTime: Long = -1

    var speedState: Int = 0

    var expectCount: Int = -1

    var actualCount: Int = 0


    override fun toString(): String {
        return "SpeedState(id=$id, dataCreationTime=$dataCreationTime, expirationTime=$expirationTime, speedState=$speedState, expectCount=$expectCount, actualCount=$actualCount)"
    }
}
