/*
 * Keeps six synchronized pools of response objects, consumers, scrips and scrip maps, so message
 * handling can reuse instances instead of allocating new ones. Each obtain method polls its queue
 * and builds a fresh object only when that queue is empty, and each recycle method offers an
 * instance back. The pools have no size limit: the 7 passed to ArrayDeque is only its starting
 * capacity. Every method locks this object's monitor, so calls from several threads run one at a
 * time.
 */
package com.veltetro.movingrtc.socket.websocket.config

import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.interfaces.socket.Response
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.MessageScrip
import com.veltetro.movingrtc.socket.websocket.response.ByteBufferResponse
import com.veltetro.movingrtc.socket.websocket.response.TextResponse

import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.Queue

/**
 * 数据工厂，提供所有的数据实体对象
*/
object ResponseFactory {
    private val errorResponses: Queue<ErrorResponse> = ArrayDeque(7)
    private val textResponses: Queue<TextResponse> = ArrayDeque(7)
    private val byteBufferResponses: Queue<ByteBufferResponse> = ArrayDeque(7)

    private val consumers: Queue<MessageConsumer> = ArrayDeque(7)
    private val maps: Queue<MutableMap<String, MessageScrip>> = ArrayDeque(7)
    private val scrips: Queue<MessageScrip> = ArrayDeque(7)

    @JvmStatic
    @Synchronized
    fun recycleByteBufferResponse(response: ByteBufferResponse) {
        byteBufferResponses.offer(response)
    }

    @JvmStatic
    @Synchronized
    fun recycleScrip(response: MessageScrip) {
        scrips.offer(response)
    }

    @JvmStatic
    @Synchronized
    fun recycleConsumer(response: MessageConsumer) {
        consumers.offer(response)
    }

    /**
     * The check uses identity (===) rather than equals, so two different maps with equal contents
     * can both be pooled; none() scans the whole queue on every call.
     */
    @JvmStatic
    @Synchronized
    fun recycleMap(response: MutableMap<String, MessageScrip>) {
        // The strategies hand back the one live map after every message: it is queued once.
        if (maps.none { it === response }) maps.offer(response)
    }

    @JvmStatic
    @Synchronized
    fun recycleTextResponse(response: TextResponse) {
        textResponses.offer(response)
    }

    /**
     * Drops only the pooled references; objects already handed out stay usable and can still be
     * recycled into the emptied pools.
     */
    @Synchronized
    fun clearAll() {
        errorResponses.clear()
        textResponses.clear()
        byteBufferResponses.clear()
        consumers.clear()
        maps.clear()
        scrips.clear()
    }

    @Synchronized
    fun obtainByteBufferResponse(): Response<*> {
        // The return type is Response<*>, so callers must cast to ByteBufferResponse to reach
        // getBuffer.
        return byteBufferResponses.poll() ?: ByteBufferResponse()
    }

    @Synchronized
    fun obtainErrorResponse(): ErrorResponse {
        return errorResponses.poll() ?: ErrorResponse()
    }

    @Synchronized
    fun obtainScrip(): MessageScrip {
        return scrips.poll() ?: MessageScrip()
    }

    @Synchronized
    fun obtainConsumer(): MessageConsumer {
        // Only consumers are cleared when reused; the other pools hand back objects still holding
        // their previous contents.
        return consumers.poll()?.apply { clear() } ?: MessageConsumer()
    }

    @Synchronized
    fun obtainMap(): MutableMap<String, MessageScrip> {
        return maps.poll() ?: LinkedHashMap()
    }


    @Synchronized
    fun recycleErrorResponse(response: ErrorResponse){
        errorResponses.offer(response)
    }
}
