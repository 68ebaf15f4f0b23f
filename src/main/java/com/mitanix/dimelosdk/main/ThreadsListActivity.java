/*
 * Opens the SDK's thread list screen from intent extras. onCreate checks the token extras and may
 * leave the screen early; otherwise it gets the ChatManager2 from a RetainedFragment found by tag,
 * configures it from the extras, adds or reuses the ThreadListFragment, and styles the toolbar
 * from that fragment's ThemeConfig. A live-instance counter is shared by all instances: onCreate
 * raises it and onDestroy lowers it. A back press goes first to a ChatFragment shown in the
 * container, and a configuration change passes the new orientation to the thread list fragment.
 */
package com.mitanix.dimelosdk.main;

import retained.RetainedFragment;

import app.chat2.ChatFragment;
import app.chat2.ChatManager2;
import app.chat2.ThemeConfig;
import app.chat2.ThreadListFragment;

import app.mitanix.BatchBridgeHandler;

import com.mitanix.dimelosdk.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.internal.measurement.B1_2;

import java.util.concurrent.atomic.AtomicInteger;

import utils.JwtValidator;
import mitanix.core.MitanixSetupHelper;
import mitanix.core.DimensionUtils;
import androidx.core.app.NavUtils;

/**
 * Hosts the thread list fragment in R.id.containerMitanix. The SDK manager lives on a
 * RetainedFragment found by tag, so a recreated activity reuses that manager instead of
 * initialising it again.
 */
public class ThreadsListActivity extends AppCompatActivity
{
    //region Variables
    public Toolbar toolbar;
    /**
     * Set in onCreate, either found by tag or newly created, and cleared in onDestroy;
     * onConfigurationChanged checks it for null before use.
     */
    public ThreadListFragment threadFragment = null;
    //endregion

    public static final AtomicInteger instanceCount = new AtomicInteger(0);
    /**
     * Taken from the retained fragment in onCreate, so after recreation it is the same manager
     * object the previous instance used.
     */
    public ChatManager2 sdk;
    //region Inheritors
    @Override
    public final void onBackPressed()
    {
        // The press goes to the fragment first only when the container currently shows a
        // ChatFragment; that fragment is then looked up by its tag, which must match the tag it
        // was added with.
        if(getSupportFragmentManager().findFragmentById(R.id.containerMitanix) instanceof ChatFragment)
        {
            ChatFragment chatFragment = (ChatFragment)getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment");
            boolean fragmentHandledPress = chatFragment.handleBackPressed();
            // A handled press keeps the activity open; when the fragment's footer view is
            // translated away from zero, the home-as-up arrow is shown again before returning.
            if(fragmentHandledPress)
            {
                if(chatFragment.getView() != null && chatFragment.getView().findViewById(R.id.footerFragment).getTranslationY() != 0)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                return;
            }
        }
        super.onBackPressed();
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // threadFragment is null after onDestroy, so the orientation is forwarded only while the
        // activity holds a fragment.
        if(threadFragment != null)
            threadFragment.updateChatHeight(newConfig.orientation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instanceCount.incrementAndGet();
        setContentView(R.layout.activity_thread_list_jwt);

        // A token that is present but fails validation is passed to B1_2.a with an error label,
        // and setup still continues below.
        if (getIntent().getStringExtra("mitanix_jwt") != null)
        {
            if (!JwtValidator.isValid(getIntent().getStringExtra("mitanix_jwt")))
                B1_2.a("Error", "Expired signature");
        }

        // The screen is abandoned only when the token is not valid and the secret extra is present
        // but empty. With no parent activity declared it goes back, otherwise it navigates up, and
        // the return skips all the setup below.
        if (!JwtValidator.isValid(getIntent().getStringExtra("mitanix_jwt")))
        {
            if (getIntent().getStringExtra("mitanix_api_secret") != null && getIntent().getStringExtra("mitanix_api_secret").isEmpty())
            {
                if (NavUtils.getParentActivityName(this) == null)
                    onBackPressed();
                else
                    NavUtils.navigateUpFromSameTask(this);
                return;
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // findFragmentByTag may miss a fragment whose add transaction has not run yet, but the
        // local reference is used directly, so the manager below is stored on the new fragment at
        // once.
        RetainedFragment mRetainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag("mitanix_chat_activity_retained_fragment");
        // create the fragment and data the first time
        if (mRetainedFragment == null)
        {
            // add the fragment
            mRetainedFragment = new RetainedFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(mRetainedFragment, "mitanix_chat_activity_retained_fragment");
            fragmentTransaction.commit();
        }

        // load data from the saved fragment
        if (mRetainedFragment.sdk == null)
            mRetainedFragment.sdk = ChatManager2.getOrInit(this);
        sdk = (ChatManager2) mRetainedFragment.sdk;
        // configure runs only when both the token and secret extras exist and either the token is
        // non-null or the secret is non-empty; for example, a null token with an empty secret
        // skips it. rc_threadUuid falls back to null when absent.
        if (getIntent().hasExtra("mitanix_jwt") && getIntent().hasExtra("mitanix_api_secret") && (getIntent().getStringExtra("mitanix_jwt") != null|| (getIntent().getStringExtra("mitanix_api_secret") != null && !getIntent().getStringExtra("mitanix_api_secret").isEmpty() ))) {
            sdk.configure(getIntent().getStringExtra("mitanix_device_token") ,
                    getIntent().getStringExtra("mitanix_api_key"),
                    getIntent().getBooleanExtra("mitanix_debug",false),
                    getIntent().getStringExtra("mitanix_api_secret"),
                    getIntent().getStringExtra("mitanix_domain_name"),
                    getIntent().getStringExtra("mitanix_host_name"),
                    getIntent().getStringExtra("mitanix_messageContext_info"),
                    getIntent().getStringExtra("mitanix_authentication_info"),
                    getIntent().getStringExtra("mitanix_user_identifier"),
                    getIntent().getStringExtra("mitanix_user_name"),
                    getIntent().getStringExtra("mitanix_jwt"),
                    getIntent().hasExtra("rc_threadUuid") ? getIntent().getStringExtra("rc_threadUuid") : null,
                    getIntent().getBooleanExtra("rc_threadEnabled", false)
            );}

        // reuse the thread list fragment or create it
        threadFragment = (ThreadListFragment)  getSupportFragmentManager().findFragmentByTag("mitanix_activity_thread_fragment");
        // Reusing the fragment by tag after recreation keeps a second copy out of containerMitanix.
        // The setup below applies only to a new fragment.
        if(threadFragment == null)
        {
            threadFragment = new ThreadListFragment();
            // The thread shown defaults to the manager's open thread; a threadUuidFromNotif extra
            // overrides it and is also copied into the fragment arguments.
            threadFragment.threadUuid = sdk.openThreadUuid;

            threadFragment.isBackEnabled = Boolean.FALSE;
            Bundle bundle = new Bundle();
            if (getIntent().getExtras() != null && getIntent().hasExtra("threadUuidFromNotif")) {
                bundle.putString("threadUuidFromNotif", getIntent().getStringExtra("threadUuidFromNotif"));
                threadFragment.threadUuid = getIntent().getStringExtra("threadUuidFromNotif");
            }
            // fromThreadActivity is always true here, marking the fragment arguments as coming
            // from this activity.
            bundle.putBoolean("fromThreadActivity", true);
            threadFragment.setArguments(bundle);

            FragmentManager threadFragmentManager = getSupportFragmentManager();
            FragmentTransaction threadTransaction = threadFragmentManager.beginTransaction();
            threadTransaction.add(R.id.containerMitanix, threadFragment, "mitanix_activity_thread_fragment");
            threadTransaction.commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Colours come from the fragment's ThemeConfig after its resources are loaded. When the
        // manager has a bridge listener, that listener's config is turned into a customisation and
        // applied over them before the title colour and the optional callback are read.
        ThemeConfig myConfig =  threadFragment.getStyleParams();
        myConfig.loadResources(getApplicationContext(),getResources());
        BatchBridgeHandler bbHandler = ChatManager2.getInstance().listener;
        if (bbHandler != null) {
            MitanixSetupHelper.applyColors(myConfig, MitanixSetupHelper.buildCustomisation(bbHandler.config));
        }
        int iconTintDefault = myConfig.iconTintDefault;
        toolbar.setTitleTextColor(iconTintDefault);
        Runnable callback = myConfig.callback;
        if (callback != null) {
            callback.run();
        }

        // The toolbar is hidden only when addActionBar is present and false; an absent extra keeps
        // the toolbar as the support action bar.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("addActionBar")
                && !getIntent().getExtras().getBoolean("addActionBar"))
            toolbar.setVisibility(View.GONE);
        else
        {
            setSupportActionBar(toolbar);
            DimensionUtils.styleToolbar(this, toolbar);

            boolean displayTitle = true;
            // getIdentifier returns 0 when the resource is not defined, so the title stays shown
            // by default; the same check guards the title string lookup.
            int boolId = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getPackageName());
            if(boolId != 0)
                displayTitle = getResources().getBoolean(boolId);

            if(displayTitle)
            {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                int titleId = getResources().getIdentifier("rc_threads_title", "string",  getPackageName());
                if(titleId != 0)
                {
                    getSupportActionBar().setTitle(getString( titleId));
                }

            }
            else
                getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The back arrow is tinted with the theme's iconTintDisabled value.
            DimensionUtils.tintBackButton(this, threadFragment.getStyleParams().iconTintDisabled);
        }
    }
    @Override
    public final void onDestroy()
    {
        // Pairs with the increment in onCreate; the fragment reference is dropped so this instance
        // no longer points to it.
        instanceCount.decrementAndGet();
        threadFragment = null;
        super.onDestroy();
    }
    //endregion
}
