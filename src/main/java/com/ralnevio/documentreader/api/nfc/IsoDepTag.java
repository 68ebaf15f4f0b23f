/*
 * Sends each APDU through IsoDep, connecting first when the link is down, and reports an
 * IOException as a null answer.
 */
package com.ralnevio.documentreader.api.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * A chip found over NFC (IsoDep); timeout in milliseconds, 0 or less keeps the system's.
 */
public final class IsoDepTag implements IUniversalNfcTag {
    public final IsoDep isoDep;
    public final float timeout;

    public IsoDepTag(IsoDep isoDep, float timeout) {
        this.isoDep = isoDep;
        this.timeout = timeout;
    }

    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        try {
            if (!isoDep.isConnected()) {
                isoDep.connect();
            }
            if (timeout > 0) {
                // The timeout is set again on every call. The cast drops any fraction, so 1500.7
                // becomes 1500 ms.
                isoDep.setTimeout((int) timeout);
            }
            return isoDep.transceive(apdu);
        } catch (IOException e) {
            return null;
        }
    }
}
