package model;

/** Whether a text field's value from one source is valid. */
public final class ValidityItem {
    public int status;
    public int sourceType;
}
