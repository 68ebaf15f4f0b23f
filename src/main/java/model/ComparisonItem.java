package model;

/** How a text field's values from two sources compare. */
public final class ComparisonItem {
    public int status;
    public int leftType;
    public int rightType;
}
