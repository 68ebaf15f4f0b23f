/*
 * Holds two Integer bounds and rejects a lower bound above the upper one. A null bound throws
 * NullPointerException from compareTo.
 */
package app.gallery;

/**
 * Range of integers.
 */
public final class IntRange {
    public final Integer lower;
    public final Integer upper;

    public IntRange(Integer lower, Integer upper) {
        this.lower = lower;
        this.upper = upper;
        if (lower.compareTo(upper) > 0)
            throw new IllegalArgumentException("lower must be less than or equal to upper");
    }
}
