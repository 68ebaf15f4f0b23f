/*
 * Concrete chip command tied to a BLE wrapper; both constructors delegate to the wrapper-based
 * ChipCommand constructors.
 */
package app.params;

import com.ralnevio.common.ble.BLEWrapper;

public final class BleChipCommand extends ChipCommand {

    public BleChipCommand(BLEWrapper wrapper, int code) {
        super(wrapper, code);
    }

    public BleChipCommand(BLEWrapper wrapper, byte[] data) {
        super(wrapper, data);
    }
}
