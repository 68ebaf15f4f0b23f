package pool

/**
 * An object pool containing at most a specific number of objects. The advantage is that if one
 * fails to release an object there won't be a memory leak (other than the leaked object).
 * Further, any correctly released objects that exceed the max capacity will be disposed.
 *
 * Also, unlike some object pools, this one allows one to check if the instance is *already* in
 * the pool (via [releaseSafely]).
 */
open class ObjectPool {
    /**
     * Mode is 1 for a caller-sized pool and 0 for the 256-slot pool; acquire behaves the same in
     * both.
     */
    val mode: Int
    val items: Array<Any?>
    var size = 0

    /**
     * Constructor.
     * @param maxSize The maximum size of the pool.
     */
    constructor(maxSize: Int) {
        mode = 1
        // Zero and negative sizes are rejected, since an empty pool could never hold anything.
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(maxSize)
    }

    /**
     * Constructor for a pool of 256 slots.
     */
    constructor() {
        mode = 0
        items = arrayOfNulls(256)
    }

    /**
     * Acquires an instance from the pool.  Returns null if there are no more items in the pool.
     */
    fun acquire(): Any? {
        // Last in, first out. The vacated slot is cleared so the pool keeps no reference to an
        // acquired object.
        return when (mode) {
            0 -> if (size > 0) {
                val index = --size
                val result: Any? = items[index]
                items[index] = null
                result
            } else {
                null
            }
            else -> if (size > 0) {
                val result: Any? = items[--size]
                items[size] = null
                result
            } else {
                null
            }
        }
    }

    /**
     * Releases an instance to the pool.
     *
     * @param instance An instance to return to the pool.
     */
    fun release(instance: PooledItem) {
        // When full, the instance is dropped silently. There is no duplicate check, so the same
        // object can occupy two slots.
        if (size < items.size) {
            items[size++] = instance
        }
    }

    /**
     * Releases an instance back to the pool, only if the instance is not already in the pool.
     *
     * @param instance An instance to return to the pool.
     */
    fun releaseSafely(instance: Any): Boolean {
        // This is a linear scan by identity. A duplicate throws, and false means only that the
        // pool is full.
        for (i in 0 until size) {
            if (items[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        if (size < items.size) {
            items[size++] = instance
            return true
        }
        return false
    }
}
