/*
 * Keeps objects by Long id behind weak references in one shared instance, so callers can pass a
 * value along without keeping it alive. `retrieve` returns null for an unknown id or for an object
 * that has been collected.
 */
package church.statecollege.android.utils

import java.lang.ref.WeakReference

class DataHolder {
    private val data: HashMap<Long, WeakReference<Any>> = HashMap()

    /**
     * Saving again under the same id replaces the earlier reference.
     */
    fun save(id: Long, `object`: Any) {
        this.data[id] = WeakReference(`object`)
    }

    fun retrieve(id: Long) : Any? {
        return this.data[id]?.get()
    }

    companion object {
        @Volatile private var instance: DataHolder? = null

        @Synchronized
        fun getInstance(): DataHolder? {
            if (instance == null) {
                synchronized(DataHolder::class.java) {
                    if (instance == null) {
                        instance = DataHolder()
                    }
                }
            }
            return instance
        }
    }
}
