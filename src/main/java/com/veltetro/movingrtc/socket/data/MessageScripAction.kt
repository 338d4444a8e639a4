/*
 * Registers message descriptions in a shared map. A lazily created singleton exposes
 * registerMessage, and the companion holds an id counter plus one lock used by both nextId and
 * registerMessage. On first use, registerMessage takes its map from ResponseFactory. Each call
 * obtains a MessageScrip from ResponseFactory, fills it in and stores it under a key derived from
 * the id or the name.
 */
package com.veltetro.movingrtc.socket.data

import com.veltetro.movingrtc.socket.websocket.config.ResponseFactory
import com.veltetro.movingrtc.socket.websocket.config.WssMessageFunctionName
import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.utils.Singleton

class MessageScripAction {
    companion object {
        private val singleton: Singleton<MessageScripAction> =
            object : Singleton<MessageScripAction>() {
                override fun createInstance(): MessageScripAction {
                    return MessageScripAction()
                }
            }

        val instance: MessageScripAction
            get() = singleton.getInstance()!!
        val className = MessageScripAction::class.java.name


        /**
         * Starts at 100, so the first read of nextId returns 101.
         */
        var lastId: Int = 100

        /**
         * The same lock guards nextId and registerMessage, so id allocation and registration on
         * different threads never run at the same time.
         */
        val lock: Any = Any()
        /**
         * Every read increments the counter, so two reads always return two different ids.
         */
        val nextId: Int
            get() {
                synchronized(lock) {
                    lastId += 1
                    return lastId
                }
            }
    }

    /**
     * Assigned on the first registerMessage call; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageMap: MutableMap<String, MessageScrip>

    /**
     *  @param messageId 当为0时，key和actualMessage均为messageName(+subAttriName)
     *  @param messageId 当为非0时，key为messageId，
     *  当subAttriName为glStart或glReplyOffer时，actualMessage=messageName + subAttriName，否则actualMessage=messageName
     *  @param belongTo (Required) ModuleType 枚举值 指明是哪个模块的消息
     *
     * */
    fun registerMessage(
        messageId: Int,
        messageName: String,
        subAttriName: String,
        belongTo: ModuleType
    ) {
        synchronized(lock) {
            // The map comes from ResponseFactory once; later registrations add to it, so requests
            // still waiting for their reply stay in it.
            if (!this::messageMap.isInitialized) messageMap = ResponseFactory.obtainMap()!!
            var keyID: String
            var actualMessage: String
            // Worked example with id 0: name "a" and sub-attribute "b" give key and actualMessage
            // "ab"; with an empty sub-attribute, both are "a".
            if (messageId == 0) {
                if (subAttriName.isEmpty()) {
                    actualMessage = messageName
                    keyID = actualMessage
                } else {
                    actualMessage = (messageName + subAttriName)
                    keyID = actualMessage
                }
            } else {
                // Worked example with id 7: the key is "7". actualMessage is name plus
                // sub-attribute only for glStart or glReplyOffer; any other sub-attribute is kept
                // only in subAttriName.
                keyID = messageId.toString()
                actualMessage = if (subAttriName == WssMessageFunctionName.glStart) {
                    messageName + subAttriName
                } else if (subAttriName == WssMessageFunctionName.glReplyOffer) {
                    messageName + subAttriName
                } else {
                    messageName
                }
            }
            val scrip = ResponseFactory.obtainScrip()!!
            scrip.messageId = messageId
            scrip.messageName = messageName
            scrip.subAttriName = subAttriName
            scrip.actualMessage = actualMessage
            scrip.belongTo = belongTo
            // Registering the same key again replaces the earlier entry.
            messageMap[keyID] = scrip
            LogUtil.e(className, "messageScrip $scrip")
        }
    }


}
