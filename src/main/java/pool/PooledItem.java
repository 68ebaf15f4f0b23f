package pool;

/**
 * Marks an object that may be returned to an {@link ObjectPool}.
 */
public interface PooledItem {
}
