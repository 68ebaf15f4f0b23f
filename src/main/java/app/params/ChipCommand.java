/*
 * Base for chip commands built around either a BLE wrapper or a raw payload. Both fields are final
 * and each constructor path assigns one of them, so the wrapper-side constructors leave payload
 * null and the payload-side ones leave wrapper null. Only the (name, payload) constructor sets
 * name, and only the two byte-array constructors set data.
 */
package app.params;

import com.ralnevio.common.ble.BLEWrapper;

import org.json.JSONObject;

public abstract class ChipCommand {

    /**
     * Tri-state flag that stays null until set, which is distinct from false.
     */
    public Boolean supported = null;
    public boolean connected;
    public JSONObject response = null;
    public final byte[] payload;

    public final BLEWrapper wrapper;

    public String name;

    public byte[] data;

    public ChipCommand(BLEWrapper wrapper) {
        this.wrapper = wrapper;
        this.payload = null;
    }

    public ChipCommand(BLEWrapper wrapper, int code) {
        this(wrapper);
        this.name = null;
        this.data = null;
    }

    public ChipCommand(BLEWrapper wrapper, byte[] data) {
        this(wrapper);
        this.data = data;
        this.name = null;
    }

    public ChipCommand(byte[] payload) {
        this.payload = payload;
        this.wrapper = null;
    }

    public ChipCommand(String name, byte[] payload) {
        this(payload);
        this.name = name;
        this.data = null;
    }

    public ChipCommand(byte[] payload, byte[] data) {
        this(payload);
        this.data = data;
        this.name = null;
    }
}
