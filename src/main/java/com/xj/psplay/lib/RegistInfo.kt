/*
 * Parcelable carrier of a registration request, handed to RegistExecuteActivity as an intent
 * extra.
 */
package com.xj.psplay.lib

import android.os.Parcel
import android.os.Parcelable

/**
 * A registration request: the console, how to reach it, the account and the PIN it shows.
 */
class RegistInfo(
    val target: Target,
    val host: String,
    val broadcast: Boolean,
    val psnOnlineId: String?,
    val psnAccountId: ByteArray?,
    val pin: Int
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Target is stored by name and restored with valueOf, so reading fails if the name is not
        // a current constant.
        dest.writeString(target.name)
        dest.writeString(host)
        dest.writeInt(if (broadcast) 1 else 0)
        dest.writeString(psnOnlineId)
        // The account id and online id may be null; writeByteArray/createByteArray and
        // writeString/readString both carry null through.
        dest.writeByteArray(psnAccountId)
        dest.writeInt(pin)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RegistInfo> {
        override fun createFromParcel(p: Parcel) = RegistInfo(
            Target.valueOf(p.readString()!!), p.readString()!!, p.readInt() == 1,
            p.readString(), p.createByteArray(), p.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<RegistInfo>(size)
    }
}
