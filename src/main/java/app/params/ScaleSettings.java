/*
 * Mutable holder of indices plus a scale and a quality that default to 1.0 and 100.
 */
package app.params;

public final class ScaleSettings {

    public int[] indices;
    public float scale = 1.0f;
    public int quality = 100;
}
