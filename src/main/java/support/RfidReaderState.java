/*
 * Static chip-reading flags and the PACE state, shared by every caller in the process; paceState
 * starts as a fresh PaceState, never null.
 */
package support;

import com.ralnevio.documentreader.api.PaceState;

/**
 * Process-wide state of chip reading.
 */
public final class RfidReaderState {
    public static boolean nfcSupported;
    public static boolean nfcAvailable;
    public static boolean reading;
    public static boolean readFailed;
    public static boolean forceRetry;
    public static PaceState paceState = new PaceState();

    private RfidReaderState() {
    }
}
