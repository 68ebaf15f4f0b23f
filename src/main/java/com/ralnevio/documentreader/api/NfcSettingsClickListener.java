package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.view.View;

/**
 * The RFID screen's "turn on" button while NFC is off (the role that was kind 4 of the chat's
 * ClickHandler2): opens the system NFC settings screen.
 */
public final class NfcSettingsClickListener implements View.OnClickListener {
    public final RfidActivity activity;

    public NfcSettingsClickListener(RfidActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int flag = RfidActivity.INITIAL_STATE;
        RfidActivity rfidActivity = this.activity;
        rfidActivity.getClass();
        // Opens the system NFC settings screen.
        rfidActivity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
    }
}
