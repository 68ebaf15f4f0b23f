/*
 * Hosts the chat screen. It checks the launch credentials, gets and configures the ChatManager2
 * SDK, attaches a ChatFragment, and styles the toolbar from the fragment's ThemeConfig. A headless
 * RetainedFragment keeps the SDK reference across configuration changes. Both fragments are looked
 * up by tag, so a recreated activity reuses them instead of adding them again. activeInstances is
 * a static count raised in onCreate and lowered in onDestroy, readable from anywhere to tell
 * whether a chat screen is alive, and back presses reach the fragment first.
 */
package com.mitanix.dimelosdk.main;

import retained.RetainedFragment;

import app.chat2.ChatFragment;
import app.chat2.ChatManager2;
import app.chat2.ThemeConfig;

import app.mitanix.BatchBridgeHandler;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitanix.dimelosdk.R;
import com.google.android.gms.internal.measurement.B1_2;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.appcompat.app.AppCompatActivity;

import utils.JwtValidator;
import androidx.core.app.NavUtils;

import mitanix.core.DimensionUtils;
import mitanix.core.MitanixSetupHelper;

public class ChatActivity extends AppCompatActivity {
    public ChatFragment chatFragment;
    public Toolbar toolbar;
    public ChatManager2 sdk;
    /**
     * Incremented before the early credential return in onCreate, so an instance that leaves at
     * once still counts until it is destroyed.
     */
    public static final AtomicInteger activeInstances = new AtomicInteger(0);

    @Override
    public final void onBackPressed() {
        // The fragment gets the first chance; the activity's default back handling runs only when
        // there is no fragment or it returns false.
        if(chatFragment == null || !chatFragment.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeInstances.incrementAndGet();
        setContentView(R.layout.mitanix_activity_simplechat);

        // An expired JWT is only logged here; whether the screen leaves is decided by the next
        // check.
        if (getIntent().getStringExtra("mitanix_jwt") != null) {
            if (!JwtValidator.isValid(getIntent().getStringExtra("mitanix_jwt"))) {
                B1_2.a("Error", "Expired signature");
            }
        }

        // The screen leaves only when the JWT is not valid and the api secret extra is present but
        // empty. For example, an expired JWT with secret "" leaves, while an expired JWT with no
        // secret extra at all continues.
        if (!JwtValidator.isValid(getIntent().getStringExtra("mitanix_jwt")) && getIntent().getStringExtra("mitanix_api_secret") != null
                && getIntent().getStringExtra("mitanix_api_secret").isEmpty()) {
            // Without a declared parent activity this behaves like Back; otherwise it navigates up
            // to the parent.
            if (NavUtils.getParentActivityName(this) == null) {
                this.onBackPressed();
            } else {
                NavUtils.navigateUpFromSameTask(this);
            }
            return;
        }

        // The headless fragment outlives configuration changes, so the SDK reference stored on it
        // is reused by the recreated activity.
        RetainedFragment retainedFragment = (RetainedFragment) getSupportFragmentManager().findFragmentByTag("mitanix_chat_activity_retained_fragment");
        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(retainedFragment, "mitanix_chat_activity_retained_fragment");
            // commit runs later, but the new object is used directly below, so nothing waits for
            // the transaction.
            transaction.commit();
        }

        if (retainedFragment.sdk == null) {
            retainedFragment.sdk = ChatManager2.getOrInit(this);
        }

        sdk = (ChatManager2) retainedFragment.sdk;

        // configure runs only when both extras exist and there is either a JWT or a non-empty api
        // secret.
        if (getIntent().hasExtra("mitanix_jwt") && getIntent().hasExtra("mitanix_api_secret")) {
            if (getIntent().getStringExtra("mitanix_jwt") != null || (getIntent().getStringExtra("mitanix_api_secret") != null && !getIntent().getStringExtra("mitanix_api_secret").isEmpty())) {
                sdk.configure(getIntent().getStringExtra("mitanix_device_token"), getIntent().getStringExtra("mitanix_api_key"), getIntent().getBooleanExtra("mitanix_debug", false),
                        getIntent().getStringExtra("mitanix_api_secret"), getIntent().getStringExtra("mitanix_domain_name"), getIntent().getStringExtra("mitanix_host_name") , getIntent().getStringExtra("mitanix_messageContext_info"),
                        getIntent().getStringExtra("mitanix_authentication_info"), getIntent().getStringExtra("mitanix_user_identifier"), getIntent().getStringExtra("mitanix_user_name"), getIntent().getStringExtra("mitanix_jwt"),
                        null, false);
            }
        }

        // This local sdk shadows the field set just above.
        ChatManager2 sdk = ChatManager2.getInstance();
        sdk.chatConfig.getClass();

        FragmentManager fm = getSupportFragmentManager();
        // Finding the fragment by tag after recreation keeps the container from getting a second
        // ChatFragment.
        chatFragment = (ChatFragment) fm.findFragmentByTag("mitanix_activity_chat_fragment");
        if (chatFragment == null) {
            chatFragment = new ChatFragment();

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(
                    R.id.mitanix_chatFragmentContainer,
                    chatFragment,
                    "mitanix_activity_chat_fragment"
            );
            fragmentTransaction.commit();
        }

        toolbar = findViewById(R.id.toolbar);
        ThemeConfig style = chatFragment.getStyleParams();
        // The fragment's style is filled from the app resources before any host customisation is
        // applied over it.
        style.loadResources(getApplicationContext(), getResources());

        BatchBridgeHandler listener = ChatManager2.getInstance().listener;
        // When the host app has set a listener, its config is turned into a customisation whose
        // colours override the style's.
        if (listener != null) {
            MitanixSetupHelper.applyColors(style, MitanixSetupHelper.buildCustomisation(listener.config));
        }

        // The title uses iconTintDefault, and the back arrow below uses iconTintDisabled.
        toolbar.setTitleTextColor(style.iconTintDefault);
        if (style.callback != null) {
            style.callback.run();
        }

        // The toolbar is hidden only when addActionBar is present and false; when the extra is
        // absent, the toolbar is shown.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("addActionBar") && !getIntent().getExtras().getBoolean("addActionBar")) {
            toolbar.setVisibility(View.GONE);
        } else {
            setSupportActionBar(toolbar);
            DimensionUtils.styleToolbar(this, toolbar);

            int resId = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getPackageName());
            // A bool resource that is not defined (id 0) counts as true, so the title is shown by
            // default.
            if(resId == 0 || getResources().getBoolean(resId))
            {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                resId = getResources().getIdentifier("mitanix_toolbar_title", "string", getPackageName());
                if (resId != 0) {
                    getSupportActionBar().setTitle(getString(resId));
                    if (chatFragment.getStyleParams() != null) {
                        chatFragment.getStyleParams();
                    }
                }
            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            DimensionUtils.tintBackButton(this, chatFragment.getStyleParams().iconTintDisabled);
        }
    }

    @Override
    public final void onDestroy() {
        activeInstances.decrementAndGet();
        // Clearing the reference means a late onBackPressed goes straight to the default handling.
        chatFragment = null;
        super.onDestroy();
    }
}
