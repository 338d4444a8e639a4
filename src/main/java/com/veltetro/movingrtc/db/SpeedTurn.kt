/*
 * Room entity for one server entry in SpeedTurnDatabase, holding its credentials, datacenter
 * labels and measured results. Each insert with id 0 gets a new generated key.
 */
package com.veltetro.movingrtc.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * url stun url or turn url
 * username turn username
 * password turn password
 * datacenterId 机房id
 * provider 机房所属 provider
 * datacenterDisplayName 机房名称
 */
@Entity
class SpeedTurn {

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var keyId: Int? = null

    var url: String? = null

    var agentUrl: String? = null

    var username: String? = null

    var password: String? = null

    var datacenterId: String? = null

    var provider: String? = null

    var datacenterDisplayName: String? = null

    /**
     * Defaults to -1, unlike latency, loss and connectionCost, which default to 0.
     */
    var speedTestCost: Long = -1

    var latency: Int = 0

    var loss: Int = 0

    var connectionCost: Int = 0


    override fun toString(): String {
        return "SpeedTurn(id=$id, keyId=$keyId, url=$url, agentUrl=$agentUrl, username=$username, password=$password, datacenterId=$datacenterId, provider=$provider, datacenterDisplayName=$datacenterDisplayName, speedTestCost=$speedTestCost, latency=$latency, loss=$loss, connectionCost=$connectionCost)"
    }

}
