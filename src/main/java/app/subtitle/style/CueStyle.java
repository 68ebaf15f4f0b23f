/*
 * Holds the start, end and flags of one styled text span. It also offers shared sets of accepted
 * keyword values and a whitespace-run pattern.
 */
package app.subtitle.style;

import java.util.regex.Pattern;

import com.google.common.collect.ImmutableSet;

public final class CueStyle {
    /**
     * Matches runs of one or more whitespace characters, so "dot  open" splits into two tokens.
     */
    public static final Pattern whitespacePattern = Pattern.compile("\\s+");
    public static final ImmutableSet<String> textCombineMode;
    public static final ImmutableSet<String> rubyPositionMode;
    public static final ImmutableSet<String> fillMode;
    public static final ImmutableSet<String> rubyAlignMode;
    public final int spanStart;
    public final int spanEnd;
    public final int spanFlags;

    static {
        textCombineMode = ImmutableSet.of("auto", "none");
        rubyPositionMode = ImmutableSet.of("dot", "sesame", "circle");
        fillMode = ImmutableSet.of("filled", "open");
        rubyAlignMode = ImmutableSet.of("after", "before", "outside");
    }

    public CueStyle(int start, int end, int flags) {
        this.spanStart = start;
        this.spanEnd = end;
        this.spanFlags = flags;
    }
}
