/*
 * Dialog fragment that shows a URL in a ChatWebView under a styled header with back, forward and
 * close controls, a connection spinner and a horizontal loading bar. readState takes the URL and
 * window height from the arguments, then restores title, URL, animation flag and progress from a
 * saved bundle, using the keys onSaveInstanceState writes. onCreateDialog, or onCreateView when
 * not shown as a dialog, inflates the layout and calls setupViews. setupViews creates the web view
 * once and wires it to JsBridge, ChatWebViewClient and DialogChromeClient. onResume registers a
 * connectivity receiver pointing back at this fragment, and onPause unregisters it.
 */
package app.chat2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.main.ConnectionChangeReceiver;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.widget.ImageViewCompat;
import mitanix.core.DimensionUtils;

public class WebViewDialog extends AppCompatDialogFragment {
    public boolean animated;
    public RelativeLayout container;
    /**
     * Window height in pixels from the "contentViewHeight" argument, applied in onCreateDialog and
     * again on each onResume.
     */
    public int contentHeight;
    public ConnectionChangeReceiver connectionReceiver;
    public DismissListener dismissListener;
    public ProgressBar loadingBar;
    /**
     * Page load progress from 0 to 100, set by DialogChromeClient; 100 hides the loading bar.
     */
    public int progress;
    public ProgressBar progressBar;
    public String title;
    public AppCompatTextView titleView;

    public String url;
    public boolean urlPending;
    public ThemeConfig style;

    public AppCompatImageView backButton;
    public AppCompatImageView forwardButton;
    public ChatWebView webView;

    /**
     * Binds the layout's views, styles them and attaches the web view. style must be set
     * beforehand, since every color and size is read from it.
     */
    public final void setupViews(View view) {
        View headerView = view.findViewById(R.id.mitanix_header_container);
        Toolbar toolbar = view.findViewById(R.id.mitanix_toolbar);
        AppCompatImageView closeButton = view.findViewById(R.id.mitanix_close_button);
        View closeButtonContainer = view.findViewById(R.id.mitanix_close_button_container);
        this.backButton = view.findViewById(R.id.mitanix_back_button);
        this.forwardButton = view.findViewById(R.id.mitanix_forward_button);
        this.titleView = view.findViewById(R.id.mitanix_title);
        this.progressBar = view.findViewById(R.id.mitanix_progressBar);
        this.loadingBar = view.findViewById(R.id.mitanix_horizontal_loading);
        this.container = view.findViewById(R.id.mitanix_webViewContainer);

        // The back, forward and close controls share NavClickListener, told apart by modes 0, 1
        // and 2.
        this.backButton.setOnClickListener(new NavClickListener(this, 0));
        this.forwardButton.setOnClickListener(new NavClickListener(this, 1));

        try {
            this.style.getClass();
            this.forwardButton.setImageResource(R.drawable.mitanix_next);
        } catch (Resources.NotFoundException ex) {
            this.forwardButton.setImageResource(R.drawable.mitanix_next);
        }

        try {
            this.style.getClass();
            this.backButton.setImageResource(R.drawable.mitanix_close);
        } catch (Resources.NotFoundException ex) {
            this.backButton.setImageResource(R.drawable.mitanix_close);
        }

        headerView.setBackgroundColor(this.style.radiusSmall);
        toolbar.setBackgroundColor(this.style.radiusMedium);

        this.style.getClass();
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so columnWidth is taken as a raw pixel size.
        this.titleView.setTextSize(0, this.style.columnWidth);
        this.titleView.setTextColor(this.style.strokeWidth);
        this.titleView.setText(this.title);

        // From API 29 the tint uses BlendModeColorFilter, and earlier versions use the PorterDuff
        // overload; both apply textSizeLarge with SRC_IN. Layer 2 of the loading bar's
        // LayerDrawable is tinted, so that drawable needs at least three layers.
        if (Build.VERSION.SDK_INT >= 29) {
            this.progressBar.getIndeterminateDrawable()
                    .setColorFilter(new BlendModeColorFilter(this.style.textSizeLarge, BlendMode.SRC_IN));

            Drawable progressDrawable = ((LayerDrawable) this.loadingBar.getProgressDrawable())
                    .getDrawable(2);
            progressDrawable.setColorFilter(new BlendModeColorFilter(this.style.textSizeLarge, BlendMode.SRC_IN));
        } else {
            Drawable indeterminateDrawable = this.progressBar.getIndeterminateDrawable();
            int color = this.style.textSizeLarge;
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
            indeterminateDrawable.setColorFilter(color, mode);

            Drawable progressDrawable = ((LayerDrawable) this.loadingBar.getProgressDrawable())
                    .getDrawable(2);
            progressDrawable.setColorFilter(this.style.textSizeLarge, mode);
        }

        // The spinner shows only while offline. The loading bar uses the saved progress and stays
        // visible below 100.
        this.progressBar.setVisibility(DimensionUtils.isOnline(getActivity()) ? 8 : 0);
        this.loadingBar.setVisibility(this.progress != 100 ? 0 : 8);
        this.loadingBar.setProgress(this.progress);

        try {
            this.style.getClass();
            closeButton.setImageResource(R.drawable.mitanix_back);
        } catch (Resources.NotFoundException ex) {
            closeButton.setImageResource(R.drawable.mitanix_back);
        }

        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(this.style.elevationLow));
        closeButtonContainer.setOnClickListener(new NavClickListener(this, 2));

        // The web view is built only once. On later calls the retained instance keeps the existing
        // view and its page, so no reload happens.
        if (this.webView == null) {
            ChatWebView newWebView = new ChatWebView(getActivity());
            this.webView = newWebView;
            newWebView.setFocusable(true);
            this.webView.setFocusableInTouchMode(true);
            this.webView.requestFocus(View.FOCUS_DOWN);
            if (!DimensionUtils.isOnline(getActivity())) {
                // Loaded once the connection comes back
                this.urlPending = true;
            } else {
                this.webView.loadUrl(this.url);
            }
        }

        // Settings, the JavaScript bridge and both clients are applied on every call, including to
        // a reused view. Page script reaches close and setTitle through the name
        // "EMWebviewMessageHandler".
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.addJavascriptInterface(new JsBridge(this), "EMWebviewMessageHandler");
        this.webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        this.webView.setLayerType(1, null);
        this.webView.setWebViewClient(new ChatWebViewClient(this));
        this.webView.setWebChromeClient(new DialogChromeClient(this, 0));

        // A view that still has a parent cannot be added again, so this relies on onDetach having
        // removed the web view from its old container.
        this.container.addView(this.webView,
                new RelativeLayout.LayoutParams(-1, -1));

        // Runs last because it reads both buttons and the web view set above.
        updateNavButtons();
    }

    /**
     * Arguments are read first and the saved bundle second, so a restored url replaces the one
     * from the arguments. With no bundle, only url and contentHeight change.
     */
    public final void readState(Bundle bundle) {
        if (getArguments() != null) {
            this.url = getArguments().getString("url");
            this.contentHeight = getArguments().getInt("contentViewHeight");
        }

        if (bundle == null)
            return;

        this.title = bundle.getString("currentTitle");
        this.url = bundle.getString("url");
        this.animated = bundle.getBoolean("isAnimated");
        this.progress = bundle.getInt("progress");
    }

    /**
     * Each button is enabled and tinted cornerRadiusLarge when the web view can move that way, and
     * tinted elevationHigh otherwise. DialogChromeClient calls this on each progress change.
     */
    public final void updateNavButtons() {
        this.backButton.setEnabled(this.webView.canGoBack());
        ImageViewCompat.setImageTintList(this.backButton,
                ColorStateList.valueOf(
                        this.webView.canGoBack() ? this.style.cornerRadiusLarge : this.style.elevationHigh));

        this.forwardButton.setEnabled(this.webView.canGoForward());
        ImageViewCompat.setImageTintList(this.forwardButton,
                ColorStateList.valueOf(
                        this.webView.canGoForward() ? this.style.cornerRadiusLarge : this.style.elevationHigh));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readState(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);

        readState(bundle);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),
                animated ? R.style.mitanix_Theme_AlertDialogFade : R.style.mitanix_NoFadingDialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_chat_webview, null);
        setupViews(view);

        dialog.setView(view);

        Dialog alert = dialog.create();
        // Feature 1 is Window.FEATURE_NO_TITLE. The window then spans the full width (-1) at
        // contentHeight pixels, anchored to the bottom of the screen.
        alert.requestWindowFeature(1);
        alert.getWindow().setLayout(-1, contentHeight);
        alert.getWindow().setGravity(Gravity.BOTTOM);

        return alert;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
            Bundle bundle) {
        // Retaining the instance keeps fields such as webView across configuration changes, and
        // setupViews and onDetach depend on that.
        setRetainInstance(true);
        if (getDialog() != null) {
            // Mode 16 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the keyboard opens.
            getDialog().getWindow().setSoftInputMode(16);
        }

        // When the fragment is shown as a dialog, the view already came from onCreateDialog;
        // otherwise the layout is inflated and set up here.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, viewGroup, bundle);
        } else {
            View view = inflater.inflate(R.layout.view_chat_webview, null, false);
            setupViews(view);
            return view;
        }
    }

    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // For a retained dialog the dismiss message is cleared, so destroying the view does
            // not send it.
            getDialog().setDismissMessage(null);
        }
        // dismissListener is notified each time the view is destroyed, not only when the user
        // closes the dialog.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();

        // The web view is removed from its container so the kept view can be added to a new
        // container in the next setupViews.
        if (this.webView.getParent() instanceof ViewGroup) {
            this.container.removeView(this.webView);
        }
    }

    public void onPause() {
        if (getActivity() != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. That happens below API 23, where onResume registers none, and the
                // exception is ignored.
                getActivity().unregisterReceiver(this.connectionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }

        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            // Size, gravity and the back-key and cancel listeners are set again on each resume.
            getDialog().getWindow().setLayout(-1, this.contentHeight);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);

            getDialog().setOnKeyListener(new BackKeyListener(this));
            getDialog().setOnCancelListener(new CancelListener(this, 0));
        }

        if (getActivity() != null) {
            this.connectionReceiver = new ConnectionChangeReceiver();

            if (Build.VERSION.SDK_INT >= 24) {
                getActivity().registerReceiver(this.connectionReceiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } else if (Build.VERSION.SDK_INT >= 23) {
                getActivity().registerReceiver(this.connectionReceiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }

            this.connectionReceiver.chatView = this;
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // These keys match the ones readState restores.
        bundle.putString("currentTitle", this.title);
        bundle.putString("url", this.url);
        bundle.putBoolean("isAnimated", this.animated);
        bundle.putInt("progress", this.progress);
    }
}
