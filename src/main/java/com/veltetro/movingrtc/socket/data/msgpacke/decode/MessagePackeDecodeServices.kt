/*
 * Turns one MessagePack-encoded map into a pooled MessageConsumer and hands the result to a
 * callback. Decoding reads the map's values one at a time: a string value read with no key pending
 * becomes the key, and the next value is stored under it. Once the map is read, a non-empty "e"
 * entry produces an ErrorResponse for onDecodeSuccess. Otherwise the consumer may be rewritten or
 * filtered by relay and "agentStatus" checks before it goes to onDecodeError. The consumer always
 * goes back to ResponseFactory in the finally block, early returns included.
 */
package com.veltetro.movingrtc.socket.data.msgpacke.decode

import android.text.TextUtils

import com.veltetro.movingrtc.bean.RelayResponse
import com.veltetro.movingrtc.interfaces.decode.IResponseResult
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.utils.JsonUtils
import com.veltetro.movingrtc.utils.LogUtil

import java.net.URLDecoder
import java.nio.ByteBuffer

import org.msgpack.core.MessagePack
import org.msgpack.core.MessageUnpacker
import org.msgpack.value.ValueType

class MessagePackeDecodeServices(private val responseCallback: IResponseResult<Any>?) {

    private var unpacker: MessageUnpacker? = null

    private val tag = MessagePackeDecodeServices::class.java.name

    /**
     * Synchronized because the unpacker is held in a field that is replaced on each call.
     */
    @Synchronized
    fun decode(dataBuffer: ByteBuffer?) {
        var keyName: String? = null
        unpacker = MessagePack.newDefaultUnpacker(dataBuffer)
        val messageConsumer: MessageConsumer = ResponseFactory.obtainConsumer()
        try {

            var unPackString = "解析到的数据===>："
            // A map header gives the number of key/value pairs, so doubling it gives the number of
            // values to read; a map of 3 pairs means 6 unpackValue calls.
            val len = unpacker?.unpackMapHeader()?.times(2)

            (0 until len!!).forEach { _ ->
                val messageValue = unpacker?.unpackValue()

                // A non-string value read while no key is pending falls through both branches and
                // is dropped.
                if (TextUtils.isEmpty(keyName) && ValueType.STRING == messageValue?.valueType) {
                    keyName = messageValue?.asRawValue()?.asString()
                    unPackString += messageValue
                } else if (!TextUtils.isEmpty(keyName)) {
                    unPackString += ":${messageValue};\t"

                    // Both "n" and "rn" write functionName, so if a map has both, the one read
                    // later wins.
                    if ("n".equals(keyName, true) && ValueType.STRING == messageValue?.valueType) {
                        messageConsumer.functionName = messageValue.toString()
                    }

                    if ("rn".equals(keyName, true) && ValueType.STRING == messageValue?.valueType) {
                        messageConsumer.functionName = messageValue.toString()
                    }

                    // Any value type is accepted here and stored as its string form.
                    if ("r".equals(keyName, true) || "p".equals(keyName, true)) {
                        messageConsumer.data = messageValue.toString()
                    }

                    if ("e".equals(keyName, true) && ValueType.STRING == messageValue?.valueType) {
                        messageConsumer.errorInfo = messageValue!!.asRawValue().asString()
                    }

                    if ("er".equals(keyName, true) && ValueType.STRING == messageValue?.valueType) {
                        messageConsumer.error = messageValue!!.asRawValue().asString()
                    }

                    if ("s".equals(keyName, true) && ValueType.INTEGER == messageValue?.valueType) {
                        messageConsumer.sequenceNumber = messageValue!!.asIntegerValue().asInt()
                    }

                    if ("c".equals(keyName, true) && ValueType.INTEGER == messageValue?.valueType) {
                        messageConsumer.statusCode = messageValue!!.asIntegerValue().asInt()
                    }

                    // Clearing the key makes the next value read be treated as a key again.
                    keyName = null
                }
            }
            LogUtil.logDebug(tag, "unPackString = " + unPackString)

            // Only a non-empty "e" entry marks a message as an error; an "er" entry or a status
            // code alone does not.
            if (!TextUtils.isEmpty(messageConsumer.errorInfo)) {
                messageConsumer.isError = true
                val errorResponse = ResponseFactory.obtainErrorResponse()
                errorResponse.errorCode = messageConsumer.statusCode
                errorResponse.errorInfo = messageConsumer.errorInfo
                errorResponse.sequenceNumber = messageConsumer.sequenceNumber
                errorResponse.functionName = messageConsumer.functionName
                responseCallback?.onDecodeSuccess(errorResponse)
                // The callback runs before the error object is handed back to ResponseFactory.
                ResponseFactory.recycleErrorResponse(errorResponse)
            } else {
                messageConsumer.isError = false
                messageConsumer.isRelay = false
                val data = messageConsumer.data
                // Example: a relay message whose JSON data is "a%20b/c" splits into "a b" and "c"
                // after URL decoding.
                if (data?.contains("/") == true && messageConsumer.functionName == "relay" && messageConsumer.data?.contains("agentStatus") == false) {
                    val relayResponse = JsonUtils.getInstance()?.getGson()?.fromJson(
                        data, RelayResponse::class.java
                    )
                    relayResponse?.apply {
                        val segments = this.data.split('/').map { URLDecoder.decode(it, "UTF-8") } as ArrayList<String>
                        messageConsumer.segments = segments
                        messageConsumer.isRelay = true
                        if (segments.size > 0) {
                            // A relay whose first segment mentions agentStatus ends here with no
                            // callback, and the finally block still recycles the consumer.
                            if (segments[0].toString().contains("agentStatus")) {
                                // Returning here skips the callback.
                                return
                            } else {
                                // The raw payload is replaced once its decoded parts are in
                                // segments.
                                messageConsumer.data = "check segments"
                            }
                        }
                    }
                }

                // Any remaining payload that mentions agentStatus is dropped without a callback.
                if (messageConsumer.data?.contains("agentStatus") == true) {
                    // 加黑名单过滤
                    return
                } else {
                    responseCallback?.onDecodeError(messageConsumer)
                }
            }
        } catch (e: Exception) {
            // Any decode failure is only logged; no callback is made for that message.
            e.printStackTrace()
            LogUtil.logDebug(tag, "二进制 数据解析异常 ："+e.toString())
        } finally {
            ResponseFactory.recycleConsumer(messageConsumer)
        }
    }
}
