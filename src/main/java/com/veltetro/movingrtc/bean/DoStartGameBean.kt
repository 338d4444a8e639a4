/*
 * Parses the start-game reply into capabilities, a data status, one turn entry and a list of turn
 * servers. DoStartGameBean.parse hands the same root object to each nested parser, and each one
 * then reads its own key: "data", "turn" or "turnServers". Every parser swallows exceptions, so a
 * missing or malformed section yields a partly filled or default object rather than an error. Only
 * a null root gives null.
 */
package com.veltetro.movingrtc.bean

import org.json.JSONObject

class DoStartGameBean : BaseBean() {
    var capabilities: String? = null
    var data: Data? = null
    var turn: Turn? = null
    var turnServersList: List<TurnServers>? = null

    class Data : BaseBean() {
        var ok: Int = 0

        override fun toString(): String {
            return "Data(ok=$ok)"
        }

        companion object {
            /**
             * Expects the root object, not the "data" value. If "data" is absent, reading it
             * throws, the exception is swallowed, and a Data with ok 0 is returned.
             */
            fun parse(jsonObject: JSONObject?): Data? {
                if (jsonObject == null) return null
                var data: Data? = null
                try {
                    val obj = jsonObject.optJSONObject("data")
                    data = Data()
                    data.ok = obj.optInt("ok")
                } catch (e: Exception) {
                }
                return data
            }
        }
    }


    class Turn : BaseBean() {
        var url: String? = null
        var user: String? = null
        var password: String? = null
        var agentUrl: String? = null

        override fun toString(): String {
            return "Turn(url=$url, user=$user, password=$password, agentUrl=$agentUrl)"
        }

        companion object {
            /**
             * Like Data.parse, this takes the root object. The Turn is created before its fields
             * are read, so a missing "turn" yields a Turn with all fields null. Keys missing
             * inside a present "turn" read as empty strings.
             */
            fun parse(jsonObject: JSONObject?): Turn? {
                if (jsonObject == null) return null
                var turn: Turn? = null
                try {
                    val turnJSONObj = jsonObject.optJSONObject("turn")
                    turn = Turn()
                    turn.url = turnJSONObj.optString("url")
                    turn.user = turnJSONObj.optString("user")
                    turn.password = turnJSONObj.optString("password")
                    turn.agentUrl = turnJSONObj.optString("agentUrl")
                } catch (e: Exception) {
                }

                return turn
            }
        }
    }

    class TurnServers : BaseBean() {
        var url: String? = null
        var user: String? = null
        var password: String? = null
        var agentUrl: String? = null

        override fun toString(): String {
            return "TurnServers(url=$url, user=$user, password=$password, agentUrl=$agentUrl)"
        }

        companion object {
            /**
             * A missing "turnServers" array gives an empty list. If element 2 of 3 is not an
             * object, the loop ends there and the list holds only the first entry.
             */
            fun parseList(jsonObject: JSONObject?): List<TurnServers>? {
                if (jsonObject == null) return null
                val list = ArrayList<TurnServers>()
                try {
                    val array = jsonObject.optJSONArray("turnServers")
                    val length = array.length()
                    for (i in 0 until length) {
                        val arrayObj = array.optJSONObject(i)
                        val item = TurnServers()
                        item.url = arrayObj.optString("url")
                        item.user = arrayObj.optString("user")
                        item.password = arrayObj.optString("password")
                        item.agentUrl = arrayObj.optString("agentUrl")
                        list.add(item)
                    }
                } catch (e: Exception) {
                }
                return list
            }
        }
    }

    override fun toString(): String {
        return "DoStartGameBean(capabilities=$capabilities, data=$data, turn=$turn, turnServersList=$turnServersList)"
    }

    companion object {
        fun parse(jsonObject: JSONObject?): DoStartGameBean? {
            if (jsonObject == null) return null
            var bean: DoStartGameBean? = null
            try {
                bean = DoStartGameBean()
                // optString gives an empty string when "capabilities" is absent.
                bean.capabilities = jsonObject.optString("capabilities")
                bean.data = Data.parse(jsonObject)
                bean.turn = Turn.parse(jsonObject)
                bean.turnServersList = TurnServers.parseList(jsonObject)
            } catch (e: Exception) {
            }

            return bean
        }
    }
}
