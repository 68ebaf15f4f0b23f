package model;

/** Where an RFID text value comes from: data group, its tag, entry view and tag entry. */
public final class RfidOrigin {
    public int dg;
    public int dgTag;
    public int entryView;
    public int tagEntry;
}
