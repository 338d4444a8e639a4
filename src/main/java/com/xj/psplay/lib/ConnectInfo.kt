/*
 * Carries stream connection settings between screens as Parcelables. ConnectInfo writes its nested
 * ConnectVideoProfile as a parcelable of its own. Each createFromParcel reads the fields in
 * exactly the order writeToParcel writes them, so a field added to one must be added at the same
 * place in the other.
 */
package com.xj.psplay.lib

import android.os.Parcel
import android.os.Parcelable

/**
 * What the stream session needs: the console address and the two keys from its registration.
 */
class ConnectInfo(
    val ps5: Boolean,
    val host: String,
    val registKey: ByteArray,
    val morning: ByteArray,
    val videoProfile: ConnectVideoProfile
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Boolean travels as 1 or 0 and is read back as == 1.
        dest.writeInt(if (ps5) 1 else 0)
        dest.writeString(host)
        dest.writeByteArray(registKey)
        dest.writeByteArray(morning)
        dest.writeParcelable(videoProfile, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ConnectInfo> {
        /**
         * The !! relies on writeToParcel never writing a null host, key or profile, since all of
         * them are non-null properties.
         */
        override fun createFromParcel(p: Parcel) = ConnectInfo(
            p.readInt() == 1, p.readString()!!, p.createByteArray()!!, p.createByteArray()!!,
            p.readParcelable(ConnectVideoProfile::class.java.classLoader)!!
        )

        override fun newArray(size: Int) = arrayOfNulls<ConnectInfo>(size)
    }
}

/**
 * Video asked of the console; bitrate 0 lets the console pick one for the resolution.
 */
class ConnectVideoProfile(
    val width: Int,
    val height: Int,
    val maxFPS: Int,
    val bitrate: Int,
    val codec: String
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width); dest.writeInt(height); dest.writeInt(maxFPS); dest.writeInt(bitrate)
        dest.writeString(codec)
    }

    override fun describeContents() = 0

    /**
     * For example "1920x1080@60 h264 15000kbps"; a bitrate of 0 prints as 0kbps.
     */
    override fun toString() = "${width}x$height@$maxFPS $codec ${bitrate}kbps"

    companion object CREATOR : Parcelable.Creator<ConnectVideoProfile> {
        override fun createFromParcel(p: Parcel) =
            ConnectVideoProfile(p.readInt(), p.readInt(), p.readInt(), p.readInt(), p.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ConnectVideoProfile>(size)
    }
}
