package com.veltetro.movingrtc.bean

import java.io.Serializable

/** Common superclass of the SDK's beans. */
open class BaseBean : Serializable
