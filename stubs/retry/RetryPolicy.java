// Stand-in for an unidentified library's retry policy (only handed to ContentHolder's constructor).
package retry;

public interface RetryPolicy {
}
