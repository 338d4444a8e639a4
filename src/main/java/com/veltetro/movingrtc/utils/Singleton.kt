/*
 * Lazily creates one instance per subclass object with double-checked locking; the volatile field
 * makes the assignment visible across threads.
 */
package com.veltetro.movingrtc.utils

abstract class Singleton<T> {
    @Volatile
    private var instance: T? = null
    protected abstract fun createInstance(): T?

    fun getInstance(): T? {
        if (instance == null) {
            // The lock is Singleton's class object, so all subclasses share one lock.
            synchronized(Singleton::class.java) {
                if (instance == null) {
                    instance = createInstance()
                }
            }
        }
        return instance
    }
}
