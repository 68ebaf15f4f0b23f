package model;

import android.graphics.Rect;

import java.util.ArrayList;

/** One value of a text field as one source gave it. */
public final class ValueItem {
    public String value;
    public String originalValue;
    public int containerType, pageIndex, probability;
    public RfidOrigin rfidOrigin;
    public Rect fieldRect;
    public ArrayList originalSymbols = new ArrayList();

    public ValueItem() {
    }

    public ValueItem(int containerType) {
        this.containerType = containerType;
    }
}
