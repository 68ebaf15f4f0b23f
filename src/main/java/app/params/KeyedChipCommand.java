/*
 * Payload-based chip command; both constructors use the ChipCommand paths that leave wrapper null.
 */
package app.params;

public final class KeyedChipCommand extends ChipCommand {

    public KeyedChipCommand(byte[] payload, byte[] data) {
        super(payload, data);
    }

    public KeyedChipCommand(String name, byte[] payload) {
        super(name, payload);
    }
}
