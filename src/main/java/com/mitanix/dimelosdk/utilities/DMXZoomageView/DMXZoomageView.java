package com.mitanix.dimelosdk.utilities.DMXZoomageView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The attachment viewer's image view (declared in its layout). */
public class DMXZoomageView extends AppCompatImageView {
    public DMXZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
