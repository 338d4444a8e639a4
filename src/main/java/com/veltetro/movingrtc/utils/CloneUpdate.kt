/*
 * Returns a shallow copy of a HashMap with the given changes applied, leaving the receiver
 * unchanged.
 */
package com.veltetro.movingrtc.utils

inline fun <reified K, reified V> HashMap<K, V>.cloneUpdate(action: HashMap<K, V>.() -> Unit): HashMap<K, V> {
    return (this.clone() as HashMap<K, V>).apply(action)
}
