/*
 * Keeps state that is fed by commands as observable flows: capability policy, screen info, camera
 * and sound command names, ready features, and references to the Hidy, MonicaPaaS and SundererPaaS
 * objects. glSetupMonicaHandlers registers handlers on a MonicaPaaS; each handler reads the
 * incoming buffer and writes into one of these flows, which readers watch through StateFlow
 * getters or the matching properties. addReadyFeature and removeReadyFeature edit a set of feature
 * names, and waitFeatureReady suspends until a name appears in it. reset clears every flow back to
 * its starting value but keeps the cursor and the ready listener.
 */
package com.veltetro.movingrtc.epic.glamorgan.state

import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.epic.glamorgan.Cursor
import com.veltetro.movingrtc.epic.glamorgan.action.Hidy
import com.veltetro.movingrtc.epic.glamorgan.action.MonicaPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.SundererPaaS
import com.veltetro.movingrtc.utils.LogUtil
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.io.Buffer
import kotlinx.io.readString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

class StatePaaS() {
    private val tag = StatePaaS::class.java.name
    /**
     * Null until a zwSetPolicy command arrives, and null again after reset, so null means no
     * policy has been received yet.
     */
    private val caps = MutableStateFlow<Set<String>?>(null)


    /**
     * The JvmName is needed because the soundStateFlow property below also compiles to
     * getSoundStateFlow(), and two methods with that JVM signature would clash; the same applies
     * to the other renamed getters.
     */
    @JvmName("soundStateFlowValue") fun getSoundStateFlow(): StateFlow<String> {
        return soundState.asStateFlow()
    }

    @JvmName("cursorValue") fun getCursor(): Cursor {
        return cursorState;
    }

    private val screenInfo = MutableStateFlow<PublicScreenInfo?>(null)
    fun getScreenInfoFlow(): StateFlow<PublicScreenInfo?> {
        return screenInfo.asStateFlow()
    }

    /**
     * The set is persistent, so each add or remove gives a new set value and the StateFlow emits
     * it; adding a name already present gives an equal set and nothing is emitted.
     */
    private val features = MutableStateFlow(persistentSetOf<String>())

    private val hidyState = MutableStateFlow<Hidy?>(null)
    @JvmName("hidyValue") fun getHidy(): Hidy? {
        return hidyState.value
    }

    @JvmName("hidyFlowValue") fun getHidyFlow(): StateFlow<Hidy?> {
        return hidyState.asStateFlow()
    }

    @JvmName("cameraStateFlowValue") fun getCameraStateFlow(): StateFlow<String> {
        return cameraState.asStateFlow()
    }

    fun addReadyFeature(feature: String) {
        LogUtil.logDebug(tag, "server feature $feature incoming ready")
        features.value = features.value.add(feature)
    }

    fun removeReadyFeature(feature: String) {
        features.value = features.value.remove(feature)
    }

    fun setHidy(hidy: Hidy) {
        this.hidyState.value = hidy
    }

    private val monica = MutableStateFlow<MonicaPaaS?>(null)
    private val soundState = MutableStateFlow<String>("")
    private val cameraState = MutableStateFlow<String>("")
    fun setMonica(monica: MonicaPaaS) {
        this.monica.value = monica
    }

    fun setSunderer(sunderer: SundererPaaS) {
        this.sunderer.value = sunderer
    }

    private val sunderer = MutableStateFlow<SundererPaaS?>(null)

    suspend fun glSetupMonicaHandlers(monica: MonicaPaaS) {
        monica.registerHandler("zwSetPolicy", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                // The whole buffer must be one JSON object. A missing "caps" key yields an empty
                // set, not null. Each element must be a primitive, or jsonPrimitive throws. For
                // example, {"caps":["a","b","a"]} becomes the set {a, b}.
                val policy = Json.decodeFromString<JsonObject>(buffer.readString())
                val capsSet = hashSetOf<String>()
                for (cap in policy["caps"]?.jsonArray ?: listOf()) {
                    val capString = cap.jsonPrimitive.content
                    capsSet.add(capString)
                }
                caps.value = capsSet
                LogUtil.logDebug(tag, "got policy $policy")
                return Result.success(null)
            }
        })

        monica.registerHandler("screenSetInfo", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                val reading = buffer.readString()
                LogUtil.logDebug(tag, "screen info $reading")
                // A lenient parser accepts looser JSON, such as unquoted keys and strings. A new
                // instance is built on every call.
                val screenInfo = Json {
                    isLenient = true
                }.decodeFromString<PublicScreenInfo>(reading)
                this@StatePaaS.screenInfo.value = screenInfo
                return Result.success(null)
            }
        })

        monica.registerHandler("cameraEnable", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                val reading = buffer.readString()
                // The flow holds the command name itself, "cameraEnable" or "cameraDisable", and
                // not the payload, which is only read and logged.
                cameraState.value = command
                LogUtil.logDebug(tag, "screen info $reading  command: $command")
                return Result.success(null)
            }
        })

        monica.registerHandler("cameraDisable", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                val reading = buffer.readString()
                cameraState.value = command
                LogUtil.logDebug(tag, "screen info $reading  command: $command")
                return Result.success(null)
            }
        })
        monica.registerHandler("soundEnable", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                val reading = buffer.readString()
                // As with the camera, the sound flow takes the command name ("soundEnable" or
                // "soundDisable"); the payload is read and discarded.
                soundState.value = command
                return Result.success(null)
            }
        })

        monica.registerHandler("soundDisable", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                val reading = buffer.readString()
                soundState.value = command
                return Result.success(null)
            }
        })

        monica.registerHandler("hidUnicode", object : MonicaPaaS.CommandHandler {
            override suspend fun handle(buffer: Buffer, command: String): Result<Buffer?> {
                // The payload is consumed only to log it; no state changes.
                val reading = buffer.readString()
                LogUtil.logDebug(tag, "screen info $reading  command: $command")
                return Result.success(null)
            }
        })

    }

    /**
     * 重置状态
     */
    fun reset() {
        // cursorState and hidyReadyListener are not touched here, so they survive a reset.
        caps.value = null
        screenInfo.value = null
        features.value = persistentSetOf()
        hidyState.value = null
        sunderer.value = null
        monica.value = null
        soundState.value = ""
        cameraState.value = ""
    }

    /**
     * One Cursor exists for the object's lifetime; it is never replaced, and the getter and
     * property return this same instance.
     */
    private val cursorState: Cursor = Cursor()

    interface HidyReadyListener {
        fun onReady()
    }

    /**
     * Only one listener is kept; a later call to setHidyReadyListener replaces the earlier one.
     */
    private var hidyReadyListener: HidyReadyListener? = null
    fun setHidyReadyListener(hidyReadyListener: HidyReadyListener) {
        this.hidyReadyListener = hidyReadyListener
    }

    /**
     * wait util server feature ready
     */
    suspend fun waitFeatureReady(feature: String) {
        LogUtil.logDebug(tag, "waiting for server feature $feature ready")
        // StateFlow replays its current value, so this returns at once if the feature is already
        // present. Otherwise, dropWhile skips each emitted set that lacks the name, and first
        // resumes on the first set that has it. For example, with features {a}, waiting for "b"
        // suspends until addReadyFeature("b") runs.
        this@StatePaaS.features.dropWhile { it.contains(feature).not() }.first()
        LogUtil.logDebug(tag, "server feature $feature is ready")
        // This block runs each time a wait for "hidy" completes. The listener is notified only if
        // it was set before then.
        if (feature == "hidy") {
            LogUtil.logError(tag, "respondToInsertHandles server feature $feature is ready")
            TYMoving.setHidyMoving2(true)

            hidyReadyListener?.onReady()
        }

    }

    // The property forms its readers use
    val hidy: Hidy? get() = hidyState.value
    /**
     * These properties mirror the JvmName getters above and return the same flows and cursor.
     */
    val hidyFlow: StateFlow<Hidy?> get() = hidyState.asStateFlow()
    val cursor: Cursor get() = cursorState
    val soundStateFlow: StateFlow<String> get() = soundState.asStateFlow()
    val cameraStateFlow: StateFlow<String> get() = cameraState.asStateFlow()
}
