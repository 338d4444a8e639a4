/*
 * Builds MessagePack request frames as byte arrays, one method per request kind, ready to send
 * over the socket. Each method starts a new buffer packer, takes a command id and calls
 * addCommonParams. That helper writes a three-entry map of "n", "s" and the key "p", and records
 * the id with MessageScripAction. The method then writes the value of "p" itself. Plain requests
 * put a parameter map there. Relay requests put the three-entry map from addRelayParams, whose
 * last value is a single string of URL-encoded parts joined by "/". The frame decodes only if the
 * calls come in this order: addCommonParams, then addRelayParams if needed, then exactly one
 * value.
 */
package com.veltetro.movingrtc.socket.data.msgpacke.encode

import android.text.TextUtils
import android.util.Base64

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.bean.VirtualScreenDefinition
import com.veltetro.movingrtc.socket.data.MessageScripAction
import com.veltetro.movingrtc.socket.data.ModuleType
import com.veltetro.movingrtc.socket.data.msgpacke.MovingGameDefaultConfig
import com.veltetro.movingrtc.socket.websocket.config.WssMessageFunctionName
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.Singleton

import java.net.URLEncoder

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import org.msgpack.core.MessageBufferPacker
import org.msgpack.core.MessagePack
import org.webrtc.IceCandidate

/**
 * Holds no request state between calls; every method builds its frame in a packer local to that
 * call.
 */
class MessagePackeEncodeServicesUtils {

    private val TAG: String = MessagePackeEncodeServicesUtils::class.java.name
    //定义单例
    companion object {
        /**
         * Holder passed to Singleton; createInstance is the only place the encoder is constructed.
         */
        private val messagePackeServicesUtilsSingleton =
            object : Singleton<MessagePackeEncodeServicesUtils>() {
            override fun createInstance(): MessagePackeEncodeServicesUtils {
                return MessagePackeEncodeServicesUtils()
            }
        }
        //单例
        fun getInstance(): MessagePackeEncodeServicesUtils? {
            // The return type is nullable because Singleton.getInstance is, so callers must deal
            // with null.
            return messagePackeServicesUtilsSingleton.getInstance()
        }
    }

    //尝试开始游戏
    fun sendGameTry2StartMessage(hasty : Boolean): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams("tsg", commandId, packer, "", ModuleType.CLAIM_CLASS)
        //游戏参数对象
        packer.packMapHeader(6)
        packer.packString("branding")
        packer.packString(MovingGameDefaultConfig.getUserId())
        packer.packString("gameName")
        packer.packString(MovingGameDefaultConfig.getRoomId())
        packer.packString("spec")
        packer.packString("standard")
        packer.packString("sn")
        packer.packString(MovingGameDefaultConfig.getAppMode())
        packer.packString("migrate")
        packer.packBoolean(false)
        packer.packString("queueOptions")
        // queueOptions is a nested one-entry map, so hasty sits one level below the other game
        // parameters.
        packer.packMapHeader(1)
        packer.packString("hasty")
        packer.packBoolean(hasty)
        packer.close()

        LogUtil.logError(TAG, "branding ${MovingGameDefaultConfig.getUserId()}")
        LogUtil.logError(TAG, "gameName ${MovingGameDefaultConfig.getRoomId()}")
        return packer.toByteArray()
    }

    //尝试开始游戏（传测速结果）
    fun sendGameTry2StartMessage(speedData: List<GetDatacenterListBean>, hasty : Boolean): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "tsg",
            commandId,
            packer,
            "",
            ModuleType.CLAIM_CLASS
        )
        //游戏参数对象
        packer.packMapHeader(7)
        packer.packString("branding")
        packer.packString(MovingGameDefaultConfig.getUserId())
        packer.packString("gameName")
        packer.packString(MovingGameDefaultConfig.getRoomId())
        packer.packString("spec")
        packer.packString("standard")
        packer.packString("sn")
        packer.packString(MovingGameDefaultConfig.getAppMode())
        packer.packString("migrate")
        packer.packBoolean(false)
        packer.packString("queueOptions")
        packer.packMapHeader(1)
        packer.packString("hasty")
        packer.packBoolean(hasty)
        packer.packString("speedTest")

        // The array length comes from the list size, so an empty list still writes a valid empty
        // array.
        packer.packArrayHeader(speedData.size)
        for (bean in speedData) {
            // Each speed-test entry is its own five-field map, in the order id, latency, loss,
            // connectionCost, speedTestCost.
            packer.packMapHeader(5)
            packer.packString("id")
            // datacenterId is non-null asserted and parsed as a decimal int. A null value throws
            // NullPointerException and a non-numeric one throws NumberFormatException. Either way
            // the exception escapes after addCommonParams has already registered the command id.
            packer.packInt(Integer.parseInt(bean.datacenterId!!))
            packer.packString("latency")
            packer.packInt(bean.latency)
            packer.packString("loss")
            // loss is narrowed to a 32-bit float. speedTestCost is truncated with toInt before
            // packing.
            packer.packFloat(bean.loss.toFloat())
            packer.packString("connectionCost")
            packer.packInt(bean.connectionCost)
            packer.packString("speedTestCost")
            packer.packInt(bean.speedTestCost.toInt())
        }
        packer.close()
        return packer.toByteArray()
    }

    //添加配置参数（头部参数）
    private fun addCommonParams(
        FunctionName: String, commandId: Int, packer: MessageBufferPacker, endFunctionName: String
        , moduleType: ModuleType
    ) {
        // Opens the outer three-key frame map but writes only two full pairs. The caller must
        // write exactly one value right after this returns, and that value becomes "p".
        packer.packMapHeader(3)
        //本次请求的类型标识
        packer.packString("n")
        //类型
        packer.packString(FunctionName)
        //本次指令所持有的指令ID
        packer.packString("s")
        packer.packInt(commandId)
        //"p" 的值由调用方随后写入
        packer.packString("p")
        // Passes the id, the function name, the end function name and the module type to
        // registerMessage. Plain requests pass an empty end name. Relay requests pass relayPrefix
        // as the name and the specific gl command as the end name. Registration happens before any
        // payload is written.
        MessageScripAction.instance.registerMessage(commandId,FunctionName,endFunctionName,moduleType)
    }

    //中续头部参数，最后一个 key 的值由调用方随后写入
    private fun addRelayParams(packer: MessageBufferPacker) {
        // Keys and values come from MovingGameDefaultConfig in the order from, to, data. The data
        // key is left without a value, so the caller's next packed value completes this map.
        packer.packMapHeader(3)
        packer.packString(MovingGameDefaultConfig.getFromKey())
        packer.packString(MovingGameDefaultConfig.getClientRole())
        packer.packString(MovingGameDefaultConfig.getToKey())
        packer.packString(MovingGameDefaultConfig.getServerRole())
        packer.packString(MovingGameDefaultConfig.getDataKey())
    }


    /**
     * Adds entries to the map it is given and returns that same map. A null list leaves the map
     * untouched, while an empty list still adds vdr=0. Example: one screen of 1920x1080 at 60
     * placed at 0,0 with scale s gives vs:0=1920x1080@60, vsp:0=0,0 and vss:0=s.
     */
    private fun formatVirtualScreens(
        virtualScreens: List<VirtualScreenDefinition>?,
        params: MutableMap<String, String>
    ): Map<String, String> {
        val queryParams = params
        if (virtualScreens == null) return queryParams
        queryParams["vdr"] = "0"
        for (i in virtualScreens.indices) {
            val screen = virtualScreens[i]
            queryParams["vs:$i"] =
                "${screen.width}x${screen.height}@${screen.refreshRate}"  // Define providing virtual screen
            queryParams["vsp:$i"] = "${screen.left},${screen.top}"  // Virtual screen position
            queryParams["vss:$i"] = "${screen.dpiScale}"  // Virtual screen scaling
        }

        return queryParams
    }


    /**
     * Maps null or "" to "" and returns any other string unchanged, so nullable values can be
     * packed as plain strings.
     */
    private fun getS(s: String?): String = if (TextUtils.isEmpty(s)) "" else s!!

    /**
     * Clamps each side to 256..4096, then rounds down to a multiple of 4. The result is never null
     * despite the nullable type. Examples: 5000x1081 becomes 4096x1080, and 100x1918 becomes
     * 256x1916.
     */
    fun adjustDimensions(width: Int, height: Int): Pair<Int, Int>? {
        // 确保宽度和高度不小于 256
        val adjustedWidth = maxOf(width, 256)
        val adjustedHeight = maxOf(height, 256)

        // 确保宽度和高度不大于 4096
        val limitedWidth = minOf(adjustedWidth, 4096)
        val limitedHeight = minOf(adjustedHeight, 4096)

        // 计算宽度和高度的最接近的4的倍数
        val multipleWidth = (limitedWidth / 4) * 4  // 向下取整到最接近的4的倍数
        val multipleHeight = (limitedHeight / 4) * 4  // 向下取整到最接近的4的倍数

        // 返回调整后的宽度和高度
        return Pair(multipleWidth, multipleHeight)
    }




    //验证
    fun sendAuthMessage(token: String?): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()

        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        // Authentication is the only request here registered under CONNECTION_CLASS.
        addCommonParams(
            "a", commandId, packer, ""
            , moduleType = ModuleType.CONNECTION_CLASS
        )

        //游戏参数对象
        packer.packMapHeader(1)
        packer.packString("token")
        // The nullable token is packed directly, with no getS fallback.
        packer.packString(token)
        packer.close()

        return packer.toByteArray()
    }

    //发送 eq 指令
    fun sendEQMessage(): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "eq", commandId, packer, ""
            , moduleType = ModuleType.CLAIM_CLASS
        )
        //游戏参数对象
        packer.packMapHeader(0)

        packer.close()

        return packer.toByteArray()
    }


    //开始游戏
    fun sendGameStartMessage(serverId: Long, startToken: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "dsg", commandId, packer, ""
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        // Source of gameArgs. Insertion order is kept, so entries are packed in the order they
        // were added; today only "channel" is added.
        val mLinkedHashMap: MutableMap<String?, String?> = linkedMapOf()
        mLinkedHashMap["channel"] = MovingGameDefaultConfig.getDefaultText()

        //游戏参数对象
        packer.packMapHeader(8)
        packer.packString("branding")
        packer.packString(MovingGameDefaultConfig.getUserId())
        packer.packString("serverId")
        packer.packLong(serverId)
        packer.packString("grade")
        packer.packInt(3)
        packer.packString("model")
        // A null or empty model name is sent as "".
        packer.packString(getS(TYMoving.modelName))
        packer.packString("sn")
        packer.packString(MovingGameDefaultConfig.getAppMode())
        packer.packString("gameName")
        packer.packString(getS(MovingGameDefaultConfig.getRoomId()))
        packer.packString("startToken")
        packer.packString(getS(startToken))
        packer.packString("gameArgs")
        // The header is taken from the map size, so it always matches the pairs written by the
        // loop below.
        packer.packMapHeader(mLinkedHashMap.size)
        val it: MutableIterator<*> = mLinkedHashMap.keys.iterator()
        while (it.hasNext()) {
            val key = it.next() as String
            packer.packString(key)
            val value = mLinkedHashMap[key]
            // Non-empty values pass through getS unchanged. A null value reaches packString as
            // null.
            packer.packString(value?.let { getS(it) })
        }
        packer.close()

        return packer.toByteArray()
    }

    //关闭游戏
    fun sendGameStopMessage(serverId: Long): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "stg", commandId, packer, ""
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )
        //游戏参数对象
        packer.packMapHeader(1)
        packer.packString("serverId")
        // serverId is packed as a long, the same as in the start and renew requests.
        packer.packLong(serverId)
        packer.close()
        LogUtil.logError(TAG, "serverId : $serverId")

        return packer.toByteArray()
    }


    //发送获取数据中心列表
    fun sendGetDatacenterListMessage(): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "dcl", commandId, packer, ""
            , moduleType = ModuleType.CLAIM_CLASS
        )

        //游戏参数对象
        packer.packMapHeader(2)
        // Data-center list request with two fixed keys. Its reply is presumably what feeds the
        // speed-test overload of sendGameTry2StartMessage.
        packer.packString("gameName")
        packer.packString(MovingGameDefaultConfig.getRoomId())
        packer.packString("spec")
        packer.packString("standard")
        packer.close()
        return packer.toByteArray()
    }

    //发送中续协商的candidate
    fun sendRelayAndGlCandidate(candidate: IceCandidate): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        // Relay frames use relayPrefix as "n" and carry the specific gl command as the registered
        // end name.
        addCommonParams(
            WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlCandidate()
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        addRelayParams(packer)


        // Builds a JSON object from the ICE candidate's sdp, sdpMid and sdpMLineIndex. Because the
        // map is a HashMap, key order in the JSON is not fixed.
        val candidateMap = HashMap<String, JsonElement>()
        candidateMap["candidate"] = JsonPrimitive(candidate.sdp)
        candidateMap["sdpMid"] = JsonPrimitive(candidate.sdpMid)
        candidateMap["sdpMLineIndex"] = JsonPrimitive(candidate.sdpMLineIndex)
        val candidateJSON = Json.encodeToString(candidateMap).toByteArray()



        //base64
        val ByteArray = Base64.encodeToString(candidateJSON, Base64.URL_SAFE)
        // The relay payload has three parts: command name, platform, and the Base64 of the JSON.
        val inString = listOf(
            WssMessageFunctionName.getGlCandidate(),
            WssMessageFunctionName.getPlatform(),
            ByteArray
        )

        // Each part is URL-encoded on its own, so a "/" inside a part becomes %2F and only the
        // joining slashes stay literal. URL-safe Base64 already avoids "+" and "/". The "="
        // padding, and the newlines it inserts when NO_WRAP is not given, are percent-encoded
        // here.
        val OUTString = inString.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")
        packer.packString(OUTString)
        // Logs the final encoded string at info level before it is packed.
        LogUtil.logInfo(TAG," glCandidate 发送前输出 OUTString: $OUTString ")

        packer.close()
        return packer.toByteArray()
    }


    //发送中续协商的 sdp
    fun sendRelayAndGlNegotiate(type: String, sdp: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlNegotiate()
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        addRelayParams(packer)


        // Same as the candidate payload, but the JSON holds the session description's type and
        // sdp.
        val candidateMap = HashMap<String, JsonElement>()
        candidateMap["type"] = JsonPrimitive(type)
        candidateMap["sdp"] = JsonPrimitive(sdp)
        val candidateJSON = Json.encodeToString(candidateMap).toByteArray()

        //base64
        val ByteArray = Base64.encodeToString(candidateJSON, Base64.URL_SAFE)
        val inString = listOf(
            WssMessageFunctionName.getGlNegotiate(),
            WssMessageFunctionName.getPlatform(),
            ByteArray
        )

        val OUTString = inString.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")
        packer.packString(OUTString)

        packer.close()
        return packer.toByteArray()
    }



    //发送中续回复
    fun sendRelayAndGlReply(type: String, sdp: String, gdp: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlReplyOffer()
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        addRelayParams(packer)


        val candidateMap = HashMap<String, JsonElement>()
        candidateMap["type"] = JsonPrimitive(type)
        candidateMap["sdp"] = JsonPrimitive(sdp)
        val candidateJSON = Json.encodeToString(candidateMap).toByteArray()

        //base64
        val ByteArray = Base64.encodeToString(candidateJSON, Base64.URL_SAFE)
        // The reply payload adds gdp as a fourth part. It is URL-encoded like the others but is
        // not Base64-wrapped.
        val inString = listOf(
            WssMessageFunctionName.getGlReplyOffer(),
            WssMessageFunctionName.getPlatform(),
            ByteArray,
            gdp
        )

        val OUTString = inString.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")

        packer.packString(OUTString)

        packer.close()
        return packer.toByteArray()
    }


    //桌面开启
    fun sendRelayAndGlStartDesktop(ts: String, tu: String, tp: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlStart()
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        addRelayParams(packer)


        // 构建参数 Map
        val params = mapOf(
            "ts" to ts,
            "tu" to tu,
            "tp" to tp
        )

        val movingGameDefaultConfig = MovingGameDefaultConfig

        // Picks 60 when the configured frame rate parses to more than 30, otherwise 30. Examples:
        // "45" gives 60, "30" gives 30, and an unparseable value counts as 0 and gives 30.
        var frameRate=30
        //具有与此基础类型的表示形式完全一致的字符串的Int值，或者如果字符串不具有翻译成Int值的适当格式，则为null。
        if ((movingGameDefaultConfig.getFrameRate().toIntOrNull() ?: 0) > 30){
            frameRate = 60
        }

        // Falls back to 1920x1080 when a configured size does not parse, then snaps it with
        // adjustDimensions. Example: "1366" by "769" becomes 1364x768.
        val virtualScreenDefinition = VirtualScreenDefinition().apply {
            height = movingGameDefaultConfig.getVideoHeight().toIntOrNull() ?: 1080
            width = movingGameDefaultConfig.getVideoWidth().toIntOrNull() ?: 1920
            val pair = adjustDimensions(width, height)
            // adjustDimensions always returns a pair, so these non-null assertions cannot fail.
            width = pair?.first!!
            height = pair?.second!!
            refreshRate = frameRate
        }
        // Query string
        val queryString = formatVirtualScreens(listOf(virtualScreenDefinition), params as MutableMap<String, String>)
            .plus(
                movingGameDefaultConfig.buildMediaParams(
                    movingGameDefaultConfig.getFrameRate(),
                    movingGameDefaultConfig.getDefaultStartBitrate(),
                    movingGameDefaultConfig.getServerPort(),
                    movingGameDefaultConfig.getVideoCodec()
                )
            )
            .entries.joinToString(separator = "&") { it.key + "=" + it.value }
        // queryString joins ts, tu, tp, the vdr/vs/vsp/vss entries and the media params into
        // key=value pairs separated by "&". When a key appears twice, plus keeps the media-param
        // value. Nothing is escaped at this step.
        LogUtil.logError("queryString"," Desktop   "+queryString)
        // The whole query string is the third part. It is URL-encoded as one unit, so its "&" and
        // "=" become %26 and %3D.
        val inStringList = listOf(
            WssMessageFunctionName.getGlStart(),
            WssMessageFunctionName.getPlatform(),
            queryString
        )

        // 使用 map 和 joinToString 拼接成最终的字符串
        val outString = inStringList.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")


        packer.packString(outString)
        packer.close()
        return packer.toByteArray()
    }



    //游戏 开启
    fun sendRelayAndGlStartGame(ts: String, tu: String, tp: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlStart()
            , moduleType = ModuleType.GLAMORGAN_CLASS
        )

        addRelayParams(packer)


        // 构建参数 Map
        val params = mapOf(
            "ts" to ts,
            "tu" to tu,
            "tp" to tp
        )


        // Builds the same start payload as the desktop variant, but the query carries only ts, tu,
        // tp and the media params, with no virtual-screen entries.
        val movingGameDefaultConfig = MovingGameDefaultConfig

        // Query string
        val queryString = params
            .plus(
                movingGameDefaultConfig.buildMediaParams(
                    movingGameDefaultConfig.getFrameRate(),
                    movingGameDefaultConfig.getDefaultStartBitrate(),
                    movingGameDefaultConfig.getServerPort(),
                    movingGameDefaultConfig.getVideoCodec()
                )
            )
            .entries.joinToString(separator = "&") { it.key + "=" + it.value }

        LogUtil.logError("queryString"," Game  = "+queryString)
        // Joined and encoded the same way as the desktop start, with the query string as one
        // encoded part.
        val inStringList = listOf(
            WssMessageFunctionName.getGlStart(),
            WssMessageFunctionName.getPlatform(),
            queryString
        )

        // 使用 map 和 joinToString 拼接成最终的字符串
        val outString = inStringList.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")


        packer.packString(outString)
        packer.close()
        return packer.toByteArray()
    }





    fun sendRelayAndGlStop(): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(WssMessageFunctionName.relayPrefix, commandId, packer, WssMessageFunctionName.getGlStop()
            , moduleType = ModuleType.GLAMORGAN_CLASS)

        addRelayParams(packer)

        // The empty third part makes the encoded string end in "/", giving "<stop>/<platform>/".
        val inStringList = listOf(
            WssMessageFunctionName.getGlStop(),
            WssMessageFunctionName.getPlatform(),
            ""
        )

        // 使用 map 和 joinToString 拼接成最终的字符串
        val outString = inStringList.map { URLEncoder.encode(it, "UTF-8") }.joinToString("/")

        packer.packString(outString)

        packer.close()
        return packer.toByteArray()
    }


    fun sendRelayAndPing(): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(WssMessageFunctionName.relayPrefix, commandId, packer, "", moduleType = ModuleType.GLAMORGAN_CLASS)

        addRelayParams(packer)
        // The ping payload is written as it is, with no URL encoding or "/" joining, unlike the
        // other relay messages.
        packer.packString(MovingGameDefaultConfig.getPingMessage())

        packer.close()
        return packer.toByteArray()
    }


    //续签
    fun sendRenewGameMessage(serverId: Long, renewToken: String): ByteArray {
        val packer: MessageBufferPacker = MessagePack.newDefaultBufferPacker()
        //本地记录的指令ID
        val commandId = MessageScripAction.nextId
        addCommonParams(
            "rg", commandId, packer, "",
            moduleType = ModuleType.GLAMORGAN_CLASS
        )

        //游戏参数对象
        packer.packMapHeader(2)
        // Two pairs follow, renewToken and serverId. The token is packed without a getS fallback.
        packer.packString("renewToken")
        packer.packString(renewToken)
        packer.packString("serverId")
        packer.packLong(serverId)
        packer.close()
        LogUtil.logError(TAG, "serverId : $serverId")

        return packer.toByteArray()
    }
}
