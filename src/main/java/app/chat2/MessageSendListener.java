package app.chat2;

import android.content.DialogInterface;

import app.chat.ChatMessage;
import app.dispatch.DispatchAdapter;
import app.network.ApiRequest;
import passport.export.CallbackAdapter;

/**
 * Runs for whichever dialog button was pressed; which is not read.
 */
public final class MessageSendListener implements DialogInterface.OnClickListener {

    public final ChatFragment host;

    public final ResponseHandler session;

    public final ChatMessage request;

    public MessageSendListener(ChatFragment host, ResponseHandler session, ChatMessage m) {
        this.host = host;
        this.session = session;
        this.request = m;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChatManager store = host.chatConfig.session;
        DispatchCallback callback = new DispatchCallback(session, request, 0);
        String messageId = request.uuid;
        ChatClient api = store.api;
        // A null id gives the path "/messages/null" through string concatenation.
        String url = api.buildUrl("/messages/" + messageId);
        // The same callback goes to both adapters and to enqueue.
        api.enqueue(new ApiRequest(3, url, new DispatchAdapter(callback, 12), new CallbackAdapter(callback, 10)), callback);
    }
}
