package handlers;

import errors.ErrorInfo;

/**
 * Told once when an initialisation of the reader ends.
 */
public interface ResultHolder {
    void onInitCompleted(boolean success, ErrorInfo error);
}
