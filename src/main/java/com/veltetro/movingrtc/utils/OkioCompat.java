/*
 * Wraps a byte array into an Okio ByteString through one static helper.
 */
package com.veltetro.movingrtc.utils;

import okio.ByteString;

public class OkioCompat {
    public static ByteString toByteString(byte[] data) {
        return ByteString.of(data);
    }
}
