/*
 * Plain public-field holder pairing a code, label, weight and payload with ScanParams.
 */
package app.params;

public final class FieldValue {

    public int code;
    public ScanParams params;
    public String label;
    public float weight;
    public Object payload;
}
