/*
 * Closes the RFID screen when skip is tapped. It sets needToStopPolling first so that
 * releaseBleDevice stops BLE polling, then finishes the activity with result code 3 and no error.
 * Type 0 is installed in onCreate; any other type, installed by showNfcState, also clears
 * callbackHandler afterwards.
 */
package com.ralnevio.documentreader.api;

import android.view.View;

public final class SkipClickListener implements View.OnClickListener {
    public final int type;
    public final RfidActivity activity;

    public SkipClickListener(RfidActivity contract, int type) {
        this.type = type;
        this.activity = contract;
    }

    @Override
    public final void onClick(View view) {
        DocumentReaderCore.getInstance().logger.debug("Clicked on skip button");
        RfidActivity activity = this.activity;
        activity.needToStopPolling = true;
        activity.releaseBleDevice();
        DocumentReaderCore core = DocumentReaderCore.getInstance();
        core.finishActivityWithResult(activity, 3, null);
        if (type != 0) {
            activity.callbackHandler = null;
        }
    }
}
