package app.subtitle;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.extractor.text.CueEncoder;
import androidx.media3.extractor.text.CuesWithTiming;

/**
 * Serves two unrelated callbacks, chosen by constructor. With a SubtitleTrackOutput owner it
 * writes decoded cues as a sample. With an EventTime owner it reports a bandwidth sample to
 * each analytics listener.
 */
public final class SubtitleSampleCallback implements Consumer, ListenerSet.Event {
    public final long timeUs;
    public final Object owner;
    public final int flags;
    public long bitrate;

    public SubtitleSampleCallback(SubtitleTrackOutput subtitleTrackOutput, long timeUs, int flags) {
        this.owner = subtitleTrackOutput;
        this.timeUs = timeUs;
        this.flags = flags;
    }

    @Override
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onBandwidthEstimate((AnalyticsListener.EventTime) this.owner, this.flags, this.timeUs, this.bitrate);
    }

    @Override
    public void accept(Object obj) {
        long adjustedTimeUs;
        CuesWithTiming cues = (CuesWithTiming) obj;
        SubtitleTrackOutput subtitleTrackOutput = (SubtitleTrackOutput) this.owner;
        Assertions.checkStateNotNull(subtitleTrackOutput.format);
        byte[] encoded = new CueEncoder().encode(cues.cues, cues.durationUs);
        ParsableByteArray scratch = subtitleTrackOutput.scratch;
        scratch.getClass();
        // scratch now holds exactly the encoded cues, and the size passed to d below must equal
        // the byte count given to sampleData.
        scratch.reset(encoded, encoded.length);
        subtitleTrackOutput.delegate.sampleData(scratch, encoded.length);
        long sampleTimeUs = this.timeUs;
        long cuesStartTimeUs = cues.startTimeUs;
        // Cues with no start time are accepted only when the format has no offset
        // (Long.MAX_VALUE), and the sample keeps its own time.
        if (cuesStartTimeUs == -9223372036854775807L) {
            Assertions.checkState(subtitleTrackOutput.format.subsampleOffsetUs == Long.MAX_VALUE);
        } else {
            long subsampleOffsetUs = subtitleTrackOutput.format.subsampleOffsetUs;
            // With no offset the cue start is relative to the sample: start 2_000_000 plus sample
            // 10_000_000 gives 12_000_000. With an offset, the offset replaces the sample time.
            if (subsampleOffsetUs == Long.MAX_VALUE) {
                adjustedTimeUs = cuesStartTimeUs + sampleTimeUs;
            } else {
                adjustedTimeUs = cuesStartTimeUs + subsampleOffsetUs;
            }
            sampleTimeUs = adjustedTimeUs;
        }
        int sampleFlags = this.flags;
        int length = encoded.length;
        subtitleTrackOutput.delegate.sampleMetadata(sampleTimeUs, sampleFlags, length, 0, null);
    }

    /**
     * In this form flags holds the load time in ms, timeUs the bytes loaded and bitrate the
     * estimate, which invoke reports.
     */
    public SubtitleSampleCallback(AnalyticsListener.EventTime eventTime, int count, long total, long extra) {
        this.owner = eventTime;
        this.flags = count;
        this.timeUs = total;
        this.bitrate = extra;
    }
}
