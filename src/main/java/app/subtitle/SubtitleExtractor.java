package app.subtitle;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.SubtitleTranscodingExtractorOutput;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

/**
 * Wraps another extractor. Every call passes straight to it, except that init routes its output
 * through a new state object, and a seek first resets each track's parser.
 */
public final class SubtitleExtractor implements Extractor {
    public SubtitleTranscodingExtractorOutput state;
    public final Extractor extractor;
    public final SubtitleParser.Factory output;

    public SubtitleExtractor(Extractor extractor, SubtitleParser.Factory output) {
        this.extractor = extractor;
        this.output = output;
    }

    @Override
    public final void seek(long position, long timeUs) {
        SubtitleTranscodingExtractorOutput currentState = this.state;
        // state is null until init has run, so a seek before that reaches only the wrapped extractor.
        if (currentState != null) {
            currentState.resetSubtitleParsers();
        }
        this.extractor.seek(position, timeUs);
    }

    @Override
    public final Extractor getUnderlyingImplementation() {
        return this.extractor;
    }

    @Override
    public final boolean sniff(ExtractorInput input) throws IOException {
        return this.extractor.sniff(input);
    }

    @Override
    public final List getSniffFailureDetails() {
        return ImmutableList.of();
    }

    @Override
    public final void init(ExtractorOutput extractorOutput) {
        // The wrapped extractor is handed newState rather than extractorOutput, so its tracks are
        // reached through this wrapper.
        SubtitleTranscodingExtractorOutput newState = new SubtitleTranscodingExtractorOutput(extractorOutput, this.output);
        this.state = newState;
        this.extractor.init(newState);
    }

    @Override
    public final int read(ExtractorInput input, PositionHolder positionHolder) throws IOException {
        return this.extractor.read(input, positionHolder);
    }

    @Override // e1.o_2
    public final void release() {
        this.extractor.release();
    }
}
