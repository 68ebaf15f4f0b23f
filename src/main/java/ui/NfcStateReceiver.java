package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.documentreader.api.RfidActivity;

/**
 * Broadcasts a screen listens to; kind 3: the NFC adapter was switched on or off, so the chip
 * reading screen updates its NFC dispatch.
 */
public final class NfcStateReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public NfcStateReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((RfidActivity) owner).updateNfcDispatch();
    }
}
