package handlers;

import callbacks.ReaderDelegate;
import model.ResultCode;

/**
 * Completion of a chip read, and the core's notifications while it reads.
 */
public interface RfidCallbackHandler extends ReaderDelegate {
    void onResultCode(ResultCode resultCode);
}
