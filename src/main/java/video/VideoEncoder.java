package video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaMuxer;

import com.ralnevio.documentreader.api.CaptureCallbacks;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the processing video: preview frames written to files (util.FrameWriter) are encoded to
 * H.264 by the encode thread and muxed to an MP4 by MuxerTask. State 0 start, 1 running, 2 and 3
 * stopping, 4 done; at 4 the callback is told of the file.
 */
public final class VideoEncoder {
    public volatile int state = 4;
    public int width, height, alignedWidth, alignedHeight;
    public boolean swapDimensions;
    public final List<File> frames = new ArrayList<>();
    public final CopyOnWriteArrayList<Thread> writerThreads = new CopyOnWriteArrayList<>();
    public final String outputDir;
    public final String outputPath;
    public CaptureCallbacks callback;
    public long startTime;
    public volatile boolean running;
    public int frameIndex;
    public int encodedFrames;
    public MediaCodec.BufferInfo bufferInfo;
    public MediaCodecInfo codecInfo;
    public MediaCodec codec;
    public int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    public MediaMuxer muxer;
    public Thread encodeThread;
    public Thread muxerThread;
    public final Runnable encodeRunnable = this::encodeFrames;

    public VideoEncoder(Context context, String dir) {
        outputDir = dir;
        outputPath = dir + "/video_" + System.currentTimeMillis() + ".mp4";
    }

    /** Frame sizes are rounded up to an even number of this many pixels. */
    public int getAlignment() {
        return 16;
    }

    /** Ends the recording; the frames already written are still encoded. */
    public void stop() {
        running = false;
        if (state == 1 || state == 0) {
            state = 2;
        }
        if (codec == null && encodeThread == null) {
            finished();
        }
    }

    private void encodeFrames() {
        // The last presentation time (µs), and the 10 ms tries in a row that found no free input
        // buffer.
        long lastTime = -1;
        int misses = 0;
        while (running || !frames.isEmpty() || !writerThreads.isEmpty()) {
            File file = null;
            synchronized (frames) {
                if (!frames.isEmpty()) {
                    file = frames.remove(0);
                }
            }
            if (file == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                // The name, Live_<ms>_..., carries the capture time.
                long captured = Long.parseLong(file.getName().split("_")[1]);
                byte[] nv21 = Files.readAllBytes(file.toPath());
                file.delete();
                if (codec != null) {
                    int index;
                    // A busy codec is waited for, up to 1 s in a row; past that, one try a frame.
                    do {
                        index = codec.dequeueInputBuffer(10000);
                    } while (index < 0 && ++misses < 100);
                    if (index >= 0) {
                        misses = 0;
                        ByteBuffer input = codec.getInputBuffer(index);
                        input.clear();
                        // NV21 has V before U; the semi-planar encoder wants U first.
                        for (int i = width * height; i + 1 < nv21.length; i += 2) {
                            byte v = nv21[i];
                            nv21[i] = nv21[i + 1];
                            nv21[i + 1] = v;
                        }
                        input.put(nv21, 0, Math.min(nv21.length, input.remaining()));
                        // Times only rise, as the muxer takes no frame out of order.
                        lastTime = Math.max((captured - startTime) * 1000, lastTime + 1);
                        codec.queueInputBuffer(index, 0, input.position(), lastTime, 0);
                        frameIndex++;
                    }
                }
            } catch (Exception e) {
                break;
            }
        }
        state = 3;
        if (codec == null) {
            finished();
            return;
        }
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** The file is complete (or nothing could be recorded): tell the callback once. */
    void finished() {
        CaptureCallbacks cb;
        synchronized (this) {
            state = 4;
            cb = callback;
            callback = null;
        }
        if (cb != null) {
            cb.onVideoEncoded(new File(outputPath));
        }
    }
}
