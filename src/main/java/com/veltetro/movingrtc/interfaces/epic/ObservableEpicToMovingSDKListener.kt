/*
 * Module callbacks, each tagged with a ModuleType: an event with its result, a move to a new
 * MovingNode, or an event with its error; event, result and error are untyped and nullable.
 */
package com.veltetro.movingrtc.interfaces.epic

import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.socket.data.ModuleType

interface ObservableEpicToMovingSDKListener {

    fun onModuleEvent(type: ModuleType, servicesEvent: Any?, result: Any?)
    fun onNodeChanged(type: ModuleType, node: MovingNode)
    fun onModuleError(type: ModuleType, servicesEvent: Any?, error: Any?)
}
