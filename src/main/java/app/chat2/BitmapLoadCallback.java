package app.chat2;

import imaging.BitmapEntry;
import app.chat.ChatError;

/**
 * Callbacks for an asynchronous bitmap load made through ChatSession.fetchPreview.
 */
public interface BitmapLoadCallback {
    void onLoaded(BitmapEntry bitmapEntry, boolean isImmediate);
    void onError(ChatError error);
    /**
     * Called when the load is queued behind pending requests instead of run at once.
     */
    void onPending();
    void onStart();
}
