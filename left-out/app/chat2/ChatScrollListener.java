// Left out of the build (README, "Left out"): ChatScrollListener's kinds other than 0 as the first commit had them:
// recyclerview's package-private FastScroller.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import T1.k_2;

public final class ChatScrollListener {
            // in onScrolled()'s switch (kind):
            default:
                int hOffsetComputed = recyclerView.computeHorizontalScrollOffset();
                int vOffsetComputed = recyclerView.computeVerticalScrollOffset();
                k_2 state = (k_2) owner;
                // Each axis qualifies only when its scroll range exceeds r (or q) and that value
                // is at least a.
                state.t = state.s.computeVerticalScrollRange() - state.r > 0 &&
                                           state.r >= state.a;
                state.u = state.s.computeHorizontalScrollRange() - state.q > 0 &&
                                             state.q >= state.a;
                if (state.t || state.u) {
                    if (state.t) {
                        // For example, r 1000, range 4000 and offset 1000 give l = 1000 * (500 +
                        // 1000) / 4000 = 375 and k = min(1000, 1000000 / 4000) = 250.
                        state.l = (int) (((float) state.r) * (((float) state.r) / 2.0f + ((float) vOffsetComputed)) / ((float) state.s.computeVerticalScrollRange()));
                        state.k = Math.min(state.r, (state.r * state.r) / state.s.computeVerticalScrollRange());
                    }
                    if (state.u) {
                        state.o = (int) (((float) state.q) * (((float) state.q) / 2.0f + ((float) hOffsetComputed)) / ((float) state.s.computeHorizontalScrollRange()));
                        state.n = Math.min(state.q, (state.q * state.q) / state.s.computeHorizontalScrollRange());
                    }
                    // g(1) is called only from v 0 or 1. g(0) runs when neither axis qualifies and
                    // v is not already 0.
                    if (state.v == 0 || state.v == 1) {
                        state.g(1);
                        break;
                    }
                } else if (state.v != 0) {
                    state.g(0);
}
