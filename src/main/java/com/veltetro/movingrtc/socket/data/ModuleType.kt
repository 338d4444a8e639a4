package com.veltetro.movingrtc.socket.data

/*
* RTC内部使用的枚举类
* 整理收到的消息 对应模块功能类
*
* */
enum class ModuleType {
    /**
     * Used as MessageScrip.belongTo and MessageConsumer.moduleType to route each message.
     */
    CONNECTION_CLASS, //RTC链接相关
    CLAIM_CLASS, //排队占位相关
    GLAMORGAN_CLASS, //回复offer
    NODE_REPORTING; //上报节点相关
}
