/*
 * Stand-in for the BLE reader's chip access (device library, not served): the chip on the reader,
 * reached through the stand-in chip it holds.
 */
package chip;

import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

public final class ChipTagSource implements IUniversalNfcTag {
    public final IUniversalNfcTag chip;

    public ChipTagSource(IUniversalNfcTag chip) {
        this.chip = chip;
    }

    @Override
    public byte[] sendApduCommand(byte[] apdu) {
        return chip.sendApduCommand(apdu);
    }
}
