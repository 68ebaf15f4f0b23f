package model;

/** One value of a text field as one source gave it. */
public final class ValueItem {
    public String value;
    public String originalValue;
    public int containerType, pageIndex, probability;

    public ValueItem() {
    }

    public ValueItem(int containerType) {
        this.containerType = containerType;
    }
}
