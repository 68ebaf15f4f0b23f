package rfid;

import delegates.ErrorDelegate;
import errors.ErrorInfo;
import viewmodel.RfidViewModel;

/**
 * End of the backend session start of the chip-reading screen: loading stops, and an error is
 * handed on as the screen's request error.
 */
public final class RfidSessionListener implements ErrorDelegate {
    public final RfidViewModel viewModel;

    public RfidSessionListener(RfidViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onError(ErrorInfo error) {
        viewModel.page.setValue(false);
        if (error != null) {
            viewModel.sessionActive.setValue(false);
            viewModel.request.setValue(error);
        }
    }
}
