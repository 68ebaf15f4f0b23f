package payloads;

import errors.ErrorInfo;
import model.CoreResults;

/**
 * A completion for the Dart side: action, results and error.
 */
public final class ResultPayload {
    public final int action;
    public final CoreResults results;
    public final ErrorInfo error;

    public ResultPayload(int action, CoreResults results, ErrorInfo error) {
        this.action = action;
        this.results = results;
        this.error = error;
    }
}
