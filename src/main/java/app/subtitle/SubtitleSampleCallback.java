package app.subtitle;

import C0.t;

import W0.z_2;

import java.util.HashMap;

/**
 * Serves two unrelated callbacks, chosen by constructor. With a SubtitleTrackOutput owner it
 * writes decoded cues as a sample. With an H0.a_2 owner it adds timeUs and flags to per-key
 * totals.
 */
public final class SubtitleSampleCallback implements C0.c_2, C0.h_2 {
    public final long timeUs;
    public final Object owner;
    public final int flags;

    public SubtitleSampleCallback(SubtitleTrackOutput subtitleTrackOutput, long timeUs, int flags) {
        this.owner = subtitleTrackOutput;
        this.timeUs = timeUs;
        this.flags = flags;
    }

    @Override
    public void a(Object obj) {
        H0.j_2 stats = (H0.j_2) obj;
        stats.getClass();
        H0.a_2 eventTime = (H0.a_2) this.owner;
        z_2 periodId = eventTime.d;
        if (periodId != null) {
            String key = stats.b.d(eventTime.b, periodId);
            HashMap totals = stats.h;
            Long total = (Long) totals.get(key);
            HashMap counts = stats.g;
            Long count = (Long) counts.get(key);
            // Keys not seen before start from zero, so the first report stores timeUs and flags
            // unchanged.
            totals.put(key, Long.valueOf((total == null ? 0L : total.longValue()) + this.timeUs));
            counts.put(key, Long.valueOf((count != null ? count.longValue() : 0L) + this.flags));
        }
    }

    @Override
    public void accept(Object obj) {
        long adjustedTimeUs;
        b_2 cues = (b_2) obj;
        SubtitleTrackOutput subtitleTrackOutput = (SubtitleTrackOutput) this.owner;
        C0.a_2.k(subtitleTrackOutput.format);
        byte[] encoded = O6.a_2.m(cues.a, cues.c);
        t scratch = subtitleTrackOutput.scratch;
        scratch.getClass();
        // scratch now holds exactly the encoded cues, and the size passed to d below must equal
        // the byte count given to b.
        scratch.E(encoded.length, encoded);
        subtitleTrackOutput.delegate.b(encoded.length, scratch);
        long sampleTimeUs = this.timeUs;
        long cuesStartTimeUs = cues.b;
        // Cues with no start time are accepted only when the format has no offset
        // (Long.MAX_VALUE), and the sample keeps its own time.
        if (cuesStartTimeUs == -9223372036854775807L) {
            C0.a_2.j(subtitleTrackOutput.format.r == Long.MAX_VALUE);
        } else {
            long subsampleOffsetUs = subtitleTrackOutput.format.r;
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
        subtitleTrackOutput.delegate.d(sampleTimeUs, sampleFlags, length, 0, null);
    }

    /**
     * In this form flags holds a count and timeUs a running total, which a adds into the two maps.
     */
    public SubtitleSampleCallback(H0.a_2 eventTime, int count, long total, long extra) {
        this.owner = eventTime;
        this.flags = count;
        this.timeUs = total;
    }
}
