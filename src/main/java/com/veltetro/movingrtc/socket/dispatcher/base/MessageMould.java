/*
 * Holds a shared error text: "Unable to establish a reliable data connection with the server."
 */
package com.veltetro.movingrtc.socket.dispatcher.base;

public class MessageMould {
    public static String errorMessage = "无法与服务器建立可靠的数据连接";
}
