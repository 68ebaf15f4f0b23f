// Left out of the build (README, "Left out"): SubtitleSampleCallback's bandwidth role as the first commit had it:
// it added the sample into the private per-key maps of media3's MediaMetricsListener, so it can't compile against
// the real library; invoke() hands the sample to AnalyticsListener.onBandwidthEstimate in its place. Its
// first-commit text follows unchanged, with the imports that only it used; the build never compiles left-out/.
package app.subtitle;

import W0.z_2;

import java.util.HashMap;

public final class SubtitleSampleCallback {
        // the body of a(Object obj) (now invoke):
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
