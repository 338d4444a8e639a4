/*
 * Marker interface with no members, implemented by CountDownTimerSupport.
 */
package com.veltetro.movingrtc.utils.customCountDownTime

interface ITimerSupport
