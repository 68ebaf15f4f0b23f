package picker;

/**
 * One choice of the quick-reply picker: the label shown and the value sent back.
 */
public class PickerItem {
    public boolean selected;
    public String value;
    public String label;
}
