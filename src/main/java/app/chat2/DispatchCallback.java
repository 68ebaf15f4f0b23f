package app.chat2;

import java.util.ArrayList;

import app.bridge.Dispatcher;
import app.chat.ChatError;
import app.chat.ChatMessage;
import app.chat.ConversationInfo;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchCallback implements RequestListener {
    public final int kind;
    public final Object target;

    public DispatchCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public DispatchCallback(Object obj, ChatMessage chatMessage, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onStart() {
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                ((Dispatcher) target).didStart();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onError(ChatError chatError) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                ((Dispatcher) this.target).didFail(chatError);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 0: {
                JSONObject json = (JSONObject) obj;
                ((ResponseHandler) this.target).onResponse(json);
                return;
            }
            case 1:
                return;
            case 2: {
                JSONObject json = (JSONObject) obj;
                try {
                    ArrayList<ConversationInfo> arrayList = new ArrayList<>();
                    for (int i = 0; i < json.getJSONArray("threads").length(); i++) {
                        arrayList.add(new ConversationInfo(json.getJSONArray("threads").getJSONObject(i)));
                    }
                    ((Dispatcher) this.target).didLoadThreads(arrayList);
                } catch (JSONException e) {
                }
                return;
            }
            default:
                ((ChatClient) this.target).runNextRequest();
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                ((Dispatcher) target).didFinish();
                return;
            default:
                return;
        }
    }

    private void finish(ChatError chatError) {
    }

    private void callback() {
    }

    private void dispatch() {
    }

}
