/*
 * Tests ObjectPool, a last-in-first-out store of PooledItem with a fixed size. It drops releases
 * once full, rejects a second release of the same instance, and refuses a size of 0.
 */
package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {
    static final class Item implements PooledItem {
    }

    @Test // LIFO pool that drops releases beyond its size
    public void acquiresLastReleasedFirstAndDropsWhenFull() {
        // With size 2, a and b fill the pool and c is dropped. Acquires then give b, then a, then
        // null once the pool is empty.
        ObjectPool pool = new ObjectPool(2);
        Item a = new Item(), b = new Item(), c = new Item();
        pool.release(a);
        pool.release(b);
        pool.release(c);
        assertEquals(b, pool.acquire());
        assertEquals(a, pool.acquire());
        assertNull(pool.acquire());
        // The default-size pool accepts c, so releaseSafely reports true.
        assertTrue(new ObjectPool().releaseSafely(c));
    }

    @Test
    public void rejectsDuplicatesAndEmptyPools() {
        ObjectPool pool = new ObjectPool();
        Item a = new Item();
        pool.releaseSafely(a);
        assertEquals("Already in the pool!",
                assertThrows(IllegalStateException.class, () -> pool.releaseSafely(a)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
    }
}
