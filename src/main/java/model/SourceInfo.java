package model;

/** A source of text values (visual zone, MRZ, barcode, chip) and its validity. */
public final class SourceInfo {
    public int containerType;
    public String source;
    public int validityStatus;
}
