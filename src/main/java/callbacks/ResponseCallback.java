package callbacks;

import com.ralnevio.documentreader.api.DocumentReaderCore;

import errors.ErrorInfo;
import model.CoreResults;

/**
 * Completion of an online recognition: the results become the reader's, the core is free again,
 * and the caller's delegate is told.
 */
public final class ResponseCallback implements ReaderDelegate {
    public final ReaderDelegate delegate;
    public final int kind;

    public ResponseCallback(ReaderDelegate delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void onCompleted(int action, CoreResults results, ErrorInfo error) {
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        if (results != null) {
            core.results = results;
        }
        core.core.inProcess = false;
        if (delegate != null) {
            delegate.onCompleted(action, results, error);
        }
    }
}
