package app.subtitle.style;

import java.util.regex.Pattern;

import app.collect.ValueSet;

public final class CueStyle {
    public static final Pattern whitespacePattern = Pattern.compile("\\s+");
    public static final ValueSet textCombineMode;
    public static final ValueSet rubyPositionMode;
    public static final ValueSet fillMode;
    public static final ValueSet rubyAlignMode;
    public final int spanStart;
    public final int spanEnd;
    public final int spanFlags;

    static {
        // Each leading count equals the number of names passed after it; keep them equal when
        // changing a set.
        textCombineMode = ValueSet.construct(2, "auto", "none");
        rubyPositionMode = ValueSet.construct(3, "dot", "sesame", "circle");
        fillMode = ValueSet.construct(2, "filled", "open");
        rubyAlignMode = ValueSet.construct(3, "after", "before", "outside");
    }

    /**
     * Bounds and flags are stored as given, with no check that start is at most end.
     */
    public CueStyle(int start, int end, int flags) {
        this.spanStart = start;
        this.spanEnd = end;
        this.spanFlags = flags;
    }
}
