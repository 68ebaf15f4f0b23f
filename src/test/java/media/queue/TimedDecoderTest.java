/*
 * Tests the timed subtitle decoder's input/output queueing and ContentHolder's per-key short
 * buffers. The Decoder subclass decodes nothing and always reports output, so only the base
 * class's queueing is exercised. Inputs come out in time order once setPositionUs reaches them,
 * with end of stream last. Only one input buffer may be out at a time, and inputs before the
 * output start time are dropped.
 */
package media.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import app.subtitle.TextOutputBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedDecoderTest {
    /** A decoder that has output after every decoded buffer. */
    static final class Decoder extends TimedDecoder {
        public String getName() { return "test"; }
        public boolean hasOutput() { return true; }
        public void decodeBuffer(TimedBuffer inputBuffer) { }
        public Subtitle createOutputBuffer() { return new TextOutputBuffer(); }
    }

    /**
     * The buffer must come from dequeueInputBuffer, because queueInputBuffer refuses a buffer the
     * decoder did not hand out. Dequeuing again before queuing throws.
     */
    static void queue(TimedDecoder decoder, long timeUs, int flags) {
        SubtitleInputBuffer buffer = decoder.dequeueInputBuffer();
        buffer.timeUs = timeUs;
        buffer.setFlags(flags);
        decoder.queueInputBuffer(buffer);
    }

    @Test // inputs come out in time order once the position reaches them; end of stream last
    public void outputsDueBuffersInTimeOrder() {
        Decoder decoder = new Decoder();
        // End of stream is queued first with C.TIME_END_OF_SOURCE, yet the later assertions expect
        // it to come out after both timed inputs.
        queue(decoder, C.TIME_END_OF_SOURCE, C.BUFFER_FLAG_END_OF_STREAM);
        queue(decoder, 2000, 0);
        queue(decoder, 1000, 0);
        // At position 1500 only the input at 1000 is due, so the input at 2000 stays queued and
        // the next dequeue gives null.
        decoder.setPositionUs(1500);
        TextOutputBuffer first = decoder.dequeueOutputBuffer();
        assertEquals(1000, first.timeUs);
        assertNull(decoder.dequeueOutputBuffer());
        first.release();
        // Long.MAX_VALUE makes every remaining input due, including the end-of-stream one.
        decoder.setPositionUs(Long.MAX_VALUE);
        assertEquals(2000, decoder.dequeueOutputBuffer().timeUs);
        assertTrue(decoder.dequeueOutputBuffer().isEndOfStream());
        assertNull(decoder.dequeueOutputBuffer());
    }

    @Test
    public void refusesForeignBuffersAndDropsEarlyOnes() {
        Decoder decoder = new Decoder();
        decoder.dequeueInputBuffer();
        // A second dequeue before the first buffer is queued throws.
        assertThrows(IllegalStateException.class, decoder::dequeueInputBuffer);
        assertThrows(IllegalArgumentException.class, () -> decoder.queueInputBuffer(new SubtitleInputBuffer()));
        // After flush, queue can dequeue again without throwing, so flush frees the outstanding
        // input buffer.
        decoder.flush();
        // With the output start at 5000, the input at 1000 is dropped and never comes out, even at
        // the maximum position.
        decoder.setOutputStartTimeUs(5000);
        queue(decoder, 1000, 0);
        decoder.setPositionUs(Long.MAX_VALUE);
        assertNull(decoder.dequeueOutputBuffer());
    }

    @Test // one direct buffer per key, reused while large enough, replaced when too small
    public void shortBufferPerKey() {
        ContentHolder buffers = new ContentHolder(21);
        java.nio.ShortBuffer first = buffers.getOrCreateShortBuffer(1024, "pcm");
        assertTrue(first.isDirect());
        assertEquals(1024, first.capacity());
        // A request of 512 fits the existing capacity of 1024, so the same buffer comes back with
        // its limit set to 512.
        assertTrue(first == buffers.getOrCreateShortBuffer(512, "pcm"));
        assertEquals(512, first.limit());
        // A request of 2048 exceeds 1024, so the key gets a new buffer of capacity 2048.
        assertEquals(2048, buffers.getOrCreateShortBuffer(2048, "pcm").capacity());
        // Each key has its own buffer, even when the request would fit another key's buffer.
        assertTrue(first != buffers.getOrCreateShortBuffer(512, "other"));
    }
}
