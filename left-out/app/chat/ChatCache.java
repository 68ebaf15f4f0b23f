// Left out of the build (README, "Left out"): ChatCache's (first commit: app.chat.ChatConfig) three constructors and
// getTimestamp, isAvailable, unregister, setState and getState, as the first commit had them, with the imports that
// only they used. They are roles merged into this class whose types (ChatDataSource, ChatDelegate, ChatEventReceiver,
// ChatOptions, the chat callback and state) are in no file and in no served library, so they can't compile, and
// nothing in the project constructs them. Their first-commit text follows unchanged, in its order (the constructors
// keep the first commit's class name); the build never compiles left-out/.
package app.chat;

import ui.ChatEventReceiver;
import ui.ChatOptions;

import core.ChatSession;
import core.ChatDataSource;
import core.ChatDelegate;

import android.app.Activity;
import android.content.Context;

import android.os.Handler;

import callback.ChatCallback;

import model.ChatState;

public final class ChatCache {
    @Override
    public long getTimestamp() {
        // The flag picks the source: welcomeMessage as a ChatDelegate when set, otherwise items as
        // a ChatDataSource.
        return this.embeddedVideoEnabled
                ? ((ChatDelegate) welcomeMessage).getTimestamp()
                : ((ChatDataSource) this.items).getTimestamp();
    }

    @Override
    public boolean isAvailable() {
        if (this.embeddedVideoEnabled) {
            ((ChatDelegate) welcomeMessage).getClass();
            return false;
        } else
            return ((ChatDataSource) this.items).isAvailable();
    }

    public void unregister() {
        ((Handler) this.handler).removeCallbacksAndMessages(null);
        // The flag is cleared after unregistering, so a second call skips unregisterReceiver.
        if (this.embeddedVideoEnabled) {
            ((Activity) this.welcomeMessage).unregisterReceiver((ChatEventReceiver) this.conversation);
            this.embeddedVideoEnabled = false;
        }
    }

    @Override
    public void setState(ChatState chatState) {
        // When items is set, the delegate gets the state read back from items, not the argument,
        // which keeps both in step.
        if (this.items != null) {
            ((ChatDataSource) this.items).setState(chatState);
            chatState = ((ChatDataSource) this.items).getState();
        }
        ((ChatDelegate) this.welcomeMessage).setState(chatState);

    }

    @Override
    public ChatState getState() {
        return this.items != null
                ? ((ChatDataSource) this.items).getState()
                : (ChatState) ((ChatDelegate) this.welcomeMessage).state;
    }

    public ChatConfig(Activity activity, ChatCallback chatcallback) {
        this.embeddedVideoEnabled = false;
        this.welcomeMessage = activity;
        this.items = chatcallback;
        // The receiver is built around this instance, and unregister() detaches it from the stored
        // Activity.
        this.conversation = new ChatEventReceiver(this, 2);
        this.handler = new Handler();
    }

    public ChatConfig(Context context) {
        embeddedVideoEnabled = true;
        remoteDeletionEnabled = false;
        this.conversation = context;
    }


    public ChatConfig(ChatSession session, ChatOptions configOptions) {
        conversation = session;
        welcomeMessage = new ChatDelegate(configOptions);
        embeddedVideoEnabled = true;
    }

}
