package com.veltetro.movingrtc.socket.data

/**
 * The server's function names and the module each belongs to; used to route a message that no
 * pending request (MessageScrip) claims.
 */
enum class MessageBean(val messageName: String, val moduleAffiliation: ModuleType) {
    AUTH("a", ModuleType.CONNECTION_CLASS),
    TRY_START_GAME("tsg", ModuleType.CLAIM_CLASS),
    EXIT_QUEUE("eq", ModuleType.CLAIM_CLASS),
    CLAIM_START_GAME("csg", ModuleType.CLAIM_CLASS),
    QUEUE_UPDATE("qu", ModuleType.CLAIM_CLASS),
    DATACENTER_LIST("dcl", ModuleType.CLAIM_CLASS),
    DO_START_GAME("dsg", ModuleType.GLAMORGAN_CLASS),
    STOP_GAME("stg", ModuleType.GLAMORGAN_CLASS),
    RENEW_GAME("rg", ModuleType.GLAMORGAN_CLASS),
    FORCE_STOP("fs", ModuleType.GLAMORGAN_CLASS),
    RELAY("relay", ModuleType.GLAMORGAN_CLASS);

    companion object {
        /** Exact name first; a relay key carries its device id after "relay". */
        fun findBean(name: String?): MessageBean? = name?.let { n ->
            entries.firstOrNull { it.messageName == n } ?: RELAY.takeIf { n.startsWith(it.messageName) }
        }
    }
}
