package app.mitanix;

import H2.E_2;
import H2.N0_2;
import H2.f0_2;
import H2.g0_2;
import H2.p_2;

import H9.n_2;

import R9.h_2;

import Y8.m_2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import io.flutter.plugin.platform.PlatformView;

import java.util.LinkedHashMap;
import java.util.Map;

import mitanix.core.MitanixSetupHelper;

/**
 * Hosts the chat fragment inside a FrameLayout. The constructor runs the SDK init, reads the
 * layout values, creates the fragment and commits it.
 */
public final class MitanixPlatformView implements PlatformView {
    public final Context context;
    public final int marginLeft;
    public final int marginTop;
    public final int width;
    public g0_2 flutterFragment;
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

        // Defaults to false when the map or the key is missing.
        Boolean threadEnabled = map != null ? (Boolean) map.get("threadEnabled") : null;
        boolean threadEnabledValue = threadEnabled != null ? threadEnabled.booleanValue() : false;

        // init
        Map mapObj = (map != null ? (Map) map.get("customer") : null) != null ? (Map) map.get("customer") : n_2.a;
        Log.i("OMitanix", "Calling init::" + mapObj);
        Map jsonObject = new LinkedHashMap<>();
        h_2.b(context);
        Log.i("OMitanix", "Calling init:::");
        // The status is only added on failure, so an empty map in the log means init returned
        // non-null.
        if (MitanixSetupHelper.init(context, mapObj, threadEnabledValue) == null) {
            jsonObject.put("status", "Failed");
        }
        Log.i("OMitanix", "Calling init:: result: " + jsonObject);
        // end init

        Map decorationObj = null;
        if (map != null) {
            decorationObj = (Map) map.get("decoration");
        }
        if (decorationObj == null) {
            decorationObj = n_2.a;
        }

        System.out.println((Object) ("Call " + decorationObj));

        int x = 0;
        Object obj = decorationObj.get("x");
        if (obj == null) obj = 0;
        // Each layout value must be an Integer or absent (absent reads as 0). Any other number
        // type throws ClassCastException.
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
            E_2 chatManager = E_2.e();
            g0_2 flutterFragmentObj = null;
            // Uses the same E_2.z flag that MitanixPlugin uses to choose ThreadsListActivity over
            // ChatActivity.
            if (E_2.z) {
                N0_2 threadsFragment = new N0_2();
                flutterFragmentObj = threadsFragment;
                threadsFragment.E = chatManager.q;
            } else {
                flutterFragmentObj = new p_2();
            }

            flutterFragment = flutterFragmentObj;

            CustomisationConfig config = MitanixSetupHelper.parseCustomisation(decorationObj);
            // A failed customisation is logged and swallowed, so the view is still built.
            try {
                g0_2 fragment = flutterFragment;
                h_2.b(fragment);
                f0_2 customisation = fragment.A();
                h_2.d(customisation, "getCustomization(...)");
                MitanixSetupHelper.applyCustomisation(customisation, (CustomisationConfig) config);
            } catch (Exception e) {
                System.out.println((Object) ("Error while customisation: " + e.getMessage()));
                e.printStackTrace();
            }
        }

        Context context2 = this.context;
        h_2.b(context2);
        DisplayMetrics displayMetrics = context2.getResources().getDisplayMetrics();
        h_2.d(displayMetrics, "getDisplayMetrics(...)");
        float f10 = 1;
        // Unit 1 is dp, and the result is truncated. For example, x = 16 at density 2.625 gives
        // 42px.
        int marginLeft = (int) TypedValue.applyDimension((int) f10, x, displayMetrics);
        int marginTop = (int) TypedValue.applyDimension((int) f10, y, displayMetrics);
        // Without a width the view is 600 raw pixels wide, otherwise the width is in dp
        float defaultWidthInDp = 0.0f;
        if (widthV != 0) {
            defaultWidthInDp = f10;
        }
        float sizeInPixels = defaultWidthInDp != 1.0f ? 600.0f : widthV;
        // For example, a width of 300 at density 2.0 gives 600px.
        int width = (int) TypedValue.applyDimension((int) defaultWidthInDp, sizeInPixels, displayMetrics);
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        // Height always fills the parent. Only the left and top margins are applied.
        ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(this.width == 0 ? -1 : this.width, -1);
        layoutParams.setMargins(this.marginLeft, this.marginTop, 0, 0);

        if (this.container == null) {
            this.container = new FrameLayout(context2);
            FrameLayout frameLayout = this.container;
            // The fragment transaction targets the container by this id, so the id must be set
            // before the commit.
            frameLayout.setId(20);
            FrameLayout frameLayout2 = this.container;
            h_2.b(frameLayout2);
            frameLayout2.setLayoutParams(layoutParams);
            FragmentActivity fragmentActivity2 = this.fragmentActivity;
            h_2.b(fragmentActivity2);
            // The activity must be an m_2, or the cast throws ClassCastException.
            FragmentManager supportFragmentManager = ((m_2) fragmentActivity2).getSupportFragmentManager();
            h_2.d(supportFragmentManager, "getSupportFragmentManager(...)");
            a_2 fragmentTransaction = new a_2(supportFragmentManager);
            FrameLayout frameLayouta = this.container;
            h_2.b(frameLayouta);
            int id = frameLayouta.getId();
            g0_2 fragmentObj = this.flutterFragment;
            h_2.b(fragmentObj);
            fragmentTransaction.c(id, fragmentObj, (String) null, 1);
            fragmentTransaction.f(false);
        }
    }

    @Override
    public final void dispose() {
        // Only drops the fragment reference. The committed fragment and the container are not
        // removed here.
        if (this.flutterFragment == null) {
            return;
        }
        this.flutterFragment = null;
    }

    @Override
    public final View getView() {
        FrameLayout frameLayout = this.container;
        h_2.b(frameLayout);
        return frameLayout;
    }

    @Override
    public final void onFlutterViewAttached(View flutterView) {
    }

    @Override
    public final void onFlutterViewDetached() {
    }
}
