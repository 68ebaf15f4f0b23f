/*
 * Sends the text a user typed into a notification's inline reply field as a chat message. If the
 * SDK singleton does not exist yet, it is set up and configured from credentials carried as intent
 * extras. The text is checked for content once line breaks and surrounding spaces are removed,
 * then capped at 1000 characters. It is sent either as a ChatMessage in the open thread, stored in
 * the latest page first, or through createMessage. In both cases a Dispatcher holding the
 * NotificationManagerCompat gets the result.
 */
package com.mitanix.dimelosdk.main;

import app.chat.ChatMessage;

import app.chat2.ChatManager;
import app.chat2.ActionRunnable;
import app.chat2.ChatManager2;

import app.gallery.DelayedTask;

import androidx.core.app.NotificationManagerCompat;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

import app.bridge.Dispatcher;

public class ReplyBroadcastReceiver extends BroadcastReceiver {
    public NotificationManagerCompat notificationHelper;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        // An intent without remote input results carries no reply, so nothing is sent.
        if (remoteInput == null) {
            return;
        }

        // This is the key the reply action's RemoteInput has to use for the typed text.
        CharSequence message = remoteInput.getCharSequence("KEY_INLINE_REPLY");

        boolean isInit = ChatManager2.instance != null;
        // The process may have started just for this broadcast, so the SDK is rebuilt from the
        // credentials in the intent extras.
        if (!isInit) {
            ChatManager2.setup(context);
            ChatManager2.getInstance().configure(intent.getStringExtra("mitanix_device_token"), intent.getStringExtra("mitanix_api_key"), intent.getBooleanExtra("mitanix_debug", false),
                    intent.getStringExtra("mitanix_api_secret"), intent.getStringExtra("mitanix_domain_name"), intent.getStringExtra("mitanix_host_name"), intent.getStringExtra("mitanix_messageContext_info"),
                    intent.getStringExtra("mitanix_authentication_info"), intent.getStringExtra("mitanix_user_identifier"), intent.getStringExtra("mitanix_user_name"), intent.getStringExtra("mitanix_jwt"),intent.hasExtra("rc_threadUuid") ? intent.getStringExtra("rc_threadUuid") : null,intent.getBooleanExtra("rc_threadEnabled", false));
        }

        ChatManager2 sdk = ChatManager2.getInstance();
        sdk.getClass();
        // The open thread switches to the notification's thread only when threads are enabled and
        // the intent names one.
        if (ChatManager2.threadEnabled && intent.hasExtra("rc_threadUuid")) {
            String threadUuid = intent.getStringExtra("rc_threadUuid");
            ChatManager2.getInstance().openThreadUuid = threadUuid;
        }

        notificationHelper = NotificationManagerCompat.from(context);
        // Each reply installs a new DelayedTask as the SDK's apiClient.
        sdk.apiClient = new DelayedTask(new ActionRunnable(sdk, 1));
        final Dispatcher callback = new Dispatcher(sdk, 22, notificationHelper);

        ChatManager2 sdk_2 = ChatManager2.getInstance();
        sdk_2.getClass();
        String messageToSend = message.toString();
        // Emptiness is judged after removing CR and LF and trimming, so a reply of "\n  \n" sends
        // nothing.
        String strippedMessageToSend = messageToSend.replaceAll("\\r|\\n", "").trim();
        if (!strippedMessageToSend.equals("")) {
            sdk_2 = ChatManager2.getInstance();
            sdk_2.getClass();

            // The length test uses the stripped text, but the cut is taken from the original. A
            // 1005-character reply with no line breaks is sent as its first 1000 characters, while
            // a reply that is only over 1000 because of line breaks is sent whole.
            if (strippedMessageToSend.length() > 1000) {
                messageToSend = message.subSequence(0, 1000).toString();
            }

            ChatManager2.instance.chatConfig.client.state = 2;

            byte[] bytes = null;
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android, so
                // decoding the bytes as UTF-8 gives back the same text.
                bytes = messageToSend.getBytes();
                messageToSend = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                messageToSend = null;
            }

            if (ChatManager2.threadEnabled) {
                ChatMessage chatMessage = new ChatMessage(sdk_2.openThreadUuid, messageToSend, null, null);
                ChatManager chatManager = ChatManager2.instance.chatConfig.session;
                chatManager.getClass();
                // The message goes into the local store's latest page before it is sent, so it is
                // already in the stored conversation.
                chatManager.store.addToLatestPage(chatMessage);
                chatManager.send(chatMessage, callback);
            } else {
                ChatManager2.instance.chatConfig.session.createMessage(messageToSend, null, null, null, null, null, callback, false);
            }
        }
    }
}
