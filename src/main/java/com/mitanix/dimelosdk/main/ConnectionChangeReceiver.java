package com.mitanix.dimelosdk.main;

import app.chat2.ChatManager2;
import app.chat2.WebViewDialog;
import app.chat2.ChatClient;
import app.chat2.DispatchCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import mitanix.core.B1_2;

import mitanix.core.DimensionUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public WebViewDialog chatView;
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Only connectivity broadcasts are handled.
        if(!action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

		if(intent.getExtras()!=null)
		{
			boolean isConnected = DimensionUtils.isOnline(context);
			B1_2.b("ConnectionChanged: is connected: " + isConnected);

			// A URL that could not load while offline is loaded once on reconnect, and clearing
			// the flag stops repeat loads.
			if(chatView != null && isConnected && chatView.urlPending) {
				chatView.webView.loadUrl(chatView.url);
				chatView.urlPending=false;
			}

			ChatManager2 sdk = ChatManager2.getOrInit(context);
            sdk.getClass();
            ChatClient session = sdk.chatConfig.client;
            session.networkAvailable = isConnected;
            if (isConnected && session.pendingRequests != null) {
                int state = session.state;
                // State 0 schedules a dispatch and state 2 runs queued tasks now; any other state
                // leaves the queue as it is.
                if (state == 0) {
                    session.register(new DispatchCallback(session, 3));
                } else if (state == 2) {
                    session.drainQueue();
                }
            }
		}
	}
}
