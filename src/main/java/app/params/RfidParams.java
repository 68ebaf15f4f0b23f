package app.params;

/**
 * The RFID part of the scan parameters: value holds paIgnoreNotificationCodes (the PA notification
 * codes the chip read ignores), which ScanParams.toJson writes under "rfid".
 */
public final class RfidParams {
    public int[] value;
}
