/*
 * Returns RfidActivity to its standby screen. Type 0 only redraws standby. Any other type first
 * clears readingInProgress, so startAnimations uses the 500 ms delay. It then sets the view
 * model's progress, status, readingState, error and result to null and calls reset(). The
 * activity's stateResetRunnable field holds type 1.
 */
package com.ralnevio.documentreader.api;

import viewmodel.RfidViewModel;

public final class StateResetRunnable implements Runnable {

    public final int type;
    public final RfidActivity activity;

    public StateResetRunnable(RfidActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (type == 0) {
            activity.showStandbyState();
            return;
        }
        activity.readingInProgress = false;
        activity.showStandbyState();
        RfidViewModel viewModel = activity.viewModel;
        viewModel.progress.setValue(null);
        viewModel.status.setValue(null);
        viewModel.readingState.setValue(null);
        viewModel.error.setValue(null);
        viewModel.result.setValue(null);
        viewModel.reset();
    }
}
