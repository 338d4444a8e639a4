/*
 * Feeds MessagePack-encoded replies to MessagePackeDecodeServices and records, in order, what
 * reaches each callback. A reply with "rn", "s", "c" and "r" arrives through onDecodeError as a
 * MessageConsumer. One with "n", "s", "c" and "e" arrives through onDecodeSuccess as an
 * ErrorResponse. An agentStatus relay reaches neither. A last test checks that MessageParser
 * routes a reply to the module registered under its sequence number.
 */
package com.veltetro.movingrtc.socket

import com.veltetro.movingrtc.bean.ErrorResponse
import com.veltetro.movingrtc.interfaces.decode.IResponseResult
import com.veltetro.movingrtc.socket.action.MessageParser
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.socket.data.msgpacke.decode.MessagePackeDecodeServices
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msgpack.core.MessagePack
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagePackeDecodeServicesTest {
    /**
     * Each callback appends one line, so the asserts check both content and arrival order.
     */
    private val got = mutableListOf<String>()
    private val decoder = MessagePackeDecodeServices(object : IResponseResult<Any> {
        override fun onDecodeSuccess(data: Any?) {
            val e = data as ErrorResponse
            got += "error ${e.functionName} ${e.sequenceNumber} ${e.errorCode} ${e.errorInfo}"
        }
        override fun onDecodeError(error: Any?) {
            val m = error as MessageConsumer
            got += "message ${m.functionName} ${m.sequenceNumber} ${m.statusCode} ${m.data} ${m.isError}"
        }
    })

    /**
     * Packs the pairs as one map in the given order: Int values as integers and anything else as
     * its toString() string, so the JSON under "r" travels as a string.
     */
    private fun reply(vararg pairs: Pair<String, Any>): ByteBuffer {
        val p = MessagePack.newDefaultBufferPacker()
        p.packMapHeader(pairs.size)
        for ((k, v) in pairs) {
            p.packString(k)
            if (v is Int) p.packInt(v) else p.packString(v.toString())
        }
        return ByteBuffer.wrap(p.toByteArray())
    }

    @Test fun serverRepliesAreReadIntoConsumersAndErrors() {
        decoder.decode(reply("rn" to "tsg", "s" to 7, "c" to 200, "r" to "{\"queue\":3}"))
        decoder.decode(reply("n" to "a", "s" to 8, "c" to 401, "e" to "token refused"))
        assertEquals("message tsg 7 200 {\"queue\":3} false", got[0])
        assertEquals("error a 8 401 token refused", got[1])
    }

    @Test fun agentStatusMessagesAreDropped() {
        // A relay whose "p" is "agentStatus/on" must produce no callback at all.
        decoder.decode(reply("n" to "relay", "s" to 0, "p" to "agentStatus/on"))
        assertTrue(got.isEmpty())
    }

    /** A reply goes to the module of its own request, though another request was registered after it. */
    @Test fun aReplyKeepsItsOwnPendingRequest() {
        // MessageScripAction.instance is shared, so these two pending registrations outlive this
        // test. Dispatching sequence 901 must pick CLAIM_CLASS, not the module registered later.
        MessageScripAction.instance.registerMessage(901, "tsg", "", ModuleType.CLAIM_CLASS)
        MessageScripAction.instance.registerMessage(902, "dsg", "", ModuleType.GLAMORGAN_CLASS)
        val reply = MessageConsumer().apply { functionName = "tsg"; sequenceNumber = 901 }
        assertEquals(ModuleType.CLAIM_CLASS, (MessageParser<Any>().dispatch(reply) as MessageConsumer).moduleType)
    }
}
