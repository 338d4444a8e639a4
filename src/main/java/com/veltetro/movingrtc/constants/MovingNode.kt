/*
 * Names checkpoints in the start-up and life of a session for reporting: connecting,
 * authentication, speed testing, claiming a machine, fetching a start token, starting the game,
 * loading and its progress, renewal and its timeout, manual exit, queueing, being logged in
 * elsewhere and asynchronous speed results. Each constant carries a numeric code, a camelCase key
 * and a Chinese value that describes the step, and holds no logic.
 */
package com.veltetro.movingrtc.constants

/**
 * The twenty-four codes run from 1100 to 1123 with no gaps in declaration order, so code equals
 * 1100 plus ordinal. For example, NODE_CLAIM has ordinal 8 and code 1108. Keys are also unique, so
 * either the code or the key picks out exactly one entry. Inserting a constant anywhere but the
 * end breaks the link between code and ordinal.
 */
enum class MovingNode constructor(val code: Int,val key: String, val value: String) {

    /**
     * 连接paas connect之前
     */
    NODE_PAAS_CONNECT(1100,"beforeConnect","连接paas connect之前"),

    /**
     * 连接paas connect成功之后
     */
    NODE_PAAS_CONNECT_SUCCESS(1101,"afterConnect","连接paas connect成功之后"),

    /**
     * 请求鉴权中
     */
    NODE_AUTH_TOKEN_DATA(1102,"beforeGetAuthToken","请求鉴权中"),

    /**
     * 鉴权成功
     */
    NODE_AUTH_TOKEN_SUCCESS(1103,"afterGetAuthToken","鉴权成功"),

    /**
     * 使用本地缓存的测速结果
     */
    NODE_LOCAL_SPEED_MEASUREMENT_RESULTS(1104,"speedTestResultLocal","使用本地缓存的测速结果"),

    /**
     * 获取到最新的测速结果
     */
    NODE_LATEST_SPEED_MEASUREMENT_RESULTS(1105,"speedTestResultLatest","获取到最新的测速结果"),

    /**
     * 获取到最新测速失败的机房
     */
    NODE_DATA_CENTER_WITH_FAILED_SPEED_MEASUREMENT(1106,"speedTestResultLatestFailed","获取到最新测速失败的机房"),

    /**
     * 测速失败，没有机房测速成功
     */
    NODE_NO_DATA_CENTER_SPEED_MEASUREMENT(1107,"speedTestFailed","测速失败，没有机房测速成功"),

    /**
     * 认领机器之前
     */
    NODE_CLAIM(1108,"beforeClaim","认领机器之前"),

    /**
     * 认领机器成功之后
     */
    NODE_CLAIM_SUCCESS(1109,"afterClaim","认领机器成功之后"),

    /**
     * 获取startToken之前
     */
    NODE_START_TOKEN_DATA(1110,"beforeGetStartToken","获取startToken之前"),

    /**
     * 获取startToken成功之后
     */
    NODE_START_TOKEN_DATA_SUCCESS(1111,"afterGetStartToken","获取startToken成功之后"),

    /**
     * 连接paas doStartGame之前
     */
    NODE_PAAS_DO_START_GAME(1112,"beforeDoStartGame","连接paas doStartGame之前"),

    /**
     * 连接paas doStartGame成功之后
     */
    NODE_PAAS_DO_START_GAME_SUCCESS(1113,"afterDoStartGame","连接paas doStartGame成功之后"),

    /**
     * 游戏loading中
     */
    NODE_LOADING(1114,"gameLoading","游戏loading中"),

    /**
     * 游戏loading进度上报
     */
    NODE_LOADING_REPORTING(1115,"gameLoadingProgress","游戏loading进度上报"),

    /**
     * 游戏启动成功
     */
    NODE_GAME_SUCCESS(1116,"gameStartSuccess","游戏启动成功"),

    /**
     * 请求续时中
     */
    NODE_RENEW_TOKEN_DATA(1117,"beforeGetRenewToken","请求续时中"),

    /**
     * 续时成功
     */
    NODE_RENEW_TOKEN_SUCCESS(1118,"afterGetRenewToken","续时成功"),

    /**
     * 续时超时
     */
    NODE_RENEW_TOKEN_TIME_OUT(1119,"receivedRenewalTokenTimeout","续时超时"),

    /**
     * 用户手动退出游戏
     */
    NODE_GAME_OUT_SUCCESS(1120,"userManualExitGame","用户手动退出游戏"),

    /**
     * 当前需要排队
     */
    NODE_IN_THE_QUEUE(1121,"waitingForClaim","当前需要排队"),

    /**
     * 账号在另一地点登录，您已被迫下线
     */
    NODE_ACCOUNT_LOGGED_IN_ELSEWHERE(1122,"accountLoggedInElsewhere","账号在另一地点登录，您已被迫下线"),

    /**
     * 使用本地异步测速结果
     */
    NODE_SPEED_ASYNCHRONOUS_RESULTS(1123,"speedTestAsynchronousResults","使用本地异步测速结果");
}
