// Left out of the build (README, "Left out"): SubtitleExtractor's seek loop as the first commit had it: it read
// the private track outputs of media3's SubtitleTranscodingExtractorOutput and their parsers, so it can't compile
// against the real library; seek() calls that class's resetSubtitleParsers() in its place. Its first-commit text
// follows unchanged; the build never compiles left-out/.
package app.subtitle;

import android.util.SparseArray;

public final class SubtitleExtractor {
            // in seek() when currentState is not null:
            for (int index = 0; index < ((SparseArray) currentState.d).size(); index++) {
                n_2 decoder = ((SubtitleTrackOutput) ((SparseArray) currentState.d).valueAt(index)).decoder;
                if (decoder != null) {
                    decoder.b();
                }
            }
}
