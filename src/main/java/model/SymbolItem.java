package model;

import android.graphics.Rect;

/** One recognised character: its code, certainty and place. */
public final class SymbolItem {
    public int code;
    public int probability;
    public Rect rect;
}
