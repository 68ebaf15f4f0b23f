package app.tasks;

import com.android.volley.Request;

import app.chat2.ChatClient;

/**
 * A runnable held back until it may run; kind says what it does. 5: the chat client sends a
 * request that waited for registration (target the ChatClient, value the Request).
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final boolean flag;

    public DelayedAction(int kind, Object target, Object value, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                ((ChatClient) this.target).addToQueue((Request) this.value);
                return;
            default:
                return;
        }
    }
}
