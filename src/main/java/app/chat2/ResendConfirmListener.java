package app.chat2;

import android.content.DialogInterface;
import android.view.View;

import app.chat.ChatMessage;

import passport.export.CallbackAdapter;

public final class ResendConfirmListener implements DialogInterface.OnClickListener {
    public final View anchorView;
    public final ChatMessage message;
    public final View hideView;

    public ResendConfirmListener(View anchorView, ChatMessage message, View parentView) {
        this.anchorView = anchorView;
        this.message = message;
        this.hideView = parentView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        View v = this.anchorView;
        if (v != null) v.setVisibility(0);

        ChatMessage msg = this.message;
        msg.failed = false;
        msg.syncedWithServer = false;
        this.hideView.setVisibility(8);
        msg.status = 0;

        ChatManager chatState = ChatAdapter.chatState.session;
        chatState.getClass();
        CallbackAdapter callback = new CallbackAdapter(chatState, 7);
        ChatClient chatSession = chatState.api;

        if (chatSession.state == 0) {
            chatSession.register(new MessageLoadCallback(chatState, msg, callback));
        } else {
            chatState.send(msg, callback);
        }
    }
}
