package app.chat2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import T1.L_2;
import T1.k_2;
import mitanix.core.DrawableUtils;

// Anonymous scroll listeners.
public final class ChatScrollListener extends L_2 {
    
    /**
     * Kind 0 expects a ChatFragment owner. Any other kind casts the owner to k_2.
     */
    public final int kind;
    public final Object owner;

    public ChatScrollListener (Object owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void b(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                // If the first child has moved below the top padding, clear the layout manager's flag.
                ChatFragment fragment = (ChatFragment) owner;
                fragment.chatAdapter.getClass();
                if (ChatAdapter.messages.size() > 0) {
                    View firstView = fragment.layoutManager.u(0);
                    // The flag is cleared only when the first child's top sits below the list's
                    // top padding.
                    if (firstView != null && firstView.getY() > (float) fragment.messageList.getPaddingTop()) {
                        if (fragment.layoutManager.v) {
                            fragment.layoutManager.d1(false);
                        }
                    }
                    fragment.style.getClass();
                }
                break;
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
                break;
        }
    }

    @Override
    public void a(RecyclerView recyclerView, int newState) {
        switch (this.kind) {
            case 0:
                ChatFragment chatFragment = (ChatFragment) owner;
                if (chatFragment.getView() != null) {
                    if (chatFragment.getView().findViewById(R.id.attachments_view) != null) {
                        ((AppCompatImageView) chatFragment.getView().findViewById(R.id.location_button)).setImageDrawable(
                            DrawableUtils.getTinted(chatFragment.getActivity(), R.drawable.vi_location_2,
                                chatFragment.style.colorSecondary));
                    }
                    chatFragment.resetAttachments();
                }
                chatFragment.layoutManager.N0();
                chatFragment.style.getClass();
                break;
            default:
                break;
        }
    }
}
