/*
 * Runs on the muxer thread. It pulls encoded output from the encoder's codec, writes it to the
 * MediaMuxer track, and stops at end of stream, or once input has ended and output stays absent.
 * It then stops and releases codec and muxer, waits for the encode thread and calls finished.
 * finished sets state 4 and tells the callback at most once.
 */
package video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Drains the encoder's output into the MP4 muxer until the end of stream, then closes the file.
 */
public final class MuxerTask implements Runnable {
    public final VideoEncoder encoder;

    public MuxerTask(VideoEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public void run() {
        VideoEncoder e = encoder;
        // Stays -1 until the codec reports its output format; no sample is written before then.
        int track = -1;
        int idle = 0;
        try {
            while (e.codec != null && e.muxer != null) {
                // The 10000 µs timeout makes each empty try take about 10 ms.
                int index = e.codec.dequeueOutputBuffer(e.bufferInfo, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = e.codec.getOutputFormat();
                    // The muxer needs addTrack and start before any writeSampleData.
                    track = e.muxer.addTrack(format);
                    e.muxer.start();
                } else if (index >= 0) {
                    ByteBuffer data = e.codec.getOutputBuffer(index);
                    // Codec-config buffers are skipped because their data reaches the muxer
                    // through the output format. Empty buffers and those before the track exists
                    // are skipped too.
                    if (track >= 0 && e.bufferInfo.size > 0 && (e.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        e.muxer.writeSampleData(track, data, e.bufferInfo);
                        e.encodedFrames++;
                    }
                    // Every dequeued buffer is released, written or not, so the codec can reuse
                    // it.
                    e.codec.releaseOutputBuffer(index, false);
                    // The flag comes from the empty end-of-stream input that encodeFrames queues
                    // after its loop.
                    if ((e.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                } else if (e.state == 3 && ++idle > 200) {
                    // No output for 2 s after the input ended.
                    break;
                }
            }
            // stop can throw on a codec in a failed state; release still follows.
            if (e.codec != null) {
                try {
                    e.codec.stop();
                } catch (Exception ignored) {
                    // Released below regardless.
                }
                e.codec.release();
            }
            // A muxer that never started (track -1) is not stopped, because MediaMuxer.stop throws
            // in that case.
            if (e.muxer != null && track >= 0) {
                try {
                    e.muxer.stop();
                } catch (Exception ignored) {
                    // Released below regardless.
                }
            }
            if (e.muxer != null) {
                e.muxer.release();
            }
        } catch (Exception ignored) {
            // The file stays as far as it got.
        }
        // Waits for encodeFrames to return before reporting, so finished follows the last input.
        // An interrupt gives up the wait.
        while (e.encodeThread != null && e.encodeThread.isAlive()) {
            try {
                e.encodeThread.join();
            } catch (InterruptedException interrupted) {
                break;
            }
        }
        // The synchronized swap to null in finished makes the callback fire once, even though
        // encodeFrames also calls finished when there is no codec.
        e.finished();
    }
}
