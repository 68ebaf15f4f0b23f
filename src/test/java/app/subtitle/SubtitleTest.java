/*
 * Tests the subtitle pieces built on media3: an extractor wrapper and a track output that turn
 * text subtitle samples into encoded cues, a bandwidth callback, and the TTML emphasis keyword
 * sets. Sink stands in for the final TrackOutput and records the format, the sample bytes and the
 * sample time; cueText decodes those bytes back with CueDecoder. The sample helper writes a whole
 * text as one key-frame sample, data first and metadata second, which is the order TrackOutput
 * expects.
 */
package app.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.text.CueDecoder;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import app.subtitle.style.CueStyle;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    /** Records what reaches the end of a track. */
    static final class Sink implements TrackOutput {
        Format format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * Stays -1 until a sample's metadata arrives.
         */
        long timeUs = -1;

        public void format(Format f) { format = f; }
        /**
         * Only the ParsableByteArray path is used by these tests, so a DataReader write fails at
         * once.
         */
        public int sampleData(DataReader input, int length, boolean end, int part) { throw new UnsupportedOperationException(); }
        /**
         * Copies length bytes from the current position and then skips them, so the array's
         * position advances as it would for a real output.
         */
        public void sampleData(ParsableByteArray d, int length, int part) { data.write(d.getData(), d.getPosition(), length); d.skipBytes(length); }
        public void sampleMetadata(long t, int flags, int size, int offset, CryptoData crypto) { timeUs = t; }

        String cueText() {
            byte[] b = data.toByteArray();
            // Decodes the recorded bytes as one cue list starting at time 0 and returns the first
            // cue's text, so it fails if no cue was written.
            return new CueDecoder().decode(0, b, 0, b.length).cues.get(0).text.toString();
        }
    }

    static Format text(String mime) {
        return new Format.Builder().setSampleMimeType(mime).build();
    }

    static void sample(TrackOutput out, String text, long timeUs, TrackOutput.CryptoData crypto) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // The two-argument sampleData writes into the main part; the metadata then gives the size
        // just written with offset 0 and marks the sample as a key frame.
        out.sampleData(new ParsableByteArray(b), b.length);
        out.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, b.length, 0, crypto);
    }

    @Test // an extractor's SubRip track comes out as encoded cues
    public void extractorTranscodesTextTracks() throws Exception {
        Sink sink = new Sink();
        // The fake source declares one SubRip text track with id 0, emits a single cue sample at
        // time 0 and then reports end of input.
        Extractor source = new Extractor() {
            TrackOutput track;
            public boolean sniff(ExtractorInput input) { return true; }
            public void init(ExtractorOutput output) {
                track = output.track(0, C.TRACK_TYPE_TEXT);
                track.format(text("application/x-subrip"));
            }
            public int read(ExtractorInput input, PositionHolder position) {
                sample(track, "1\n00:00:00,000 --> 00:00:01,000\nHello\n", 0, null);
                return RESULT_END_OF_INPUT;
            }
            public void seek(long position, long timeUs) { }
            public void release() { }
        };
        // SubtitleExtractor wraps the source and intercepts the track that the source creates, so
        // the sink sees transcoded output rather than raw SubRip.
        SubtitleExtractor extractor = new SubtitleExtractor(source, new DefaultSubtitleParserFactory());
        extractor.init(new ExtractorOutput() {
            public TrackOutput track(int id, int type) { return sink; }
            public void endTracks() { }
            public void seekMap(androidx.media3.extractor.SeekMap seekMap) { }
        });
        // The fake ignores its input and its position holder, so null is passed for both.
        assertEquals(Extractor.RESULT_END_OF_INPUT, extractor.read(null, null));
        extractor.seek(0, 0);
        // The transcoded track is typed application/x-media3-cues, and the original SubRip MIME
        // type is kept in codecs.
        assertEquals("application/x-media3-cues", sink.format.sampleMimeType);
        assertEquals("application/x-subrip", sink.format.codecs);
        assertEquals("Hello", sink.cueText());
    }

    @Test // one WebVTT track; unknown formats pass through; DRM is refused
    public void trackOutputWritesCuesAtTheSampleTime() {
        Sink sink = new Sink();
        SubtitleTrackOutput output = new SubtitleTrackOutput(sink, new DefaultSubtitleParserFactory());
        output.format(text("text/vtt"));
        // The WebVTT cue starts at 0 in the text, but the output sample is stamped with the input
        // sample time of 10,000,000 µs.
        sample(output, "WEBVTT\n\n00:00.000 --> 00:01.000\nHi\n", 10_000_000, null);
        assertEquals(10_000_000, sink.timeUs);
        assertEquals("Hi", sink.cueText());
        // Encrypted samples are refused with IllegalArgumentException, and so is a non-text video
        // format.
        assertThrows(IllegalArgumentException.class, () -> sample(output, "WEBVTT\n",
                0, new TrackOutput.CryptoData(C.CRYPTO_MODE_AES_CTR, new byte[16], 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> output.format(text("video/avc")));

        // A text MIME type with no parser in the factory is passed to the sink unchanged.
        output.format(text("text/x-unknown"));
        assertEquals("text/x-unknown", sink.format.sampleMimeType);
    }

    @Test // a bandwidth sample reaches the analytics listener
    public void bandwidthSampleIsReported() {
        AnalyticsListener.EventTime time = new AnalyticsListener.EventTime(
                0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0);
        long[] got = new long[3];
        // The callback holds 250 elapsed ms, 10,000 bytes and a bitrate of 320,000, and passes
        // them with its event time to onBandwidthEstimate.
        new SubtitleSampleCallback(time, 250, 10_000, 320_000).invoke(new AnalyticsListener() {
            @Override
            public void onBandwidthEstimate(EventTime t, int ms, long bytes, long bitrate) {
                got[0] = ms;
                got[1] = bytes;
                got[2] = bitrate;
            }
        });
        assertEquals(250, got[0]);
        assertEquals(10_000, got[1]);
        assertEquals(320_000, got[2]);
    }

    @Test // the TTML text-emphasis keyword sets
    public void emphasisKeywords() {
        // rubyPositionMode contains sesame, and fillMode does not contain the arbitrary keyword x.
        assertTrue(CueStyle.rubyPositionMode.contains("sesame"));
        assertFalse(CueStyle.fillMode.contains("x"));
    }
}
