/*
 * Callbacks for a request's lifecycle: start, error, success and finish.
 */
package app.chat2;

import app.chat.ChatError;

public interface RequestListener {
    void onStart();
    void onError(ChatError chatError);
    void onSuccess(Object obj);
    void onFinish();
}
