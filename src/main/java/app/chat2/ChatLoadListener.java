/*
 * Reports a chat load's start, its bitmap and closed flag, or failure.
 */
package app.chat2;

import imaging.BitmapEntry;

public interface ChatLoadListener {

    void onStart();

    void onChatLoaded(BitmapEntry bitmapEntry, boolean chatClosed);

    void onError();
}
