/*
 * Measures, for each data center in a list, how long a relay-only WebRTC connection takes to come
 * up and how long small text pings take to round-trip through it. Two peer connections live in the
 * same process: the originating one makes the offer and the responding one answers, with
 * descriptions and ICE candidates passed directly between them, so the only network path is the
 * data center's relay server. Once connected, "AtoB" messages go out on a data channel, the other
 * side replies "BtoA", and each reply's elapsed time is stored until ten samples are in.
 * computeResult then fills in the current data center's results, notifies the Observer, disposes
 * both peers and signals speedTestChannel, which lets the sequential loop in speedTestOne move on
 * to the next data center.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.veltetro.movingrtc.bean.GetDatacenterListBean
import com.veltetro.movingrtc.utils.LogUtil
import java.nio.ByteBuffer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Implements CoroutineScope by delegating to a MainScope, so launch calls on this object run on
 * the main dispatcher and are cancelled by close(). timeoutMilliseconds caps the wait per data
 * center, 5000 ms by default.
 */
class RTCMeasurement(context: Context, private var timeoutMilliseconds: Long = 5000) : CoroutineScope {

    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    private val tag = RTCMeasurement::class.java.name
    /**
     * Rendezvous channel: computeResult or the timeout path calls trySend(0) to release
     * speedTestOne waiting on it. If no receiver is suspended at that moment, trySend fails and
     * the value is not kept.
     */
    private val speedTestChannel: Channel<Int> = Channel()
    private var mOM: PeerConnection? = null //mOriginatingPeer
    private var mRDP: PeerConnection? = null //mRespondingPeer
    /**
     * Both channel fields may be replaced by the received channel objects in onDataChannel.
     */
    private var mODC: DataChannel? = null //mOriginatingDataChannel
    private var mRDC: DataChannel? = null //mRespondingDataChannel

    /**
     * Conflated; recreated in every setupConnections and closed by disposeConnections.
     * processMessage sends to it and then waits on it to decide whether to resend a ping.
     */
    private var mMessageChannel: Channel<Int>? = null
    private var startTime: Long = 0
    private var connectedTime: Long = 0
    /**
     * Start of the ping in flight; reset on every ICE state change and before each follow-up ping,
     * then subtracted from the reply's arrival time in processMessage.
     */
    private var operatingPeerPingTime: Long = 0 //pingTime

    /**
     * Null until the first setupConnections, which gives it a fresh empty list for each data
     * center.
     */
    private var latencyList: MutableList<Long>? = null //latencies

    private val gson = Gson()
    private val ioScope = CoroutineScope(Dispatchers.IO)

    protected val latencyOptions: LatencyOption = LatencyOption()
    protected val speedTestOptions: SpeedTestOption = SpeedTestOption()
    /**
     * latencyCounter drives the ping loop: its count grows per reply and is compared with
     * maxCount.
     */
    protected val latencyCounter: LatencyOption = LatencyOption()

    var currentDataCenter: GetDatacenterListBean? = GetDatacenterListBean() //currentTurn

    private var mObserver: Observer? = null //listener
    /**
     * Milliseconds processMessage waits on mMessageChannel before resending "AtoB".
     */
    private val pingTimeout: Long = 300
    /**
     * mLock guards disposeConnections; mutex serializes processMessage across the IO coroutines
     * that deliver messages.
     */
    private val mLock = Any()
    private val mutex = Mutex()

    /**
     * Upper bound in bytes (1 MiB) on one received message; larger or empty buffers are dropped.
     */
    private val maxMessageSize = 1048576
    /**
     * Set by disposeConnections and cleared by setupConnections, so each set of connections is
     * disposed at most once.
     */
    @Volatile
    private var closed: Boolean = false

    private val peerConnectionFactory: PeerConnectionFactory
    private val rootEglBase: EglBase

    /**
     * PeerConnectionFactory.initialize must run before the builder creates the factory; the
     * factory serves every data center and is disposed in close().
     */
    init {
        rootEglBase = EglBase.create()
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        val options = PeerConnectionFactory.Options()
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(options)
            .createPeerConnectionFactory()
    }

    private fun createPeerConnection(
        customPeerConnection: PeerConnection?,
        dataCenter: GetDatacenterListBean
    ): PeerConnection? {
        // One ICE server is built from the data center's url, user and password; the RELAY
        // transport type restricts candidates to relayed ones, so traffic between the two local
        // peers must pass through that server.
        val iceServerList: MutableList<PeerConnection.IceServer> = mutableListOf()
        val iceServer =
            PeerConnection.IceServer.builder(dataCenter.url)
                .setUsername(dataCenter.user)
                .setPassword(dataCenter.password)
                .createIceServer()
        iceServerList += iceServer

        val rtcConfig = PeerConnection.RTCConfiguration(iceServerList)
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL

        // customPeerConnection is null for the originating peer and mOM for the responding peer;
        // the observer uses it to tell which side it serves.
        return peerConnectionFactory.createPeerConnection(rtcConfig, object : PeerConnection.Observer {
            // triggered when the remote side discovers a data channel created by the other peer
            override fun onDataChannel(channelInfo: DataChannel) {
                // The label identifies which peer created the channel; the received object
                // replaces the stored field and gets its own listeners.
                if (channelInfo.label() == "dataChannel1") {
                    mODC = channelInfo
                    setupDataChannelListeners(mODC!!)
                } else if (channelInfo.label() == "dataChannel2") {
                    mRDC = channelInfo
                    setupDataChannelListeners(mRDC!!)
                }
            }

            override fun onIceCandidate(iceCandidate: IceCandidate) {
                // Candidates go straight to the opposite peer: those from the originating peer go
                // to mRDP, those from the responding peer go to mOM.
                if (customPeerConnection == null) {
                    mRDP?.addIceCandidate(iceCandidate)
                } else {
                    mOM?.addIceCandidate(iceCandidate)
                }
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                // Every state change resets the ping start time. On CONNECTED an "AtoB" is sent if
                // mODC is already open, and connectedTime is stamped only from the responding
                // peer, whose customPeerConnection equals mOM.
                ioScope.launch(Dispatchers.IO) {
                    operatingPeerPingTime = System.currentTimeMillis()
                    if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                        sendMessage(mODC, "AtoB")
                        if (customPeerConnection == mOM) {
                            connectedTime = System.currentTimeMillis()
                        }
                    }
                }
            }

            override fun onRemoveStream(mediaStream: MediaStream) {}
            override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
                when (signalingState) {
                    PeerConnection.SignalingState.STABLE -> {}
                    else -> {
                    }
                }
            }

            override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {}
            override fun onIceConnectionReceivingChange(b: Boolean) {}
            override fun onIceCandidatesRemoved(iceCandidates: Array<IceCandidate>) {}
            override fun onAddStream(mediaStream: MediaStream) {}

            override fun onRenegotiationNeeded() {}
        })
    }

    /**
     * A state change of mODC, such as becoming open, triggers an "AtoB" ping, which sendMessage
     * drops unless the channel is OPEN. Incoming messages are handed to handleReceivedData on the
     * IO pool.
     */
    private fun setupDataChannelListeners(dataChannel: DataChannel) {
        dataChannel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(amount: Long) {}

            override fun onStateChange() {
                if (dataChannel == mODC) {
                    sendMessage(dataChannel, "AtoB")
                }
            }

            override fun onMessage(buffer: DataChannel.Buffer) {
                ioScope.launch(Dispatchers.IO) {
                    handleReceivedData(buffer)
                }
            }
        })
    }

    /**
     * Copies the payload into a byte array and queues it for processMessage; each failure is
     * logged and that message dropped.
     */
    private fun handleReceivedData(buffer: DataChannel.Buffer?) {
        if (buffer != null) {
            val data = buffer.data
            if (data != null) {
                val resultByteArray: ByteArray = try {
                    val bufferSlice: ByteBuffer
                    try {
                        // slice() has its own position and limit, so reading it leaves the
                        // original buffer's position untouched.
                        bufferSlice = data.slice()
                        bufferSlice.rewind()
                    } catch (e: Exception) {
                        Log.e(tag, "Failed to slice ByteBuffer", e)
                        return
                    }

                    val remaining = bufferSlice.remaining()
                    // Example: a 4-byte "AtoB" passes, while 0 bytes or more than 1048576 bytes
                    // are rejected.
                    if (remaining <= 0 || remaining > maxMessageSize) {
                        Log.w(tag, "Invalid or oversized message buffer: $remaining bytes")
                        return
                    }

                    val byteArray = ByteArray(remaining)
                    try {
                        bufferSlice.get(byteArray, 0, byteArray.size)
                    } catch (e: Exception) {
                        Log.e(tag, "Failed to read buffer into byte array", e)
                        return
                    }
                    byteArray
                } catch (e: Exception) {
                    Log.e(tag, "Unhandled buffer conversion error", e)
                    return
                }

                // Processing runs in a new coroutine; the return after it skips the null-buffer
                // log below.
                ioScope.launch {
                    try {
                        // the mutex makes messages get processed one at a time
                        mutex.withLock {
                            // String(ByteArray) decodes as UTF-8, matching toByteArray in
                            // sendMessage.
                            processMessage(String(resultByteArray))
                        }
                    } catch (e: Exception) {
                        Log.e(tag, "Coroutine processing failed", e)
                    }
                }
                return
            }
        }
        Log.e(tag, "Received null buffer or data")
    }


    /**
     * Example: ten latencies totalling 123 ms give speedTestCost 123 and latency 12, since the
     * division truncates. A null or empty list reports zeros instead.
     */
    private fun computeResult() {
        try {
            if (latencyList.isNullOrEmpty()) {
                //latencyList is empty, manual notify speedTest finished
                currentDataCenter?.latency = 0
                currentDataCenter?.speedTestCost = 0
                currentDataCenter?.connectionCost = this.connectionCost.toInt()
                latencyCounter.count = 0 //reset latencyCounter

                //measurement computation complete
                mObserver?.onMeasured(currentDataCenter!!)

                // Peers are disposed before the signal, so they are gone when speedTestOne resumes
                // with the next data center.
                disposeConnections()
                speedTestChannel.trySend(0)
            } else {
                val totalTime: Long = latencyList!!.sum()
                val averageTime = totalTime / latencyList!!.size
                currentDataCenter?.speedTestCost = totalTime
                currentDataCenter?.latency = averageTime.toInt()
                currentDataCenter?.connectionCost = this.connectionCost.toInt()

                //release latencyList
                latencyList!!.clear()
                latencyCounter.count = 0 //reset latencyCounter

                //measurement computation complete
                mObserver?.onMeasured(currentDataCenter!!)

                disposeConnections()
                speedTestChannel.trySend(0)
            }
        } catch (e: Exception) {
            disposeConnections()
            speedTestChannel.trySend(0)
        }
    }

    /**
     * Returns early when already closed. Scopes are cancelled first so no coroutine starts new
     * work, then the peers are disposed before the factory that made them, and the EGL context is
     * released last.
     */
    fun close() {
        if (!mainScope.isActive) return
        mainScope.cancel()
        ioScope.cancel()
        disposeConnections()
        removeObserver()
        speedTestChannel.close()
        mMessageChannel?.close()
        peerConnectionFactory.dispose()
        rootEglBase.release()
    }

    private fun processMessage(message: String) {
        // A request: answer it with "BtoA" on mRDC.
        if (message == "AtoB") {
            sendMessage(mRDC, "BtoA")
            //receive signal of mRDP's sending response done
            mMessageChannel?.trySend(0)

            // The value sent just before stays in the conflated channel, so this receive normally
            // completes at once; only if nothing arrives within pingTimeout is the ping resent.
            ioScope.launch(Dispatchers.IO) {
                withTimeout(pingTimeout) {
                    try {
                        // Receive signal of mRDP's response sent within pingTimeout
                        mMessageChannel?.receiveCatching()
                    } catch (timeout: TimeoutCancellationException) {
                        sendMessage(mODC, "AtoB")
                    }
                }
            }
        } else {
            // Any other message counts as a reply; e.g. a ping started at t=1000 and answered at
            // t=1014 adds 14 ms.
            val latency = System.currentTimeMillis() - operatingPeerPingTime
            latencyList?.add(latency) //add latency to list
            latencyCounter.count++ //add current used times

            if (latencyCounter.count < latencyCounter.maxCount) {
                operatingPeerPingTime = System.currentTimeMillis()
                sendMessage(mODC, "AtoB")
            } else {
                //Ping enough times, start computation
                computeResult()
            }
        }
    }

    fun setObserver(observer: Observer) {
        mObserver = observer
    }

    /**
     * Sends only on an existing channel in the OPEN state; otherwise the message is dropped
     * without notice. The buffer goes out as text, since binary is false.
     */
    private fun sendMessage(dataChannel: DataChannel?, message: String) {
        dataChannel?.let {
            if (it.state() == DataChannel.State.OPEN) {
                val dataString = message
                val buffer = ByteBuffer.wrap(dataString.toByteArray())
                it.send(DataChannel.Buffer(buffer, false))
            }
        }
    }

    /**
     * Returns once the test coroutine is launched; results arrive through the Observer.
     */
    fun startSpeedTests(dataCenterList: List<GetDatacenterListBean>) {
        try {
            println("Loading speed test data centers")
            speedTestMany(dataCenterList, SpeedTestOption())
        } catch (e: Exception) {
            System.err.println("Speed test failed")
            e.printStackTrace()
        }
    }

    private fun speedTestMany(dataCenterList: List<GetDatacenterListBean>, options: SpeedTestOption) {
        // launch does not wait, so the message below prints while the tests are still pending on
        // the main dispatcher.
        this.launch {
            speedTestOne(dataCenterList, options)
        }
        println("Finished speed testing all data centers")
    }


    /**
     * Tests data centers one after another; a failure in one is logged and the loop continues with
     * the next.
     */
    private suspend fun speedTestOne(dataCenterList: List<GetDatacenterListBean>, options: SpeedTestOption) {
        for (turn in dataCenterList) {
            try {
                this.currentDataCenter = turn
                //measurement start mOM & mRDP connect
                setupConnections(turn)

                // If no completion signal arrives within timeoutMilliseconds, the data center is
                // reported with speedTestCost -1 and its connections are disposed.
                withTimeout(timeoutMilliseconds) {
                    try {
                        //waiting for receive signal
                        speedTestChannel.receiveCatching()
                    } catch (timeoutException: TimeoutCancellationException) {
                        LogUtil.e(tag, "Speed test for data center ${turn.name} timed out")
                        turn.speedTestCost = -1
                        mObserver?.onMeasured(turn)

                        disposeConnections()
                        this@RTCMeasurement.speedTestChannel.trySend(0)
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(tag, "Speed test for data center ${turn.name} failed")
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets per-data-center state, builds both peers and their channels, then starts the offer.
     * mOM must exist before mRDP, which receives it as customPeerConnection for candidate routing.
     */
    @Synchronized
    private fun setupConnections(turn: GetDatacenterListBean) {
        latencyCounter.count = 0
        latencyList = mutableListOf()

        // Re-arms disposeConnections for the new peers.
        closed = false

        mOM = createPeerConnection(null, turn)
        mRDP = createPeerConnection(mOM!!, turn)
        startTime = System.currentTimeMillis()

        // A fresh channel is needed because disposeConnections closed the previous one.
        mMessageChannel = Channel(Channel.CONFLATED)
        // Channels are created before the offer so they are part of it; with negotiated false, the
        // other peer learns of them through onDataChannel.
        mODC = createDataChannel(mOM, "dataChannel1")
        mODC!!.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(amount: Long) {}

            // called when a message arrives on this channel
            override fun onMessage(buffer: DataChannel.Buffer) {
                ioScope.launch(Dispatchers.IO) { handleReceivedData(buffer) }
            }

            override fun onStateChange() {}
        })

        mRDC = createDataChannel(mRDP, "dataChannel2")
        mRDC!!.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(amount: Long) {}
            override fun onMessage(buffer: DataChannel.Buffer) {
                ioScope.launch(Dispatchers.IO) {
                    handleReceivedData(buffer)
                }
            }

            override fun onStateChange() {}
        })
        createOffer()
    }

    fun removeObserver() {
        mObserver = null
    }

    /**
     * The closed flag under mLock makes later calls from computeResult, the timeout path or
     * close() do nothing until the next setup. Exceptions from dispose are swallowed.
     */
    private fun disposeConnections() {
        synchronized(mLock) {
            try {
                if (closed) {
                    return
                }
                mOM?.dispose()
                mRDP?.dispose()
                mODC?.dispose()
                mRDC?.dispose()
                mODC = null
                mRDC = null
                mMessageChannel?.close()
                closed = true
                mRDP = null
                mOM = null
            } catch (e: Exception) {
                // do nothing
            }
        }
    }

    /**
     * The -1 values match the library's Init defaults, leaving an ordered channel whose id the
     * stack picks; peerConnection must not be null.
     */
    private fun createDataChannel(peerConnection: PeerConnection?, dataChannelId: String): DataChannel {
        val init = DataChannel.Init()
        init.ordered = true
        init.maxRetransmitTimeMs = -1
        init.maxRetransmits = -1
        init.negotiated = false
        init.id = -1
        return peerConnection!!.createDataChannel(dataChannelId, init)
    }

    /**
     * Milliseconds from setupConnections to the responding peer's CONNECTED state. If CONNECTED
     * was never reached for this data center, connectedTime still holds an earlier value (0 at
     * first), so the result can be negative.
     */
    private val connectionCost: Long
        get() = connectedTime - startTime

    /**
     * Signaling happens in memory: the offer becomes mOM's local and mRDP's remote description,
     * and mRDP's answer becomes its local and mOM's remote description, with no server exchange.
     */
    private fun createOffer() {
        mOM!!.createOffer(object : CustomSdpObserver(mOM) {
            override fun onCreateSuccess(sessionDescription: SessionDescription) {
                mOM!!.setLocalDescription(CustomSdpObserver(mOM), sessionDescription)
                mRDP!!.setRemoteDescription(CustomSdpObserver(mRDP), sessionDescription)

                mRDP!!.createAnswer(object : CustomSdpObserver(mRDP) {
                    override fun onCreateSuccess(sdp: SessionDescription) {
                        mRDP!!.setLocalDescription(CustomSdpObserver(mRDP), sdp)
                        mOM!!.setRemoteDescription(CustomSdpObserver(mOM), sdp)
                    }
                }, MediaConstraints())
            }
        }, MediaConstraints())
    }

    /**
     * No-op SdpObserver: create and set failures are ignored, so a failed negotiation shows up
     * only as the timeout in speedTestOne. Open so the anonymous subclasses in createOffer can
     * override onCreateSuccess.
     */
    open inner class CustomSdpObserver(protected val connection: PeerConnection?) : SdpObserver {
        override fun onCreateSuccess(sessionDescription: SessionDescription) {}
        override fun onSetSuccess() {}

        override fun onCreateFailure(s: String) {}
        override fun onSetFailure(s: String) {}
    }

    class SpeedTestOption { }

    /**
     * maxCount is the number of ping replies collected per data center.
     */
    class LatencyOption {
        var count: Int = 0
        val maxCount = 10
        val pollIntervalMilliseconds: Long = 5
    }

    /**
     * Receives each data center's filled-in results, or speedTestCost -1 after a timeout.
     */
    interface Observer {
        fun onMeasured(dataCenter: GetDatacenterListBean)
    }
}
