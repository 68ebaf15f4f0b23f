/*
 * Hosts the native chat screen inside a Flutter platform view, with all the work done by the
 * constructor from the creation-parameter map. It passes customer and threadEnabled to
 * MitanixSetupHelper.setupMitanix and reads position, width and colours from decoration. It picks
 * a thread list or a single chat fragment from ChatManager2.threadEnabled. It then wraps the
 * fragment in a new FrameLayout and commits a transaction that adds the fragment there. getView
 * returns that container, and dispose removes the fragment again.
 */
package app.mitanix;

import app.chat2.ChatManager2;
import app.chat2.ThreadListFragment;
import app.chat2.ThemeConfig;
import app.chat2.StyledFragment;
import app.chat2.ChatFragment;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import core.BaseActivity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedHashMap;
import java.util.Map;

import mitanix.core.MitanixSetupHelper;

public final class MitanixPlatformView implements PlatformView {
    public final Context context;
    public final int marginLeft;
    public final int marginTop;
    public final int width;
    public StyledFragment flutterFragment;
    public final FragmentActivity fragmentActivity;
    public FrameLayout container;

    @Override
    public final void onInputConnectionLocked() {
    }

    @Override
    public final void onInputConnectionUnlocked() {
    }

    public MitanixPlatformView(Context context, Map map, FragmentActivity fragmentActivity) {
        this.context = context;
        this.fragmentActivity = fragmentActivity;

        // A missing or null flag counts as false; a non-Boolean value throws ClassCastException
        // here.
        Boolean threadEnabled = map != null ? (Boolean) map.get("threadEnabled") : null;
        boolean threadEnabledValue = threadEnabled != null ? threadEnabled.booleanValue() : false;

        // init
        Map mapObj = (map != null ? (Map) map.get("customer") : null) != null ? (Map) map.get("customer") : MapsKt.emptyMap();
        Log.i("OMitanix", "Calling init::" + mapObj);
        // This map gets a "Failed" status only when setup returns null; otherwise it stays empty.
        // Either way it is only logged.
        Map jsonObject = new LinkedHashMap<>();
        Intrinsics.checkNotNull(context);
        Log.i("OMitanix", "Calling init:::");
        if (MitanixSetupHelper.setupMitanix(context, mapObj, threadEnabledValue) == null) {
            jsonObject.put("status", "Failed");
        }
        Log.i("OMitanix", "Calling init:: result: " + jsonObject);
        // end init

        Map decorationObj = null;
        if (map != null) {
            decorationObj = (Map) map.get("decoration");
        }
        if (decorationObj == null) {
            decorationObj = MapsKt.emptyMap();
        }

        System.out.println((Object) ("Call " + decorationObj));

        // Each decoration number defaults to 0 when absent and must arrive as an Integer; a Double
        // such as 10.0 would throw ClassCastException on the cast.
        int x = 0;
        Object obj = decorationObj.get("x");
        if (obj == null) obj = 0;
        x = (Integer) obj;

        int y = 0;
        Object yOjb = decorationObj.get("y");
        if (yOjb == null) yOjb = 0;

        y = (Integer) yOjb;

        int widthV = 0;
        Object widthObj = decorationObj.get("width");
        if (widthObj == null) widthObj = 0;

        widthV = (Integer) widthObj;

        int heightV = 0;
        Object heightObj = decorationObj.get("height");
        if (heightObj == null) heightObj = 0;

        heightV = (Integer) heightObj;

        int paddingBottomV = 0;
        Object paddingBottomObj = decorationObj.get("paddingBottom");
        if (paddingBottomObj == null) paddingBottomObj = 0;

        paddingBottomV = (Integer) paddingBottomObj;

        if (flutterFragment == null) {
            ChatManager2 chatManager = ChatManager2.getInstance();
            StyledFragment flutterFragmentObj = null;
            // Uses the same E_2.z flag that MitanixPlugin uses to choose ThreadsListActivity over
            // ChatActivity.
            if (ChatManager2.threadEnabled) {
                ThreadListFragment threadsFragment = new ThreadListFragment();
                flutterFragmentObj = threadsFragment;
                // The thread list starts on the manager's openThreadUuid.
                threadsFragment.threadUuid = chatManager.openThreadUuid;
            } else {
                flutterFragmentObj = new ChatFragment();
            }

            flutterFragment = flutterFragmentObj;

            CustomisationConfig config = MitanixSetupHelper.buildCustomisation(decorationObj);
            // A failure while reading or applying the colours is printed and does not stop the
            // fragment from being added.
            try {
                StyledFragment fragment = flutterFragment;
                Intrinsics.checkNotNull(fragment);
                ThemeConfig customisation = fragment.getStyleParams();
                Intrinsics.checkNotNullExpressionValue(customisation, "getCustomization(...)");
                MitanixSetupHelper.applyColors(customisation, config);
            } catch (Exception e) {
                System.out.println((Object) ("Error while customisation: " + e.getMessage()));
                e.printStackTrace();
            }
        }

        Context context2 = this.context;
        Intrinsics.checkNotNull(context2);
        DisplayMetrics displayMetrics = context2.getResources().getDisplayMetrics();
        Intrinsics.checkNotNullExpressionValue(displayMetrics, "getDisplayMetrics(...)");
        float f10 = 1;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so x and y are in dp; at density 2.0, x = 8 gives
        // a 16 px left margin.
        int marginLeft = (int) TypedValue.applyDimension((int) f10, x, displayMetrics);
        int marginTop = (int) TypedValue.applyDimension((int) f10, y, displayMetrics);
        // Without a width the view is 600 raw pixels wide, otherwise the width is in dp
        float defaultWidthInDp = 0.0f;
        if (widthV != 0) {
            defaultWidthInDp = f10;
        }
        float sizeInPixels = defaultWidthInDp != 1.0f ? 600.0f : widthV;
        // Unit 0 is COMPLEX_UNIT_PX. A width of 0 yields 600 px on any screen. A width of 300
        // yields 600 px at density 2.0 and 900 px at density 3.0.
        int width = (int) TypedValue.applyDimension((int) defaultWidthInDp, sizeInPixels, displayMetrics);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        // -1 is MATCH_PARENT: the height always fills the parent, and a computed width of 0 falls
        // back to filling it too. Only the left and top margins are set.
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(this.width == 0 ? -1 : this.width, -1);
        layoutParams.setMargins(this.marginLeft, this.marginTop, 0, 0);

        if (this.container == null) {
            this.container = new FrameLayout(context2);
            FrameLayout frameLayout = this.container;
            // A generated id gives the transaction a container to add the fragment into.
            frameLayout.setId(View.generateViewId());
            FrameLayout frameLayout2 = this.container;
            Intrinsics.checkNotNull(frameLayout2);
            frameLayout2.setLayoutParams(layoutParams);
            FragmentActivity fragmentActivity2 = this.fragmentActivity;
            Intrinsics.checkNotNull(fragmentActivity2);
            // The activity must be a BaseActivity, or this cast throws.
            FragmentManager supportFragmentManager = ((BaseActivity) fragmentActivity2).getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "getSupportFragmentManager(...)");
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            FrameLayout frameLayouta = this.container;
            Intrinsics.checkNotNull(frameLayouta);
            int id = frameLayouta.getId();
            StyledFragment fragmentObj = this.flutterFragment;
            Intrinsics.checkNotNull(fragmentObj);
            fragmentTransaction.add(id, fragmentObj, (String) null);
            // commit schedules the add rather than running it at once. Unlike the
            // commitAllowingStateLoss in dispose, it throws if the activity has already saved its
            // state.
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void dispose() {
        // Removes the committed fragment from the activity and drops the fragment reference.
        if (this.flutterFragment == null) {
            // A second dispose call returns here because the reference was already cleared.
            return;
        }
        // Without an activity the fragment is not removed, but the reference is still dropped.
        if (this.fragmentActivity != null) {
            this.fragmentActivity.getSupportFragmentManager().beginTransaction().remove(this.flutterFragment).commitAllowingStateLoss();
        }
        this.flutterFragment = null;
    }

    @Override
    public final View getView() {
        // The constructor always creates the container, so this returns the same FrameLayout each
        // time.
        FrameLayout frameLayout = this.container;
        Intrinsics.checkNotNull(frameLayout);
        return frameLayout;
    }

    @Override
    public final void onFlutterViewAttached(View flutterView) {
    }

    @Override
    public final void onFlutterViewDetached() {
    }
}
