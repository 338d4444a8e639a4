package com.xj.pcvirtualbtn.inputcontrols

import org.json.JSONArray
import org.json.JSONObject

/**
 * A layout of on-screen controls. [gameId] is empty for a profile shared by every game. Element
 * positions are fractions of the overlay's size.
 */
class ControlsProfile(val id: Int, private var name: String, private var gameId: String = "") {

    class Element(val binding: Binding, var x: Float, var y: Float, var size: Float = 0.09f) {
        var pressed = false
    }

    val elements = mutableListOf<Element>()

    /** Bit i set while the gamepad button with offset i from GAMEPAD_BUTTON_A is held. */
    var gamepadState = 0
        private set

    fun getGameId() = gameId

    fun getControlsProfileName() = name

    fun refreshGamepadState() {
        gamepadState = elements.filter { it.pressed && it.binding.isGamepad }
            .fold(0) { acc, e -> acc or (1 shl (e.binding.ordinal - Binding.GAMEPAD_BUTTON_A.ordinal)) }
    }

    fun copy(newId: Int, newName: String, newGameId: String) = ControlsProfile(newId, newName, newGameId).also {
        elements.forEach { e -> it.elements += Element(e.binding, e.x, e.y, e.size) }
    }

    fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("gameId", gameId)
        .put("elements", JSONArray().apply {
            elements.forEach { put(JSONObject().put("binding", it.binding.name).put("x", it.x.toDouble())
                .put("y", it.y.toDouble()).put("size", it.size.toDouble())) }
        })

    companion object {
        fun fromJson(json: JSONObject) = ControlsProfile(json.getInt("id"), json.getString("name"),
            json.optString("gameId")).also { p ->
            val list = json.optJSONArray("elements") ?: JSONArray()
            for (i in 0 until list.length()) {
                val e = list.getJSONObject(i)
                p.elements += Element(Binding.valueOf(e.getString("binding")), e.getDouble("x").toFloat(),
                    e.getDouble("y").toFloat(), e.getDouble("size").toFloat())
            }
        }
    }
}
