package com.ralnevio.documentreader.api;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The manual-crop screen: the document image of the last results with its corners to drag
 * (CropFragment).
 */
public class CropImageActivity extends AppCompatActivity {
    /** Shown while the cropped document is recognised. */
    public ProgressBar progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        progressView = new ProgressBar(this);
        progressView.setVisibility(View.GONE);
        content.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(content.getId(), new CropFragment()).commit();
        }
    }
}
