/*
 * Holds one parsed socket message: status code, sequence number, function name, payload, error
 * fields, segments, relay flag, message id and owning module. clear puts every field back to its
 * default so an instance can be reused. clone and copy both produce a separate instance carrying
 * the same values, each with its own segments list.
 */
package com.veltetro.movingrtc.socket.data

import com.veltetro.movingrtc.bean.BaseBean
import com.veltetro.movingrtc.utils.LogUtil

class MessageConsumer:BaseBean(),Cloneable {
  var statusCode = 0
  var messageSource: String? = null
  var sequenceNumber = 0
  var functionName: String? = null
  var data: String? =null
  var error: String? = null
  var errorInfo: String? = null
  var isError : Boolean? = null
  var segments: List<String> ? = null
  var isRelay: Boolean? = null
  /**
   * Defaults to -1 rather than 0, and clear restores -1 as well.
   */
  var messageId = -1
  var moduleType : ModuleType? = null
  /**
   * 功能：初始化当前类的成员变量
   */
  fun clear(){
    statusCode = 0
    sequenceNumber = 0
    functionName = null
    data = null
    error = null
    errorInfo = null
    isError = null
    segments = null
    isRelay = null
    messageSource = null
    moduleType = null
    messageId = -1
  }
  /**
   * 功能：标记synchronized，保证当前类的成员变量在并发使用情况下clone数据的一致性
   * 入参：none
   * 出参：拷贝后的对象本身，类型为Any；失败时返回新的空对象
   */
  @Synchronized
  public override fun clone(): Any {
    // The method is @Synchronized, so it holds this instance's monitor while reading the fields
    // and does not interleave with another synchronized call on the same object.
    return try {
      val messageConsumer = super.clone() as MessageConsumer
      messageConsumer.statusCode = this.statusCode
      messageConsumer.sequenceNumber = this.sequenceNumber
      messageConsumer.functionName = this.functionName
      messageConsumer.data = this.data
      messageConsumer.error = this.error
      messageConsumer.errorInfo = this.errorInfo
      messageConsumer.isError = this.isError
      // toList gives the copy its own list instance rather than sharing the source's list; a null
      // list stays null.
      messageConsumer.segments = this?.segments?.toList()
      messageConsumer.isRelay = this.isRelay
      messageConsumer.messageSource = this.messageSource
      messageConsumer.messageId = this.messageId
      messageConsumer.moduleType = this.moduleType
      LogUtil.e("messageConsumer"," 深拷贝 ${this.messageSource}")
      messageConsumer
    }catch (e : Exception){
      LogUtil.e("messageConsumer"," 深拷贝挂了 ${e}")
      // On any exception the caller gets a fresh instance with default values, never null, so a
      // failed clone looks like an empty message apart from the log line.
      MessageConsumer()
    }
  }

  /**
   * Builds the copy through the constructor instead of super.clone, without locking or logging,
   * and sets the same fields as clone, including a new segments list.
   */
  fun copy(): MessageConsumer {
    val messageConsumer = MessageConsumer()
    messageConsumer.statusCode = this.statusCode
    messageConsumer.sequenceNumber = this.sequenceNumber
    messageConsumer.functionName = this.functionName
    messageConsumer.data = this.data
    messageConsumer.error = this.error
    messageConsumer.errorInfo = this.errorInfo
    messageConsumer.isError = this.isError
    messageConsumer.segments = this?.segments?.toList()
    messageConsumer.isRelay = this.isRelay
    messageConsumer.messageSource = this.messageSource
    messageConsumer.messageId = this.messageId
    messageConsumer.moduleType = this.moduleType
    return messageConsumer
  }

  override fun toString(): String {
    return "MessageConsumer(statusCode=${statusCode}, " +
            "messageSource=${messageSource}, " +
            "sequenceNumber=${sequenceNumber}, " +
            "functionName=${functionName}, " +
            "data=${data}, " +
            "error=${error}, " +
            "errorInfo=${errorInfo}, " +
            "isError=${isError}, " +
            "segments=${segments}, " +
            "isRelay=${isRelay}, " +
            "messageId=${messageId}, " +
            "moduleType=${moduleType})"
  }

}
