package background;

import com.ralnevio.documentreader.api.DocumentReaderCore;

/**
 * Mode 2: after the screen turned during automatic capture, the core starts the page over, since
 * the frames it gathered were taken at the old rotation.
 */
public final class BackgroundTask implements Runnable {
    public final int mode;

    public BackgroundTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        DocumentReaderCore.getInstance().startNewPage();
    }
}
