/*
 * In mode 0, shows the activity's PermissionDialogFragment when the activity is resumed, and
 * otherwise sets pendingBleStart so the start can happen later.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;

public final class FragmentShowTask implements Runnable {
    public final BleActivity owner;
    public final int mode;

    public FragmentShowTask(BleActivity owner, RequestResponseData data, boolean success, String message) {
        this.mode = 1;
        this.owner = owner;
    }

    public FragmentShowTask(BleActivity owner) {
        this.mode = 0;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BleActivity bleActivity = this.owner;
                if (bleActivity.activityResumed) {
                    if (bleActivity.readerFragment == null) {
                        // The dialog fragment is created once and kept on the activity for reuse.
                        bleActivity.readerFragment = new PermissionDialogFragment();
                    }
                    // Showing a fragment that is already added throws IllegalStateException, so a
                    // dialog that is added or visible is left alone; showNow commits immediately,
                    // with an empty tag.
                    if (!bleActivity.readerFragment.isVisible() && !bleActivity.readerFragment.isAdded()) {
                        bleActivity.readerFragment.showNow(bleActivity.getSupportFragmentManager(), "");
                    }
                    return;
                }
                // Show the dialog once the activity is resumed again
                bleActivity.pendingBleStart = true;
                return;
            default:
                return;
        }
    }
}
