package app.clustering;

import java.util.HashMap;

/**
 * The cluster renderer's marker cache (kind 0): which item or cluster each map marker shows.
 */
public final class BaseReaderActivity {
    public final int kind;
    public final HashMap markers = new HashMap();

    public BaseReaderActivity(int kind) {
        this.kind = kind;
    }
}
