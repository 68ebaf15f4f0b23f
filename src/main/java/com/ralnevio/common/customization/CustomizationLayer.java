package com.ralnevio.common.customization;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the app's own views over the capture screen from its JSON:
 * {"top": [view, ...], "bottom": [view, ...]}, a view being {"text": ..., "textColor": "#RRGGBB",
 * "tag": 1001..1006}. A view with a tag is a button that stands for the built-in button of that tag;
 * every view reports its clicks to the listener.
 */
public final class CustomizationLayer {
    public static void apply(ViewGroup top, ViewGroup bottom, JSONObject layer, View.OnClickListener listener) {
        add(top, layer.optJSONArray("top"), listener);
        add(bottom, layer.optJSONArray("bottom"), listener);
    }

    private static void add(ViewGroup parent, JSONArray views, View.OnClickListener listener) {
        for (int i = 0; views != null && i < views.length(); i++) {
            JSONObject item = views.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TextView view = item.has("tag") ? new Button(parent.getContext()) : new TextView(parent.getContext());
            view.setText(item.optString("text"));
            if (item.has("textColor")) {
                view.setTextColor(Color.parseColor(item.optString("textColor")));
            }
            if (item.has("tag")) {
                view.setTag(item.optInt("tag"));
            }
            view.setOnClickListener(listener);
            parent.addView(view);
        }
    }
}
