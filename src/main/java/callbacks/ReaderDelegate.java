package callbacks;

import errors.ErrorInfo;
import model.CoreResults;

/**
 * Completion of a reader action: 0 complete, 3 cancelled, 4 error, 6 timeout, 7 sent to the service.
 */
public interface ReaderDelegate {
    void onCompleted(int action, CoreResults results, ErrorInfo error);
}
