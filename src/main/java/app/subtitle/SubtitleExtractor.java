package app.subtitle;

import android.util.SparseArray;

import e1.s_2;

import java.io.IOException;
import java.util.List;

import k5.H_2;
import k5.J_2;
import k5.d0_2;

/**
 * Wraps another extractor. Every call passes straight to it, except that h routes its output
 * through a new state object, and a seek first visits each track's decoder.
 */
public final class SubtitleExtractor implements e1.o_2 {
    public A3.f_2 state;
    public final e1.o_2 extractor;
    public final b5.e_2 output;

    public SubtitleExtractor(e1.o_2 extractor, b5.e_2 output) {
        this.extractor = extractor;
        this.output = output;
    }

    @Override // e1.o_2
    public final void a(long position, long timeUs) {
        A3.f_2 currentState = this.state;
        // state is null until h has run, so a seek before that reaches only the wrapped extractor.
        if (currentState != null) {
            for (int index = 0; index < ((SparseArray) currentState.d).size(); index++) {
                n_2 decoder = ((SubtitleTrackOutput) ((SparseArray) currentState.d).valueAt(index)).decoder;
                if (decoder != null) {
                    decoder.b();
                }
            }
        }
        this.extractor.a(position, timeUs);
    }

    @Override // e1.o_2
    public final e1.o_2 d() {
        return this.extractor;
    }

    @Override // e1.o_2
    public final boolean f(e1.p_2 input) {
        return this.extractor.f(input);
    }

    @Override // e1.o_2
    public final List g() {
        H_2 empty = J_2.b;
        return d0_2.e;
    }

    @Override // e1.o_2
    public final void h(e1.q_2 extractorOutput) {
        // The wrapped extractor is handed newState rather than extractorOutput, so its tracks are
        // reached through this wrapper.
        A3.f_2 newState = new A3.f_2(extractorOutput, this.output);
        this.state = newState;
        this.extractor.h(newState);
    }

    @Override // e1.o_2
    public final int j(e1.p_2 input, s_2 positionHolder) throws IOException {
        return this.extractor.j(input, positionHolder);
    }

    @Override // e1.o_2
    public final void release() {
        this.extractor.release();
    }
}
