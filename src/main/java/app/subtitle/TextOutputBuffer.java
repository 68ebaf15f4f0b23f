package app.subtitle;

import androidx.media3.decoder.DecoderOutputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;

/**
 * An output buffer of a timed subtitle decoder; release hands it back to its owner.
 */
public final class TextOutputBuffer extends SubtitleOutputBuffer {
    public DecoderOutputBuffer.Owner owner;

    @Override
    public final void release() {
        owner.releaseOutputBuffer(this);
    }
}
