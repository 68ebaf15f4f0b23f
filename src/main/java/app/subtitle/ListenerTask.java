package app.subtitle;

import androidx.media3.decoder.DecoderOutputBuffer;

import media.queue.TimedDecoder;

/**
 * Small callback chosen by kind: 6 takes a released output buffer back into its TimedDecoder;
 * 22 and 23 only hold their target for the chat's thread-state callback.
 */
public final class ListenerTask implements DecoderOutputBuffer.Owner {
    public final Object target;
    public final int kind;

    public ListenerTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void releaseOutputBuffer(DecoderOutputBuffer buffer) {
        buffer.clear();
        ((TimedDecoder) target).outputBuffers.add(buffer);
    }
}
