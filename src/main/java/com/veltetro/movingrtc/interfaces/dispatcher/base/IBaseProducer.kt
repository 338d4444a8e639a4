/*
 * Generic interface that declares no members.
 */
package com.veltetro.movingrtc.interfaces.dispatcher.base

interface IBaseProducer<T> {

}
