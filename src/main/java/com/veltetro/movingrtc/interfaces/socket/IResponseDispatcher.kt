/*
 * Interface that declares no members.
 */
package com.veltetro.movingrtc.interfaces.socket

interface IResponseDispatcher {

}
