/*
 * Holds appearance settings as public mutable fields: colors, drawables, texts, typefaces, scale
 * types, matrices and sizes for the screens whose color entries are named in ThemeColorKey and for
 * the capture screen. The constructor fills the defaults that are not written as field
 * initializers, including the rfidLabelColors map keyed by ThemeColorKey. The grouped declarations
 * further down carry their own inline defaults. No method here reads or checks the values, so
 * consumers decide how nulls and out-of-range numbers are handled.
 */
package app.params;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.widget.ImageView;

import app.enums.ThemeColorKey;

import java.util.HashMap;

import org.json.JSONObject;

public final class ViewStyle {

    public JSONObject styleJson;
    /**
     * Raw map from ThemeColorKey to boxed Long values that the constructor fills with eight
     * entries; the other four rfid maps start empty.
     */
    public HashMap rfidLabelColors;
    public Integer textSize;
    public HashMap rfidLabelIds;
    public HashMap rfidHintIds;
    public HashMap rfidTitleIds;
    public HashMap rfidResultIds;
    /**
     * These Integer fields start null, except cancelColor, which the constructor sets to 0.
     */
    public Integer screenColor;
    public Integer hintColor;
    public Integer cancelColor;
    public Integer titleColor;
    public Integer progressColor;
    public Integer resultColor;
    public BitmapDrawable screenDrawable;
    public BitmapDrawable hintLabelTextDrawable;
    public BitmapDrawable progressBarDrawable;
    public BitmapDrawable progressBarBackgroundDrawable;
    public BitmapDrawable loadingBarDrawable;
    public BitmapDrawable hintLabelBackground;
    public BitmapDrawable resultLabelDrawable;
    public String cancelText;
    public Matrix hintMatrix;
    public BitmapDrawable torchButtonDrawable;
    public BitmapDrawable cancelButtonDrawable;
    public ImageView.ScaleType hintScaleType;
    public BitmapDrawable helpButtonDrawable;
    public String helpText;
    public ImageView.ScaleType screenScaleType;
    public BitmapDrawable closeButtonDrawable;
    public Matrix screenMatrix;
    public String hintText;
    public String torchText;
    public String footerText;
    public String titleText;
    public Typeface bodyTypeface;
    public Paint.Cap strokeCap;
    public BitmapDrawable progressLabelDrawable;
    public String progressText;
    /**
     * The constructor starts both insets at 0.0, so they are null only if a caller assigns null.
     */
    public Float topInset;
    /**
     * The only boolean in this first group with an inline initializer; the constructor sets
     * animated, showProgress, showLabel and showTorch to true, and showHint stays false.
     */
    public boolean showBottomPanel = true;
    public Typeface titleTypeface;
    public Matrix resultMatrix;
    public SpannableString styledLoadingText;
    public Float leftInset;
    public String closeText;
    public ImageView.ScaleType resultScaleType;
    public String resultText;
    public Float progressTextSize;
    public String errorText;
    public String resultLabel;
    public String footerLabel;
    public String loadingText;
    public Float progressTextSpacing;
    public Float hintTextSpacing;
    public Float hintTextSize;
    public Float overlayAlpha;
    public Float shadowRadius;
    public Float shadowSpacing;
    public Float shadowOffset;
    public Float titleTextSize;
    public Float strokeWidth;
    public boolean animated;
    public boolean showHint;
    public boolean showProgress;
    public boolean showLabel;
    public boolean showTorch;
    public ImageView.ScaleType loadingScaleType;
    public Matrix loadingMatrix;
    public ImageView.ScaleType progressScaleType;
    public Matrix progressMatrix;
    // Capture screen (CaptureActivity3, ScanPreviewFragment, OverlayLayoutRunnable).
    public Drawable borderBackgroundImage, cameraFrameMaxImage, cameraFrameNoneImage, captureButtonImage, closeButtonImage;
    public Drawable helpAnimationImage, livenessAnimationImage, nextPageBackImage, nextPageFrontImage, switchCameraButtonImage, torchOnImage;
    public ImageView.ScaleType borderBackgroundScaleType, helpAnimationScaleType, livenessAnimationScaleType, nextPageBackScaleType, nextPageFrontScaleType;
    public Matrix borderBackgroundMatrix, helpAnimationMatrix, livenessAnimationMatrix, nextPageFrontMatrix, nextPageAnimationOption;
    public String backgroundMaskColor, cameraFrameActiveColor, cameraPreviewBackgroundColor, multipageButtonBackgroundColor, resultStatusBackgroundColor;
    public String resultStatusText, resultStatusTextColor, statusBackgroundColor, statusText, statusTextColor;
    public Typeface resultStatusTextFont, statusTextFont;
    public Integer cameraFrameBorderWidth, cameraFrameCornerRadius, resultStatusTextSize, statusTextSize;
    /**
     * Only these two Integers in the group start at 0; the other four Integer fields start null.
     */
    public Integer cameraFrameOffsetWidth = 0, cameraFrameShapeType = 0;
    /**
     * Every Float field on these two lines starts null.
     */
    public Float cameraFrameAspectRatio, cameraFramePositionMultiplier, livenessAnimationPositionMultiplier, resultStatusPositionMultiplier;
    public Float statusPositionMultiplier, toolbarButtonSize, widthRatio, heightRatio;
    /** Next-page animation: start of the flip and of the fade-out, in seconds. */
    public Float flipDelay = 0.5f, hideDelay = 1.5f;
    public JSONObject customLayer;
    /**
     * All five show flags here start true, while showDivider on the next line defaults to false.
     */
    public boolean showBackgroundMask = true, showHelpAnimation = true, showNextPageAnimation = true, showResultStatus = true, showStatus = true;
    public boolean showDivider;

    /**
     * Java runs the field initializers above before this body, and no field is set in both places,
     * so the two sets of defaults do not conflict.
     */
    public ViewStyle() {
        this.textSize = 25;
        this.cancelColor = 0;
        this.topInset = Float.valueOf(0.0f);
        this.leftInset = Float.valueOf(0.0f);
        this.overlayAlpha = Float.valueOf(0.3f);
        this.shadowSpacing = Float.valueOf(1.0f);
        this.shadowOffset = Float.valueOf(1.0f);
        this.strokeWidth = Float.valueOf(10.0f);
        // Creating the map must come before the puts at the end of this body; moving them ahead of
        // it would throw a NullPointerException.
        this.rfidLabelColors = new HashMap();
        this.animated = true;
        this.rfidLabelIds = new HashMap();
        this.rfidHintIds = new HashMap();
        this.showProgress = true;
        this.rfidTitleIds = new HashMap();
        this.showLabel = true;
        this.rfidResultIds = new HashMap();
        this.showTorch = true;
        this.strokeCap = Paint.Cap.ROUND;
        // Values are stored as boxed Long, so a reader must unbox them as Long. Several keys share
        // the same value, and any key not put here returns null from get.
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_BACKGROUND, Long.valueOf(0x7f060447));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_HINT_LABEL_BACKGROUND, Long.valueOf(0x0106000bL));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_HINT_LABEL_TEXT, Long.valueOf(0x0106000cL));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_LABEL_TEXT, Long.valueOf(0x7f060031));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_BAR, Long.valueOf(0x7f060031));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_LOADING_BAR, Long.valueOf(0x7f060031));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_PROGRESS_BAR_BACKGROUND, Long.valueOf(0x0106000dL));
        this.rfidLabelColors.put(ThemeColorKey.RFID_PROCESSING_SCREEN_RESULT_LABEL_TEXT, Long.valueOf(0x7f060449));
    }
}
