package app.clustering;

import java.util.HashMap;

/**
 * The cluster renderer's marker cache (kind 0): which item or cluster each map marker shows.
 */
public final class MarkerCache {
    public final int kind;
    public final HashMap markers = new HashMap();

    public MarkerCache(int kind) {
        this.kind = kind;
    }
}
