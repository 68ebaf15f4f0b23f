package viewmodel;

import errors.ErrorInfo;
import handlers.RfidCallbackHandler;
import model.CoreResults;
import model.ResultCode;

/**
 * Hands a chip read to the screen's view model: notifications as status, the finished read as
 * result, or its error when there are no results.
 */
public final class RfidResultCallback implements RfidCallbackHandler {
    public final RfidViewModel viewModel;

    public RfidResultCallback(RfidViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResultCode(ResultCode resultCode) {
        viewModel.status.postValue(resultCode);
    }

    @Override
    public void onCompleted(int action, CoreResults results, ErrorInfo error) {
        if (results != null) {
            viewModel.result.postValue(results);
        } else {
            viewModel.error.postValue(error != null ? error : new ErrorInfo(action, "No results"));
        }
    }
}
