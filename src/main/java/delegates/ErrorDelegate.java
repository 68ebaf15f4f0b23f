package delegates;

import errors.ErrorInfo;

/**
 * Told when a session start ends: a null error means the session is ready.
 */
public interface ErrorDelegate {
    void onError(ErrorInfo error);
}
