package com.ralnevio.documentreader.api.nfc;

/**
 * A chip the core talks to: one APDU in, the chip's answer out (null when the exchange failed).
 */
public interface IUniversalNfcTag {
    byte[] sendApduCommand(byte[] apdu);
}
