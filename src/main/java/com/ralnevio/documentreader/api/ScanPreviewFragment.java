/*
 * Draws the capture overlay above a camera preview. It picks and rotates a layout by orientation,
 * wires the buttons and the rectangle's touch handling to helper listeners built around this
 * fragment, and offers setters that the host activity calls during capture. The host is the
 * attached activity, cast to CaptureListener and in several places to CaptureActivity3, so that
 * activity must be both. onViewCreated sets viewReady before asking the host to resume capture. It
 * also plays the card slide or flip animation shown between pages, and cancels the hologram
 * animation on pause.
 */
package com.ralnevio.documentreader.api;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.internal.utils.DrawRectangleView;
import com.ralnevio.documentreader.api.internal.utils.HologramRectView;
import com.ralnevio.documentreader.api.internal.utils.PreviewMaskView;

/**
 * Overlay drawn over the camera preview. Most setters return early until isReady(), so the
 * host may call them before the view exists or after the fragment is removed without hitting null
 * views.
 */
public class ScanPreviewFragment extends Fragment {
	//VIEWS:
	//containers
	public ConstraintLayout previewContainer;
	public ConstraintLayout cropContainer;
	public ConstraintLayout flipLayout;
	public ConstraintLayout frontLayout;
	public ConstraintLayout backLayout;
	//capture preview
	public PreviewMaskView maskView;
	//labels
	public TextView topLabel;
	public TextView bottomLabel;
	public TextView hintText;
	public TextView statusText;
	//buttons
	public ImageButton backButton;
	public ImageButton actionButton;
	public ImageButton rotateLeftButton;
	public ImageButton rotateRightButton;
	public ImageButton helpButton;
	public ImageButton captureButton;
	//images
	public ImageView documentImageFront;
	public ImageView documentImageBack;
	public ImageView shadowView;
	public ImageView loadingIcon;
	public ImageView cornerIcon;
	public ImageView flashIcon;
	//view
	public View dividerView;
	//drawings
	public DrawRectangleView rectangleView;
	public HologramRectView livenessRectsView;
	//other
	public ProgressBar progressBar;
	public Guideline guideline;
	public View flashView, batteryView;
	public ImageView livenessImageView, borderBackgroundView;
	public ViewGroup customLayerTop, customLayerBottom;
	//LISTENERS:
	public final OverlayLayoutListener touchListener = new OverlayLayoutListener(this);
	/**
	 * The second constructor argument selects the listener's mode; mode 0 is the one set on all
	 * six buttons in onCreateView.
	 */
	public final CaptureClickListener captureClickListener = new CaptureClickListener(this, 0);

	public final CaptureClickListener hologramClickListener = new CaptureClickListener(this, 1);

	//HOLOGRAM
	public animation.LivenessAnimator hologramState;
	//OTHER
	public CaptureListener host;
	public model.Scenario cameraSettings;

	/**
	 * Read from the arguments. 1 selects the landscape layout, 2 selects the landscape_270 layout,
	 * and any other value uses the portrait layout; it also sets the view's rotation.
	 */
	public int orientation;
	public int width, height, bottom, top;
	public int screenWidth, screenHeight;
	public int animationMode = 1;
	//flip animation lock
    public static final Object animationLock = new Object();
    public boolean flipping;

    /**
     * Set in onViewCreated; isReady also requires isAdded(), so a removed fragment fails the check
     * even with this still true.
     */
    public boolean viewReady;
    public boolean isAnimating = false;

    /**
     * Chooses between the guideline path and the crop-container path in showLabelText.
     */
    public boolean useGuideline;
    public float guidelineOffset = 10;
    public double zoomRatio;
    public double startRatio, endRatio;
    /**
     * In portrait, the value -1 makes showLabelText post an extra layout update on the top label.
     */
    public double cropRatio;

    //rectangle
	public float strokeWidthPx;
	/**
	 * Origin, in pixels, of the frame drawn by showRectangle.
	 */
	public int rectLeft, rectTop;
	public int sizeMode;
	public Paint.Cap strokeCap;

	public int retryCount;
	public int flipCount, frameMargin, multipageButtonColor;
	public double bottomCropRatio, frameAspectRatio;
	public boolean frontFacing;

	public int offsetX, offsetY;
	public int lastState;
	public int hintCount;
	public int overlayMode;
	public int captureState;


	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the activity does not implement CaptureListener.
		host = (CaptureListener)getActivity();
		strokeWidthPx = getResources().getDimension(R.dimen.rect_stroke_width);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments bundle every field stays 0, which gives the portrait layout with no
		// margins; missing keys also default to 0.
		Bundle args = getArguments();
		if(args != null) {
			this.orientation = args.getInt("Orientation", 0);
			this.width = args.getInt("Width", 0);
			this.height = args.getInt("Height", 0);
			this.bottom = args.getInt("Bottom", 0);
			args.getInt("Left", 0);
			args.getInt("Right", 0);
			this.top = args.getInt("Top", 0);
		}
	}

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutType = R.layout.capture_overlay_prt;

        switch (orientation) {
            case 1:
                layoutType = R.layout.capture_overlay_land;
                break;

            case 2:
                layoutType = R.layout.capture_overlay_land_270;
                break;
        }
        View view =  inflater.inflate(layoutType, container, false);
		view.setRotation(-util.Rotation.toDegrees(orientation));

		if (orientation != 0) {
			// Width and height are passed swapped for the rotated layouts, and the argument top
			// and bottom become the left and right margins.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, width);
			int delta = Math.abs(height - width);
			params.setMargins(top, 0, bottom, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(params);
		}

        // Must run before the listeners are set below, since the button fields are null until
        // looked up.
        initViews(view);


        backButton.setOnClickListener(captureClickListener);
        actionButton.setOnClickListener(captureClickListener);
        rotateLeftButton.setOnClickListener(captureClickListener);
        rotateRightButton.setOnClickListener(captureClickListener);
        helpButton.setOnClickListener(captureClickListener);
        captureButton.setOnClickListener(captureClickListener);

		//hide drawing rectangle
		rectangleView.setDrawingColor(Color.TRANSPARENT);
		rectangleView.setOnTouchListener(new CaptureTouchListener(this));
		return view;
	}

	@Override
	public final void onDetach() {
	    super.onDetach();
	    host = null;
	}

	@Override
	public final void onPause() {
	    super.onPause();
	    // Stops any running hologram animation so it does not keep running while the fragment is
	    // paused.
	    stopHologram();
	}

	@Override
	public final void onResume() {
		super.onResume();
		rectangleView.invalidate();
	}

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Queued on the view, so the layout update runs after this callback returns rather than
        // during it.
        view.post(new LayoutUpdateTask(this, 0));
        // Set before resumeCapture so calls made by the host pass isReady().
        viewReady = true;
		// resumeCapture needs the host to be a CaptureActivity3.
		if(host != null){
            ((CaptureActivity3) host).resumeCapture();
        }
    }

	/**
	 * Looks each view up by id in the inflated layout; an id the chosen layout lacks leaves its
	 * field null.
	 */
	private void initViews(View view) {
		frontLayout = view.findViewById(R.id.frontLayout);
		backLayout = view.findViewById(R.id.backLayout);
		flipLayout = view.findViewById(R.id.flipLayout);
        progressBar = view.findViewById(R.id.cameraProgress);
        topLabel = view.findViewById(R.id.label_top);
        bottomLabel = view.findViewById(R.id.label_bottom);
        hintText = view.findViewById(R.id.hintText);
		documentImageFront = view.findViewById(R.id.docImage_front);
		documentImageBack = view.findViewById(R.id.docImage_back);
        loadingIcon = view.findViewById(R.id.loading_icon);
        shadowView = view.findViewById(R.id.shadowBack);
		cornerIcon = view.findViewById(R.id.corner_icon);
		livenessRectsView = view.findViewById(R.id.hologramRect);
        actionButton = view.findViewById(R.id.actionBtn);
        rotateLeftButton = view.findViewById(R.id.rotateLeft);
        rotateRightButton = view.findViewById(R.id.rotateRight);
        helpButton = view.findViewById(R.id.helpBtn);
        captureButton = view.findViewById(R.id.btnCapture);
        backButton = view.findViewById(R.id.btnBack);
        ConstraintLayout rootLayout = view.findViewById(R.id.rootLayout);
        cropContainer = view.findViewById(R.id.cropLayout);
		previewContainer = view.findViewById(R.id.previewContainer);
        rectangleView = view.findViewById(R.id.drawRectangle);
        maskView = view.findViewById(R.id.maskView);
        flashIcon = view.findViewById(R.id.flashIcon);
        statusText = view.findViewById(R.id.statusText);
        dividerView = view.findViewById(R.id.divider);

        guideline = view.findViewById(R.id.guideCapture);
        flashView = view.findViewById(R.id.flashView);
        batteryView = view.findViewById(R.id.batteryIcon);
        livenessImageView = view.findViewById(R.id.livenessImage);
        borderBackgroundView = view.findViewById(R.id.borderBackground);
        customLayerTop = view.findViewById(R.id.customLayerTop);
        customLayerBottom = view.findViewById(R.id.customLayerBottom);
    }

	/**
	 * The height argument sets both frame sides, so the frame is always square. Only a null view
	 * is checked, not isReady(). Example with stroke s=4, margin m=6, rectLeft=100 and height=200:
	 * frameLeft = 100+2+6 = 108 and frameWidth = 200-4-12 = 184. frameRect then widens by s/2 on
	 * each side, giving left 106 and right 294.
	 */
	public final void showRectangle(final int color, final int height, boolean fadeOut) {
		if (rectangleView == null)
			return;
		final DrawRectangleView rect = rectangleView;
		rect.setFadeAfter(1000);
		rect.setStrokeWidth(4);

		rect.setDrawingColor(color);
		// frame is inset by half the stroke plus the margin dimension
		float margin = rect.getResources().getDimension(R.dimen.rect_stroke_width);
		int stroke = rect.strokeWidth;
		int halfStroke = stroke / 2;
		rect.frameLeft = (int) (rectLeft + halfStroke + margin);
		rect.frameTop = (int) (rectTop + halfStroke + margin);
		float doubleMargin = margin * 2.0f;
		rect.frameWidth = (int) (height - stroke - doubleMargin);
		rect.frameHeight = (int) (height - stroke - doubleMargin);
		int inset = rect.strokeWidth / 2;
		rect.frameRect = new Rect(rect.frameLeft - inset, rect.frameTop - inset,
				rect.frameLeft + rect.frameWidth + inset, rect.frameTop + rect.frameHeight + inset);
		rect.frameRectF = new RectF(rect.frameRect);
		Handler handler = rect.fadeHandler;
		Runnable fadeTask = rect.fadeTask;
		// Any pending fade is removed first, so a repeat call restarts the fadeAfter delay; with
		// fadeOut false the frame stays drawn.
		handler.removeCallbacks(fadeTask);
		if (fadeOut) {
			handler.postDelayed(fadeTask, rect.fadeAfter);
		}
		rect.invalidate();
	}

	/**
	 * Takes the smaller of the screen-to-view ratios, raises it to at least 1, and multiplies by
	 * 0.8. Example: a 1080x1920 screen and a 540x1200 view give min(2.0, 1.6) = 1.6, so the scale
	 * is 1.28. A view larger than the screen gives 1 × 0.8 = 0.8.
	 */
	public final float computeScale(ImageView target) {
		int backWidth = target.getMeasuredWidth();
		int backHeight = target.getMeasuredHeight();
		return (0.8f * Math.max(Math.min((float) screenWidth / backWidth, (float) screenHeight / backHeight), 1.0f));
	}

	public final boolean isReady() {
		return viewReady && isAdded();
	}

	/**
	 * Both paths post an OverlayLayoutRunnable carrying the text and colour. Mode 0 posts it on
	 * the guideline after that guideline is adjusted for the orientation; mode 1 posts it on the
	 * crop container.
	 */
	public final void showLabelText(final int color, final String text) {
		if (!isReady())
			return;

		if (useGuideline && guideline != null) {
			switch (orientation) {
				case 0:
					if (cropRatio == -1) {
						topLabel.post(new LayoutUpdateTask(this, 1));
					}
					break;
				// Orientation 2 pins the guideline to its start; any other non-portrait
				// orientation pins it to its end.
				case 2:
					guideline.setGuidelineBegin(0);
					break;
				default:
					guideline.setGuidelineEnd(0);
					break;
			}
			guideline.post(new OverlayLayoutRunnable(this, text, color, 0));
		} else {
			cropContainer.post(new OverlayLayoutRunnable(this, text, color, 1));
		}
	}

	/**
	 * Returns the crop container's bounds in previewContainer coordinates, or null before the view
	 * is ready. offsetDescendantRectToMyCoords throws IllegalArgumentException if cropContainer is
	 * not a descendant of previewContainer.
	 */
	public final Rect getFrameRect() {
		if (isReady() && cropContainer != null && previewContainer != null) {
			Rect outRect = new Rect();
			cropContainer.getDrawingRect(outRect);
			previewContainer.offsetDescendantRectToMyCoords(cropContainer, outRect);
			return outRect;
		}
		return null;
	}

	public final void setRightButtonEnabled(boolean enabled) {
		if (!isReady())
			return;

		rotateRightButton.setEnabled(enabled);
		// A disabled button is drawn at alpha 180 of 255 instead of fully opaque; the same rule is
		// used by the other enable setters.
		rotateRightButton.setImageAlpha(enabled ? 255 : 180);
	}

	public final void setControlsEnabled(boolean enabled) {
		if (!isReady())
			return;

		// Only the left rotate button is affected.
		rotateLeftButton.setEnabled(enabled);
		rotateLeftButton.setImageAlpha(enabled ? 255 : 180);
	}

	public final void setTorchIcon(Drawable drawable) {
		if (!isReady())
			return;

		actionButton.setImageDrawable(drawable);
	}

	public final void setActionEnabled(boolean enabled) {
		if (!isReady())
			return;

		actionButton.setEnabled(enabled);
		actionButton.setImageAlpha(enabled ? 255 : 180);
	}

	public final void setStatusBackgroundColor(int color, boolean top) {
		if (!isReady())
			return;

		// SRC mode draws the given colour in place of the label background's own pixels.
		if (top)
			topLabel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
		else
			bottomLabel.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
	}

	public final void setStatusVisibility(int visibility, boolean top) {
		if (!isReady())
			return;

		if (top) {
		    topLabel.setVisibility(visibility);
		}
		else {
			// The bottom label is not shown while its text is empty; hiding it always goes
			// through.
			if (visibility == View.VISIBLE && bottomLabel.getText().toString().isEmpty())
				return;
			bottomLabel.setVisibility(visibility);
		}
	}

	public final void setBleConnected(boolean on) {
		if (!isReady())
			return;

		// Turning on also shows the indicator; turning off only swaps the image and leaves the
		// visibility as it was.
		if (on) {
			setBleIndicatorVisible(true);
		}
		flashIcon.setImageResource(on ? R.drawable.flash_on : R.drawable.flash_off);
	}

	public final void setBleIndicatorVisible(boolean visible) {
		if (!isReady())
			return;

		flashIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public final void disableCaptureButton() {
		if (!isReady())
			return;

		captureButton.setEnabled(false);
		captureButton.setImageAlpha(180);
	}

    /**
     * Only the length of delays is read here. Exactly one element selects the single-card slide;
     * null or any other length selects the two-sided flip using both drawables and their scale
     * settings.
     */
    public final void showNextPageAnimation(Drawable front, ImageView.ScaleType frontScale, Matrix frontMatrix,
                               Drawable back, ImageView.ScaleType backScale, Matrix backMatrix,
                               int[] delays) {
	    if (!isReady())
	        return;
        // The host's animating flag is set before any animator starts.
        if (host != null)
            ((CaptureActivity3) host).animating = true;
        // The customization delays are in seconds and are converted to milliseconds, so 0.5
        // becomes 500.
        long flipDelay = (long) (DocumentReaderCore.getInstance().customization.flipDelay * 1000.0f);
        long hologramDelay = (long) (DocumentReaderCore.getInstance().customization.hideDelay * 1000.0f);

		if (delays != null && delays.length == 1) {
		    int cardWidth;
		    // In landscape, baseSize is 0.8 of the screen height, the card height is twice that,
		    // and the width is baseSize/0.71; a height of 1080 gives 864, 1728 and 1216. In
		    // portrait, the width is 0.8 of the screen width and the height is 1.42 times that; a
		    // width of 1080 gives 864 and 1226.
		    if (screenHeight < screenWidth) {
		        int baseSize = (int) (screenHeight * 0.8f);
                documentImageFront.getLayoutParams().height = baseSize * 2;
                cardWidth = (int) (baseSize / 0.71f);
                documentImageFront.getLayoutParams().width = cardWidth;
		    } else {
		        cardWidth = (int) (screenWidth * 0.8f);
                documentImageFront.getLayoutParams().width = cardWidth;
                documentImageFront.getLayoutParams().height = (int) (cardWidth * 1.42f);
            }

            documentImageFront.setRotationY(0);

			documentImageFront.setImageDrawable(front);

			// The card starts cardWidth/2.8 above centre and slides to the same distance below;
			// for 864 that is about -308.6 to +308.6.
			float offset = -cardWidth/2.8f;
			documentImageFront.setTranslationY(offset);

			AnimatorSet set = new AnimatorSet();
			int fadeDuration = getResources().getInteger(R.integer.animation_card_appear_duration);

			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(documentImageFront, View.ALPHA, 0, 1);
			fadeIn.setDuration(fadeDuration);


			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(documentImageFront, View.ALPHA, 0);
			fadeOut.setStartDelay(hologramDelay);
			fadeOut.setDuration(fadeDuration);

			ObjectAnimator moveDown = ObjectAnimator.ofFloat(documentImageFront, View.TRANSLATION_Y, offset, cardWidth/2.8f);
			moveDown.setInterpolator(new AccelerateDecelerateInterpolator());
			moveDown.setDuration(1200);
			moveDown.setStartDelay(flipDelay);


			set.addListener(new CaptureAnimatorListener(this, 6));

			// The card fades in, waits flipDelay, slides down for 1200 ms, waits hologramDelay and
			// fades out; listener mode 6 receives the end of the whole sequence.
			set.playSequentially(fadeIn, moveDown, fadeOut);
			documentImageFront.setVisibility(View.VISIBLE);
			set.start();
		} else {
			// Both faces use the scale measured from the back image, so they match during the
			// flip.
			float scaleRatio = computeScale(documentImageBack);
			documentImageBack.setScaleX(scaleRatio);
			documentImageBack.setScaleY(scaleRatio);
			documentImageFront.setScaleX(scaleRatio);
			documentImageFront.setScaleY(scaleRatio);

			loadingIcon.clearAnimation();
			loadingIcon.animate().alpha(0).setDuration(300);

			documentImageFront.setImageDrawable(front);
			documentImageBack.setImageDrawable(back);
			documentImageFront.setRotationY(0);
			documentImageBack.setRotationY(0);

			if (frontScale != null) {
			    if (frontScale == ImageView.ScaleType.MATRIX && frontMatrix != null) {
                    documentImageFront.setScaleType(ImageView.ScaleType.MATRIX);
			        documentImageFront.setImageMatrix(frontMatrix);
                } else {
                    documentImageFront.setScaleType(frontScale);
                }
            }

			if (backScale != null) {
                if (backScale == ImageView.ScaleType.MATRIX && backMatrix != null) {
                    documentImageBack.setScaleType(ImageView.ScaleType.MATRIX);
                    documentImageBack.setImageMatrix(backMatrix);
                } else {
                    documentImageBack.setScaleType(backScale);
                }
            }

			synchronized (animationLock) {
				flipping = true;
			}
			int fadeDuration = getResources().getInteger(R.integer.animation_card_appear_duration);
			int flipDuration = getResources().getInteger(R.integer.animation_card_flip_duration);
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(documentImageFront, View.ALPHA, 0, 1);
			fadeIn.setDuration(fadeDuration);


			// The front turns from 0 to -180 degrees while the back turns from 180 to 0. The
			// zero-length hide and show swap the visible face fadeDuration ms after the flip
			// starts.
			ObjectAnimator flipFront = ObjectAnimator.ofFloat(documentImageFront, View.ROTATION_Y, 0.0f, -180f);
			flipFront.setDuration(flipDuration);

            ObjectAnimator hideFront = ObjectAnimator.ofFloat(documentImageFront, View.ALPHA, 0);
            hideFront.setDuration(0);
            hideFront.setStartDelay(fadeDuration);

            ObjectAnimator showBack = ObjectAnimator.ofFloat(documentImageBack, View.ALPHA, 1);
            showBack.setDuration(0);
            showBack.setStartDelay(fadeDuration);

			ObjectAnimator flipBack = ObjectAnimator.ofFloat(documentImageBack, View.ROTATION_Y, 180f, 0);
            flipBack.setRepeatMode(ObjectAnimator.REVERSE);
			flipBack.setDuration(flipDuration);

			AnimatorSet set = new AnimatorSet();
			// The delay is on the inner set, so flipDelay separates the fade-in from the flip.
			set.setStartDelay(flipDelay);
			set.playTogether(flipFront, hideFront, showBack, flipBack);

			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(documentImageBack, View.ALPHA, 1, 0);
			fadeOut.setDuration(fadeDuration);
			fadeOut.setStartDelay(hologramDelay);

			AnimatorSet playAll = new AnimatorSet();
			playAll.playSequentially(fadeIn, set, fadeOut);

			// The camera distance is scaled by screen density, so the 3D rotation keeps the same
			// perspective across densities.
			float scale = getResources().getDisplayMetrics().density * getResources().getInteger(R.integer.flip_dist);
			documentImageFront.setCameraDistance(scale);
			documentImageBack.setCameraDistance(scale);

			documentImageFront.setVisibility(View.VISIBLE);
			// Listener mode 1 receives the end of the fade-in, flip and fade-out sequence.
			playAll.addListener(new CaptureAnimatorListener(this, 1));
			playAll.start();
		}
	}

	/**
	 * The animation is cancelled, and its target hidden, only when it is running. The rect is
	 * hidden, the target's rotation is reset, and the state is cleared, so a second call returns
	 * at once.
	 */
	public final void stopHologram() {
		if (hologramState == null) {
			return;
		}
        AnimatorSet holoAnimator = (AnimatorSet) hologramState.animatorSet;
        ImageView holoTarget = (ImageView) hologramState.target;
		if (holoAnimator != null && holoAnimator.isRunning()) {
            holoTarget.setVisibility(View.INVISIBLE);
			((AnimatorSet) hologramState.animatorSet).cancel();
		}
		View holoRect = (HologramRectView) hologramState.rectView;
		if (holoRect != null) {
			holoRect.setVisibility(View.INVISIBLE);
		}
		holoTarget.setRotationY(0);
		holoTarget.setRotationX(0);
		hologramState = null;
	}

	/** Shows or hides the frame with its mask. */
	public final void setFrameEnabled(boolean enabled) {
		if (!isReady())
			return;
		cropContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		maskView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	/** Shows or hides the hint text and the help image. */
	public final void setHintEnabled(boolean enabled) {
		if (!isReady())
			return;
		// The hint is shown only when enabled and its text is non-empty. Disabling also hides the
		// loading icon, but enabling does not show it.
		hintText.setVisibility(enabled && hintText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		if (!enabled)
			loadingIcon.setVisibility(View.INVISIBLE);
	}

	/** Redraws the frame in the default colour for the current mask mode. */
	public final void resetFrame() {
		// Passes the host's maskMode as the text argument; without a host this does nothing.
		if (host != null)
			showLabelText(mitanix.core.ThemeUtils.getFrameDefaultColor(), ((CaptureActivity3) host).maskMode);
	}

	public final void setProgressVisible(boolean visible) {
		if (!isReady())
			return;

		if (visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
		    // GONE, not INVISIBLE, so the hidden progress bar takes no layout space.
		    progressBar.setVisibility(View.GONE);
        }
	}

}
