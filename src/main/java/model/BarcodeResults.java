package model;

import java.util.ArrayList;

/** The barcodes of the results. */
public final class BarcodeResults {
    public ArrayList items = new ArrayList();
}
