/*
 * Routes named streams over a pair of byte channels through a yamux Session, handing each incoming
 * stream to the observer registered under the target name it carries. dial opens a stream and
 * writes a header naming the target. On the receiving side, a loop started in init takes each
 * stream from streamChannel and runs onStream in its own child coroutine, so one slow observer
 * does not hold up the others. onStream then acks and hands off the stream, or rejects it if no
 * observer matches.
 */
package com.veltetro.movingrtc.epic.glamorgan.action

import com.veltetro.movingrtc.utils.LogUtil
import com.veltetro.movingrtc.yamux.Session
import com.veltetro.movingrtc.yamux.Stream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.launch
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.io.readUShort
import kotlinx.io.writeUShort
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Charsets

/**
 * @brief SundererPaaS provides a isolation layer between different services.
 *
 * Services can communicate with each other like IP Address and Port,
 * everyone has exclusive access to their own service.
 * No other service can hijack another service's connection.
 */
class SundererPaaS(
	private val underlyingSendChan: Channel<ByteArray>,
	private val underlyingRecvChan: Channel<ByteArray>,
	private val coroutineScope: CoroutineScope,
	private val ioDispatcher: CoroutineDispatcher,
) {
	val className = SundererPaaS::class.java.name!!
	/**
	 * The Session delivers accepted streams here, and with capacity one a second delivery suspends
	 * until the loop takes the first.
	 */
	private val streamChannel = Channel<Stream>(capacity = 1)
	private val observers = ConcurrentHashMap<String, StreamObserver>()

	private val session = run {
		LogUtil.logDebug(className, "init sunderer")
		Session(
			underlyingSendChan,
			underlyingRecvChan,
			true,
			streamChannel,
			coroutineScope,
			ioDispatcher
		)
	}

	init {
		coroutineScope.launch(ioDispatcher + CoroutineName("sundererStream")) {
			try {
				while (true) {
					val stream = streamChannel.receive()
					launch {
						try {
							onStream(stream)
						} catch (e: CancellationException) {
							throw e
						} catch (e: Exception) {
							LogUtil.logDebug(className, "stream handling failed: $e")
						}
					}
				}
			} catch (e: ClosedReceiveChannelException) {
				LogUtil.logDebug(className, "e $e")
				return@launch
			}
		}
	}

	interface StreamObserver {
		suspend fun handle(stream: Stream)
	}

	suspend fun dial(target: String): Stream {
		LogUtil.logDebug(className, "dialing $target")
		val stream = session.newStream()
		stream.rename(target)

		// | 2a42 (2byte) | 22 (1byte) | ec (1byte) | length u16be (2byte) | target
		val targetBytes = target.toByteArray(Charsets.UTF_8)
		val buffer = Buffer()
		buffer.writeByte(0x2a)
		buffer.writeByte(0x42)
		buffer.writeByte(0x22)
		buffer.writeByte(0xec.toByte())
		// For the target "echo" this writes 00 04 (big-endian) and then those four bytes.
		buffer.writeUShort(targetBytes.size.toUShort())
		buffer.write(targetBytes)
		stream.write(buffer.readByteArray())
		return stream
	}

	private suspend fun onStream(stream: Stream) {
		// Six bytes hold four header bytes that are discarded and the target length.
		val buffer = stream.readBuffer(6)
		buffer.readByte() // skip
		buffer.readByte()
		buffer.readByte()
		buffer.readByte()
		val targetLen = buffer.readUShort().toInt()
		val targetBytes = stream.readByteArray(targetLen)
		val target = targetBytes.decodeToString()
		stream.rename(target)
		val observer = this.observers.get(target) ?: run {
			LogUtil.logDebug(className, "no observer for target $target registered, rejecting stream")
			stream.reject()
			return
		}
		stream.sendAck()
		observer.handle(stream)
	}

	fun registerObserver(target: String, observer: StreamObserver) {
		// putIfAbsent makes check and insert atomic, so a duplicate target throws instead of
		// replacing.
		if (this.observers.putIfAbsent(target, observer) != null) {
			throw Exception("observer for target $target is already registered")
		}
	}

	fun stop() {
		// disconnect suspends, so stop returns before the session is torn down.
		coroutineScope.launch {
			session.disconnect()
		}
	}
}
