package com.orange.myorange.obw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start (DevMain): the launcher activity as Android starts it, then the host events given, and what shows. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            System.out.println("launched " + cls.getName() + " (" + context.getPackageName() + ")");
            show(activity);
        }
    }

    static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("screen " + activity.getClass().getName());
        dump(activity.findViewById(android.R.id.content), "  ");
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView t ? " \"" + t.getText() + "\"" : "";
        String id = v.getId() == View.NO_ID ? "" : " #" + (v.getId() >= 0x01000000
                ? v.getResources().getResourceEntryName(v.getId()) : Integer.toString(v.getId()));
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
    }
}
