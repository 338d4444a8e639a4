/*
 * Controller subclass built for one gamepad, passing its byte id to the superclass.
 */
package com.veltetro.movingrtc.Default.xbox.handle

class MovingHandleViewController : tController {

    companion object {}

    constructor(gamepadId: Byte) : super(gamepadId)

}
