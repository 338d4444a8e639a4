package com.xj.cloud.ui

import com.veltetro.movingrtc.TYMoving

/** Whether the SDK takes input now (the companion's operationIdentifier), in the form the callers use. */
internal fun TYMoving.Companion.isOperationIdentifier(): Boolean = TYMoving.operationIdentifier
