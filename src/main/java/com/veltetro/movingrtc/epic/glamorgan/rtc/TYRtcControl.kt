/*
 * Builds and runs one WebRTC peer connection and the pieces around it.
 * createPeerConnectionFactory2 builds the factory once, and createRtcConfiguration and
 * initMediaConstraints prepare settings. createPeerConnection then opens the connection, adds the
 * local tracks asked for earlier through setConnected and setRenderAudioFlag, and starts a
 * once-a-second stats poll. SDP goes through offer and glNegotiate, each step awaited before the
 * next, while onDataChannelReady layers the message stack on the mux channel and hands it to
 * state. PeerObserver forwards connection events to rtcControlListener. closePeerConnection undoes
 * one connection, and destroy3 also releases the factory and audio module.
 */
package com.veltetro.movingrtc.epic.glamorgan.rtc

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.Surface
import com.google.gson.Gson
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.bean.AudioDevicesBean
import com.veltetro.movingrtc.bean.DoStartGameBean
import com.veltetro.movingrtc.bean.ForceStopBean
import com.veltetro.movingrtc.bean.RtcStateBean
import com.veltetro.movingrtc.bean.TYConfig.CameraState
import com.veltetro.movingrtc.epic.EpicPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.DataChannelIOPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.HidySunderer
import com.veltetro.movingrtc.epic.glamorgan.action.HidyUnch
import com.veltetro.movingrtc.epic.glamorgan.action.MonicaPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.SundererPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.Unchannel
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.interfaces.glamorgan.rtc.IRtcControl
import com.veltetro.movingrtc.socket.data.MessageConsumer
import com.veltetro.movingrtc.usb.camera.UsbCapturer
import com.veltetro.movingrtc.utils.LogUtil
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import java.nio.ByteBuffer

/**
 * 持有 PeerConnection：工厂（TYVideoDecoderFactory 解码到给定 Surface）、ICE 配置、offer/answer、候选、
 * 数据通道（mux 上 yamux 会话承载 Hidy/Monica，unch 时另有 unordered/unreliable）、统计、音视频与摄像头开关。
 * 所有回调经 ObserverRtcPeerConnection 交给 GlamorganRtcControl。
 */
class TYRtcControl(
    private val context: Context,
    private var eglBase: EglBase,
    observer: ObserverRtcPeerConnection,
    private val coroutineScope: CoroutineScope,
    private var state: StatePaaS,
    private val epicPaaS: EpicPaaS,
) {
    /** GlamorganRtcControl 实现，接收 TYRtcControl 的回调 */
    interface ObserverRtcPeerConnection {
        fun onRtcUninitialized()
        fun setLocalOffer(it: Any?)
        fun stopRtc()
        fun pause2()
        fun sendCandidate(it: Any?)
        fun setBitrate(it: Int)
        fun setResolution(it: Int)
        fun updateRtcState(data: RtcStateBean)
        fun setRemoteAnswer(remoteAnswer: SessionDescription)
        fun setRemoteOffer(remoteOffer: SessionDescription)
        fun onAddStream(remoteStream: MediaStream?)
        fun onDataChannel(dataChannel: DataChannel?)
        fun onIceCandidate(iceCandidate: IceCandidate?)
        fun onIceConnectionChange(iceState: PeerConnection.IceConnectionState?)
        fun onRemoveStream(remoteStream: MediaStream?)
    }

    val TAG: String = TYRtcControl::class.java.simpleName
    val gson = Gson()

    /**
     * Replaced by setRtcObserverField and cleared by clearObserver; every call goes through ?. so
     * events after clearing are dropped.
     */
    var rtcControlListener: ObserverRtcPeerConnection? = observer
        private set
    /**
     * Null before createPeerConnection and after closePeerConnection, and most methods then do
     * nothing.
     */
    var peerConnection: PeerConnection? = null
        private set
    /**
     * Built once by createPeerConnectionFactory2 and kept until destroy3, which lets a new one be
     * built.
     */
    private var factory: PeerConnectionFactory? = null
    private var audioDeviceModule: JavaAudioDeviceModule? = null
    private var rtcConfiguration: PeerConnection.RTCConfiguration? = null
    private var mediaConstraints: MediaConstraints? = null
    private var videoSurface: Surface? = null
    private var cameraSurface: Surface? = null

    /** 重新协商进行中（RenegotiationTask 置位） */
    @Volatile
    var negotiating = false
    /** 本地描述设置完成的通知（RenegotiationTask 等待） */
    var signalingChannel: Channel<Unit>? = null
        private set
    /**
     * Like signalingChannel, a new CONFLATED channel is made in createPeerConnection and closed in
     * closePeerConnection, so each connection gets its own.
     */
    var sdpChannel: Channel<SessionDescription>? = null
        private set

    /**
     * Set by saveRtcData, cleared by clearObserver, and read on each tick of the stats poll.
     */
    var rtcDataStorage: RtcDataStorageData? = null
        private set
    var bitrateSetting: String = ""
    var stateBean: RtcStateBean? = null
    val rtcState: RtcStateBean? get() = stateBean

    /**
     * Each read goes to the global TYMoving.movingConfig, so these are null until that config is
     * set; userId falls back to an empty string.
     */
    val gameId: String? get() = TYMoving.movingConfig?.gameId
    val serverId: Int? get() = TYMoving.movingConfig?.serverId?.toInt()
    val sessionId: String? get() = TYMoving.movingConfig?.sessionId
    val userId: String get() = TYMoving.movingConfig?.userId ?: ""
    /** 后置摄像头在设备上的序号（统计上报用） */
    var rearCameraId: Int = 0
        private set
    /**
     * Set by addVideoTrack and the switch methods from the camera actually chosen, and reset to
     * NOT_ENABLED by removeVideoTrack.
     */
    var cameraState: CameraState = CameraState.NOT_ENABLED
        private set
    var usbCapturer: UsbCapturer? = null
        private set

    /** 麦克风（setConnected）与所选摄像头（setRenderAudioFlag）随连接上行 */
    private var microphoneEnabled = false
    /**
     * Read by createPeerConnection to decide whether to add a video track, and by addVideoTrack to
     * prefer the rear or the front camera.
     */
    private var requestedCamera = CameraState.NOT_ENABLED
    private var audioTrack: AudioTrack? = null
    private var audioSource: AudioSource? = null
    private var videoTrack: VideoTrack? = null
    private var videoSource: VideoSource? = null
    private var videoCapturer: CameraVideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Filled by PeerObserver callbacks and walked by applyVolume; a copy-on-write list lets a walk
     * go on while tracks are added or removed.
     */
    private val remoteAudioTracks = CopyOnWriteArrayList<AudioTrack>()
    /**
     * Starts at 10.0, the top of the range given on setVolume, and is applied to each remote audio
     * track as it arrives.
     */
    private var remoteVolume = 10.0
    private var audioMuted = false

    private var dataChannelIO: DataChannelIOPaaS? = null
    private var sunderer: SundererPaaS? = null
    private var unchannel: Unchannel? = null
    private var muxChannel: DataChannel? = null
    private var unorderedChannel: DataChannel? = null
    private var unreliableChannel: DataChannel? = null
    private var statsJob: Job? = null

    /**
     * Queried from AudioManager on every read, giving a new list each time; deviceType holds the
     * numeric AudioDeviceInfo type as text.
     */
    val audioDevices: MutableList<AudioDevicesBean>
        get() {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audioManager.getDevices(AudioManager.GET_DEVICES_ALL).map { info: AudioDeviceInfo ->
                AudioDevicesBean().apply {
                    productName = info.productName.toString()
                    deviceType = info.type.toString()
                    address = info.address
                    id = info.id
                    sampleRates = info.sampleRates
                    channelCounts = info.channelCounts
                }
            }.toMutableList()
        }

    /**
     * Only later calls see the new values: an existing factory keeps the EGL context it was built
     * with, since createPeerConnectionFactory2 returns early once a factory exists.
     */
    fun setEglAndState(eglBase: EglBase, state: StatePaaS) {
        this.eglBase = eglBase
        this.state = state
    }

    /**
     * Only stored here; it takes effect at the next createPeerConnection, which adds the
     * microphone track when it is true.
     */
    fun setConnected(microphone: Boolean) {
        microphoneEnabled = microphone
    }

    fun setRenderAudioFlag(camera: CameraState) {
        requestedCamera = camera
    }

    fun setRtcObserverField(observer: ObserverRtcPeerConnection) {
        rtcControlListener = observer
    }

    fun saveRtcData(storageData: RtcDataStorageData) {
        rtcDataStorage = storageData
    }

    /**
     * The decoder factory gets its surface only when the factory is built, so a surface set here
     * later does not reach an existing factory.
     */
    fun setVideoSurface(surface: Surface?) {
        videoSurface = surface
    }

    /**
     * The surfaces are stored on every call before the early return, but the factory, the
     * process-wide WebRTC initialization and the audio module are set up only on the first call.
     */
    fun createPeerConnectionFactory2(videoSurface: Surface?, cameraSurface: Surface?) {
        this.videoSurface = videoSurface
        this.cameraSurface = cameraSurface
        if (factory != null) return
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions()
        )
        val audioModule = JavaAudioDeviceModule.builder(context)
            .setSamplesReadyCallback(TYRtcControlSamplesReadyCallback())
            .createAudioDeviceModule()
        audioDeviceModule = audioModule
        // The decoder factory gets the listener only when it is an IRtcControl; otherwise it
        // receives null.
        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(audioModule)
            .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true))
            .setVideoDecoderFactory(TYVideoDecoderFactory(videoSurface, rtcControlListener as? IRtcControl))
            .createPeerConnectionFactory()
    }

    /**
     * Used for createAnswer in offer; before this runs, offer falls back to empty constraints.
     */
    fun initMediaConstraints() {
        mediaConstraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }
    }

    /**
     * ICE servers come from bean.turn and then from each entry of turnServersList. Blank or
     * missing URLs are skipped and missing credentials become empty strings, so a turn with an
     * empty URL plus a list of two entries, one without a URL, gives one server.
     */
    fun createRtcConfiguration(bean: DoStartGameBean) {
        val servers = mutableListOf<PeerConnection.IceServer>()
        bean.turn?.url?.takeIf { it.isNotEmpty() }?.let {
            servers.add(PeerConnection.IceServer.builder(it).setUsername(bean.turn?.user ?: "")
                .setPassword(bean.turn?.password ?: "").createIceServer())
        }
        bean.turnServersList?.forEach { turn ->
            turn.url?.takeIf { it.isNotEmpty() }?.let {
                servers.add(PeerConnection.IceServer.builder(it).setUsername(turn.user ?: "")
                    .setPassword(turn.password ?: "").createIceServer())
            }
        }
        rtcConfiguration = PeerConnection.RTCConfiguration(servers).apply {
            // Unified Plan is why remote media also arrives through onAddTrack, and continual
            // gathering keeps reporting candidates to onIceCandidate after the first round.
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }
    }

    fun createPeerConnection() {
        // Without a factory, the listener hears onRtcUninitialized and nothing is created.
        val pcFactory = factory ?: run { rtcControlListener?.onRtcUninitialized(); return }
        // Without createRtcConfiguration, the connection has no ICE servers.
        val configuration = rtcConfiguration ?: PeerConnection.RTCConfiguration(emptyList())
        // Fresh conflated channels for each connection, since closePeerConnection closes the old
        // ones; a conflated channel keeps only the latest unreceived value.
        signalingChannel = Channel(Channel.CONFLATED)
        sdpChannel = Channel(Channel.CONFLATED)
        peerConnection = pcFactory.createPeerConnection(configuration, PeerObserver())
        // Local tracks are added here from the flags stored earlier, once the connection exists,
        // so addTrack has a target.
        if (microphoneEnabled) addAudioTrack()
        if (requestedCamera != CameraState.NOT_ENABLED) addVideoTrack()
        startStats()
    }

    private inner class PeerObserver : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState?) {}
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
            rtcControlListener?.onIceConnectionChange(state)
        }
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}
        override fun onIceCandidate(candidate: IceCandidate?) {
            rtcControlListener?.onIceCandidate(candidate)
        }
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onAddStream(stream: MediaStream?) {
            // New remote audio tracks take the current mute state and volume at once.
            stream?.audioTracks?.let { remoteAudioTracks.addAll(it); applyVolume() }
            rtcControlListener?.onAddStream(stream)
        }
        override fun onRemoveStream(stream: MediaStream?) {
            stream?.audioTracks?.let { remoteAudioTracks.removeAll(it) }
            rtcControlListener?.onRemoveStream(stream)
        }
        override fun onDataChannel(channel: DataChannel?) {
            rtcControlListener?.onDataChannel(channel)
        }
        override fun onRenegotiationNeeded() {
            // Renegotiation starts only from a stable signaling state with none already in
            // progress; a request at any other time is dropped, not queued.
            if (peerConnection?.signalingState() == PeerConnection.SignalingState.STABLE && !negotiating) {
                coroutineScope.launch(Dispatchers.IO) { RenegotiationTask(this@TYRtcControl).run() }
            }
        }
        override fun onAddTrack(receiver: RtpReceiver?, streams: Array<out MediaStream>?) {
            // Unified Plan 没有 onAddStream：远端轨道按其所属流转交
            streams?.firstOrNull()?.let {
                // Only the first stream counts. It is forwarded when the new track is video or the
                // stream has no video track, so an audio track joining a stream that already holds
                // video does not forward it again.
                if (receiver?.track()?.kind() == MediaStreamTrack.VIDEO_TRACK_KIND || it.videoTracks.isEmpty()) onAddStream(it)
            }
        }
    }

    /** 本地描述设置结果：设置成功后通知等待的重新协商 */
    fun createSdpObserver(): SdpObserver = RtcSdpObserver(false, object : com.veltetro.movingrtc.interfaces.glamorgan.rtc.RtcSdpStateListener {
        override fun onSetSuccess() {
            signalingChannel?.trySend(Unit)
        }

        // Closing the channel ends the wait of any coroutine receiving on it, and no later success
        // can be sent on it for this connection.
        override fun onSetFailure(error: String?) {
            LogUtil.logError(TAG, "set local description failed $error")
            signalingChannel?.close()
        }
    })

    /** 服务端 offer：设置远端描述，生成并设置 answer，交回 GlamorganRtcControl 发送 */
    suspend fun offer(sdp: String) {
        // Each step is awaited before the next: the remote offer, then answer creation, then the
        // local description, and only then is the answer handed to the listener for sending.
        val pc = peerConnection ?: return
        val remote = RtcSdpObserver(false, null)
        pc.setRemoteDescription(remote, SessionDescription(SessionDescription.Type.OFFER, sdp))
        remote.awaitResult()
        val create = RtcSdpObserver(true, null)
        pc.createAnswer(create, mediaConstraints ?: MediaConstraints())
        // A null result from answer creation ends the method with no local description set and
        // nothing sent.
        val answer = create.awaitResult() ?: return
        val local = RtcSdpObserver(false, null)
        pc.setLocalDescription(local, answer)
        local.awaitResult()
        rtcControlListener?.setRemoteOffer(answer)
    }

    /** 服务端的重新协商：offer 走应答流程，answer 直接设置 */
    suspend fun setRemoteDescriptionFromNegotiate(sdp: String, type: String) {
        glNegotiate(sdp, type)
    }

    suspend fun glNegotiate(sdp: String, type: String) {
        // Only the exact string "offer" takes the answering path; any other type, including
        // "answer" or "Offer", is set as a remote answer.
        if (type == "offer") {
            offer(sdp)
        } else {
            val remote = RtcSdpObserver(false, null)
            peerConnection?.setRemoteDescription(remote, SessionDescription(SessionDescription.Type.ANSWER, sdp))
            remote.awaitResult()
        }
    }

    /**
     * Builds the message stack on the mux channel: the IO wrapper feeds SundererPaaS, MonicaPaaS
     * and HidySunderer are built on that, and each is handed to state in that order.
     */
    fun onDataChannelReady(mux: DataChannel, unordered: DataChannel?, unreliable: DataChannel?) {
        muxChannel = mux
        unorderedChannel = unordered
        unreliableChannel = unreliable
        val io = DataChannelIOPaaS(mux, coroutineScope, Dispatchers.IO)
        dataChannelIO = io
        val paas = SundererPaaS(io.outgoing, io.incoming, coroutineScope, Dispatchers.IO)
        sunderer = paas
        state.setSunderer(paas)
        val monica = MonicaPaaS(paas, coroutineScope, Dispatchers.IO)
        state.setMonica(monica)
        // Handler setup runs in its own coroutine, so this method returns before it finishes.
        coroutineScope.launch(Dispatchers.IO) { state.glSetupMonicaHandlers(monica) }
        val hidySunderer = HidySunderer(state, paas, coroutineScope, Dispatchers.IO)
        // The Unchannel wrapper is used only when both extra channels exist; with either one
        // missing, the plain HidySunderer is set.
        if (unordered != null && unreliable != null) {
            val channel = Unchannel(unordered, unreliable, coroutineScope, Dispatchers.IO)
            unchannel = channel
            state.setHidy(HidyUnch(hidySunderer, channel))
        } else {
            state.setHidy(hidySunderer)
        }
    }

    fun sendPayload(payload: String) = send(muxChannel, payload)

    /**
     * Falls back to the mux channel when no unordered channel was given; sendUnreliablePayload
     * does the same for the unreliable channel.
     */
    fun sendUnorderedPayload(payload: String) = send(unorderedChannel ?: muxChannel, payload)

    fun sendUnreliablePayload(payload: String) = send(unreliableChannel ?: muxChannel, payload)

    private fun send(channel: DataChannel?, payload: String) {
        // A payload sent while the channel is missing or not OPEN is dropped without an error;
        // otherwise it goes out as a UTF-8 text message.
        if (channel?.state() == DataChannel.State.OPEN) {
            channel.send(DataChannel.Buffer(ByteBuffer.wrap(payload.toByteArray()), false))
        }
    }

    /** 经信令转来的 RTC 消息：relay 段中的候选加入连接 (segment 2, URL-safe Base64 JSON, as the offer) */
    fun handleMessage(messageConsumer: MessageConsumer) {
        // The third segment holds the data; a message with fewer segments is ignored.
        val data = messageConsumer.segments?.getOrNull(2) ?: return
        try {
            // Decode or JSON errors are logged and the message is dropped; an empty candidate is
            // skipped, and a missing sdpMLineIndex reads as 0.
            val json = org.json.JSONObject(String(android.util.Base64.decode(data, android.util.Base64.URL_SAFE)))
            val candidate = json.optString("candidate")
            if (candidate.isNotEmpty()) {
                peerConnection?.addIceCandidate(IceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), candidate))
            }
        } catch (e: Exception) {
            LogUtil.logError(TAG, "handleMessage $e")
        }
    }

    /**
     * Unlike reconnectAndClose, this does not call the listener's stopRtc.
     */
    fun handleForceStop(bean: ForceStopBean) {
        LogUtil.logError(TAG, "force stop ${bean.code} ${bean.reason}")
        stopRtc()
        closePeerConnection()
    }

    fun setAudioEnabled(enabled: Boolean) {
        audioTrack?.setEnabled(enabled)
    }

    fun setVideoEnabled(enabled: Boolean) {
        videoTrack?.setEnabled(enabled)
    }

    /** 静音远端（游戏）声音 */
    fun setAudioMute(mute: Boolean) {
        // Stored so that remote tracks arriving later are muted too.
        audioMuted = mute
        applyVolume()
    }

    /** 远端声音音量，0..10 */
    fun setVolume(volume: Double) {
        // The value is not clamped; it is passed to every remote track as given.
        remoteVolume = volume
        applyVolume()
    }

    private fun applyVolume() {
        remoteAudioTracks.forEach {
            // Muting disables the track instead of zeroing its volume, so unmuting brings back the
            // stored volume.
            it.setEnabled(!audioMuted)
            it.setVolume(remoteVolume)
        }
    }

    fun addAudioTrack() {
        val pcFactory = factory ?: return
        // Only one local audio track is made, and later calls just enable it again. If there is no
        // connection yet, the track is made but not added to it.
        if (audioTrack == null) {
            audioSource = pcFactory.createAudioSource(MediaConstraints())
            audioTrack = pcFactory.createAudioTrack("audio0", audioSource)
            peerConnection?.addTrack(audioTrack, listOf("local"))
        }
        audioTrack?.setEnabled(true)
    }

    fun removeAudioTrack() {
        val track = audioTrack ?: return
        // Each sender carrying this track is removed from the connection before the track and its
        // source are disposed.
        peerConnection?.senders?.filter { it.track()?.id() == track.id() }?.forEach { peerConnection?.removeTrack(it) }
        track.dispose()
        audioSource?.dispose()
        audioSource = null
        audioTrack = null
    }

    fun addVideoTrack() {
        val pcFactory = factory ?: return
        if (videoTrack == null) {
            // false means frames are not captured to a texture.
            val enumerator = Camera1Enumerator(false)
            val names = enumerator.deviceNames
            // Index of the first back camera, or 0 when there is none: names [front, back] give 1,
            // and a lone front camera gives 0.
            rearCameraId = names.indexOfFirst { enumerator.isBackFacing(it) }.coerceAtLeast(0)
            // The rear camera is picked only when PHONE_REAR_CAMERA was requested, and any other
            // request picks the front one. Failing that, the first camera is used, and with no
            // camera no track is made.
            val name = names.firstOrNull {
                if (requestedCamera == CameraState.PHONE_REAR_CAMERA) enumerator.isBackFacing(it) else enumerator.isFrontFacing(it)
            } ?: names.firstOrNull() ?: return
            val capturer = enumerator.createCapturer(name, null) ?: return
            val source = pcFactory.createVideoSource(false)
            surfaceTextureHelper = SurfaceTextureHelper.create("camera", eglBase.eglBaseContext)
            capturer.initialize(surfaceTextureHelper, context, source.capturerObserver)
            // Capture always runs at 640 by 480 and 30 frames per second.
            capturer.startCapture(640, 480, 30)
            videoCapturer = capturer
            videoSource = source
            videoTrack = pcFactory.createVideoTrack("video0", source)
            peerConnection?.addTrack(videoTrack, listOf("local"))
            // The state follows the camera actually picked, so a fallback to a back camera after a
            // front request reports PHONE_REAR_CAMERA.
            cameraState = if (enumerator.isFrontFacing(name)) CameraState.PHONE_PRE_CAMERA else CameraState.PHONE_REAR_CAMERA
        }
        videoTrack?.setEnabled(true)
    }

    fun removeVideoTrack() {
        val track = videoTrack ?: return
        // Teardown goes from the connection inward: sender removal, capture stop, capturer, track,
        // source and then the texture helper.
        peerConnection?.senders?.filter { it.track()?.id() == track.id() }?.forEach { peerConnection?.removeTrack(it) }
        videoCapturer?.stopCapture()
        videoCapturer?.dispose()
        videoCapturer = null
        track.dispose()
        videoSource?.dispose()
        videoSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        videoTrack = null
        cameraState = CameraState.NOT_ENABLED
    }

    /** "1" 前置，"0" 后置 */
    fun switchPhoneCamera(facing: String) {
        // "1" picks the front camera and any other value the back one; with no capturer or no
        // matching camera, nothing changes.
        val capturer = videoCapturer ?: return
        val enumerator = Camera1Enumerator(false)
        val name = enumerator.deviceNames.firstOrNull {
            if (facing == "1") enumerator.isFrontFacing(it) else enumerator.isBackFacing(it)
        } ?: return
        capturer.switchCamera(null, name)
        cameraState = if (facing == "1") CameraState.PHONE_PRE_CAMERA else CameraState.PHONE_REAR_CAMERA
    }

    fun switchCameraFromUsb(facing: String) {
        usbCapturer = null
        // A video track is created first when none exists; if that finds no camera, the following
        // switch does nothing.
        if (videoCapturer == null) addVideoTrack()
        switchPhoneCamera(facing)
    }

    fun switchToUsbCamera() {
        // USB 摄像头以外接相机出现在 Camera1 列表中（既非前置也非后置）
        val enumerator = Camera1Enumerator(false)
        // With no such camera nothing changes; without an active capturer the switch is skipped,
        // but usbCapturer and cameraState are still set.
        val name = enumerator.deviceNames.firstOrNull { !enumerator.isFrontFacing(it) && !enumerator.isBackFacing(it) } ?: return
        videoCapturer?.switchCamera(null, name)
        usbCapturer = UsbCapturer()
        cameraState = CameraState.USB_CAMERA
    }

    private fun startStats() {
        // Cancelling the old job keeps a single poll loop running.
        statsJob?.cancel()
        // Kept as a fallback, so the poll continues with this storage if rtcDataStorage is cleared
        // later.
        val storage = rtcDataStorage
        statsJob = coroutineScope.launch(Dispatchers.IO) {
            while (isActive) {
                delay(1000)
                // The loop ends once the connection is gone, and it skips a tick when there is no
                // storage.
                val pc = peerConnection ?: break
                val data = rtcDataStorage ?: storage ?: continue
                pc.getStats(DataMonitoringStatsObserver(coroutineScope, this@TYRtcControl, data), null)
            }
        }
    }

    /** 统计报告（Gson 序列化的 StatsReport 数组）读成 RtcStateBean */
    fun updateStats(reportsJson: String): RtcStateBean? {
        val reports = try {
            // A parse error or a null result returns the previous stateBean untouched, which may
            // be null.
            gson.fromJson(reportsJson, Array<StatsReport>::class.java)
        } catch (e: Exception) {
            return stateBean
        } ?: return stateBean
        // The same bean is cleared and refilled on each call; when stateBean is null, a new bean
        // is returned but not stored in it.
        val bean = stateBean ?: RtcStateBean()
        bean.clear()
        for (report in reports) {
            // All reports are merged into one bean, a later report overwriting an earlier one on
            // the same key; a numeric field whose text does not parse keeps its cleared value.
            val values = report.values.associate { it.name to it.value }
            values["googFrameWidthReceived"]?.toIntOrNull()?.let { bean.googFrameWidthReceived = it }
            values["googFrameHeightReceived"]?.toIntOrNull()?.let { bean.googFrameHeightReceived = it }
            values["framesDecoded"]?.toIntOrNull()?.let { bean.framesDecoded = it }
            values["bytesReceived"]?.let { bean.bytesReceived = it }
            values["bytesSent"]?.let { bean.bytesSent = it }
            values["packetsLost"]?.let { bean.packetsLost = it }
            values["googRtt"]?.toIntOrNull()?.let { bean.googRtt = it }
            values["googDecodeMs"]?.toDoubleOrNull()?.let { bean.googDecodeMs = it }
            values["googMaxDecodeMs"]?.toDoubleOrNull()?.let { bean.googMaxDecodeMs = it }
            values["qpSum"]?.toIntOrNull()?.let { bean.qpSum = it }
            values["codecImplementationName"]?.let { bean.decoderName = it }
            values["googJitterBufferMs"]?.toIntOrNull()?.let { bean.googJitterBufferMs = it }
            values["googNacksSent"]?.toIntOrNull()?.let { bean.googNacksSent = it }
            values["googRenderDelayMs"]?.toIntOrNull()?.let { bean.googRenderDelayMs = it }
            values["googTargetDelayMs"]?.toIntOrNull()?.let { bean.googTargetDelayMs = it }
            values["googCurrentDelayMs"]?.toIntOrNull()?.let { bean.googCurrentDelayMs = it }
            values["googLocalAddress"]?.let { bean.googLocalAddress = it }
            values["googRemoteAddress"]?.let { bean.googRemoteAddress = it }
            values["googTransportType"]?.let { bean.googTransportType = it }
            values["googLocalCandidateType"]?.let { bean.googLocalCandidateType = it }
            values["googRemoteCandidateType"]?.let { bean.googRemoteCandidateType = it }
        }
        return bean
    }

    /** 调试日志打开时，把本次统计写入日志文件 */
    fun applyState(reportsJson: String, state: RtcStateBean) {
        // The state's text and the JSON length are passed, not the JSON itself, and the task runs
        // on the caller's thread.
        LogMessageTask(this, "$state", org.webrtc.Logging.Severity.LS_INFO, reportsJson.length.toString()).run()
    }

    /**
     * Stops only the stats poll; the connection and its tracks stay up.
     */
    fun stopRtc() {
        statsJob?.cancel()
        statsJob = null
    }

    fun closePeerConnection() {
        // Order matters: local tracks are removed while peerConnection is still set, since their
        // removal goes through its senders, and the connection is disposed last.
        stopRtc()
        unchannel?.close()
        unchannel = null
        sunderer?.stop()
        sunderer = null
        dataChannelIO = null
        muxChannel = null
        unorderedChannel = null
        unreliableChannel = null
        remoteAudioTracks.clear()
        removeVideoTrack()
        removeAudioTrack()
        signalingChannel?.close()
        sdpChannel?.close()
        peerConnection?.dispose()
        peerConnection = null
    }

    /** 在下一次 createPeerConnection 之前关闭旧连接 */
    fun resetPeerConnection() {
        // Same as closePeerConnection; the factory is kept for the next connection.
        closePeerConnection()
    }

    fun reconnectAndClose() {
        closePeerConnection()
        // The listener is told only after teardown has finished.
        rtcControlListener?.stopRtc()
    }

    fun destroy3() {
        // After this, a new createPeerConnectionFactory2 call builds a fresh factory and audio
        // module.
        closePeerConnection()
        factory?.dispose()
        factory = null
        audioDeviceModule?.release()
        audioDeviceModule = null
    }

    fun clearObserver() {
        // Later events are dropped; a running stats poll keeps using the storage it captured when
        // it started.
        rtcControlListener = null
        rtcDataStorage = null
    }
}
