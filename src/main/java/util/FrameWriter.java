/*
 * Runs on its own thread. It writes one frame's bytes to a file, queues that file on the encoder's
 * frames list, and leaves the encoder's writerThreads set.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import video.VideoEncoder;

/**
 * Writes one preview frame to its file for the video encoder, then queues the file.
 */
public final class FrameWriter implements Runnable {
    public final VideoEncoder encoder;
    public final byte[] data;
    public final File file;
    public final long interval;

    public FrameWriter(VideoEncoder encoder, byte[] data, File file, long interval) {
        this.encoder = encoder;
        this.data = data;
        this.file = file;
        this.interval = interval;
    }

    @Override
    public void run() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            // The lock is the one encodeFrames takes before removing a file, and the file is added
            // only after write returns.
            synchronized (encoder.frames) {
                encoder.frames.add(file);
            }
        } catch (IOException e) {
            // A failed write removes the partial file, and that frame is never queued.
            file.delete();
        } finally {
            // Done in finally so that a failure still removes this thread. encodeFrames keeps
            // looping while writerThreads is non-empty.
            encoder.writerThreads.remove(Thread.currentThread());
        }
    }
}
