package rfid;

/** One raw data group read from the chip (base64) and its field type. */
public final class RfidRawData {
    public String data;
    public int fieldType;
}
