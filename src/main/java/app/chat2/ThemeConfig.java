/*
 * Holds a mutable set of theme colors, sizes, insets, icon texture ids and a typeface used to
 * style views. Fields start at a marker meaning unset: -2 for most ints, 0 for dimension sizes and
 * texture ids, null for insets and typeface. loadResources fills most of them from app color and
 * dimension resources. copyFrom overlays another config, taking only that config's set fields, so
 * calling it after loadResources lets the other config's values win, while loading again
 * overwrites them. The static tintDrawable helper loads a drawable and tints it unless it is given
 * the -2 marker.
 */
package app.chat2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * All fields are public and mutable, so callers may set single values directly. A field set by
 * hand to its marker (-2, 0 or null, depending on its group) is treated as unset by copyFrom.
 */
public final class ThemeConfig {

    /**
     * Runnable handed to the constructor and stored as given, possibly null; copyFrom neither
     * reads nor replaces it.
     */
    public Runnable callback;

    /**
     * Color fields default to -2, the unset marker: copyFrom copies a color only when the other
     * config's value differs from -2, and loadResources replaces each with a resolved color int. A
     * resolved color equal to -2 therefore cannot be told apart from unset.
     */
    public int colorPrimary = -0x2;
    public int colorAccent = -0x2;
    public int colorTitle = -0x2;
    public int colorText = -0x2;
    public int colorDivider = -0x2;
    public int colorHighlight = -0x2;
    public int colorError = -0x2;
    public int colorBackground = -0x2;
    public int colorSurface = -0x2;
    public int colorOutline = -0x2;
    public int colorHint = -0x2;
    public int colorLink = -0x2;
    public int colorSecondary = -0x2;
    /**
     * Tints for the checked, unchecked and pressed icon states, loaded next to the matching
     * Texture ids in loadResources. copyFrom copies a tint and its texture id separately, so an
     * overlay can change one without the other.
     */
    public int checkedIconTint = -0x2;
    public int uncheckedIconTint = -0x2;
    public int pressedIconTint = -0x2;

    /**
     * Text size, weight and spacing values share the -2 marker and are taken by copyFrom only when
     * set.
     */
    public int textSizeSmall = -0x2;
    public int textSizeLarge = -0x2;
    public int fontWeightNormal = -0x2;
    public int fontWeightBold = -0x2;
    public int lineSpacing = -0x2;
    public int letterSpacing = -0x2;

    /**
     * Shape and elevation values, also -2 until loaded, each merged on its own.
     */
    public int strokeWidth = -0x2;
    public int elevationLow = -0x2;
    public int elevationHigh = -0x2;
    public int cornerRadiusLarge = -0x2;
    /**
     * Single int overlaid like the colors; unlike tintList, it is read from a resource in
     * loadResources.
     */
    public int tintColors = -0x2;
    /**
     * Starts as a one-element array holding a resource id, and loadResources never changes it.
     * copyFrom adopts the other array by reference whenever it is non-empty. Since a fresh
     * config's array has length 1, merging any default config replaces this array, and only an
     * empty array is skipped. Writes into the shared array then show in both configs.
     */
    public int[] tintList = {
        2131099867
    };
    public int iconSize = -0x2;

    /**
     * Button and spacing sizes follow the same -2 rule. For example, if this holds 48 and the
     * other config holds -2, copyFrom keeps 48, while an other value of 56 replaces it.
     */
    public int buttonHeight = -0x2;
    public int buttonMinWidth = -0x2;
    public int buttonPadding = -0x2;
    public int spacingSmall = -0x2;
    public int spacingMedium = -0x2;
    public int spacingLarge = -0x2;
    public int spacingXLarge = -0x2;
    public int dividerHeight = -0x2;
    public int dividerInset = -0x2;
    public int maxWidth = -0x2;

    /**
     * Three more -2 marked ints, each copied on its own. They are distinct from the hover,
     * disabled and focused Texture ids that loadResources sets beside them.
     */
    public int checkedIconResId = -0x2;
    public int disabledIconResId = -0x2;
    public int focusedIconResId = -0x2;
    public int progressSize = -0x2;

    /**
     * Layout sizes, radii, paddings and line limits keep the -2 marker until loadResources fills
     * them from resources.
     */
    public int shadowRadius = -0x2;
    public int alphaDisabled = -0x2;
    public int heightCompact = -0x2;
    public int heightRegular = -0x2;
    public int widthCompact = -0x2;
    public int widthRegular = -0x2;
    public int gapSmall = -0x2;
    public int gapLarge = -0x2;
    public int radiusSmall = -0x2;
    public int radiusMedium = -0x2;
    public int iconPaddingStart = -0x2;
    public int iconPaddingEnd = -0x2;
    public int iconPaddingTop = -0x2;
    public int iconPaddingBottom = -0x2;
    public int minHeight = -0x2;
    public int minTouchSize = -0x2;
    public int maxLines = -0x2;

    /**
     * iconTintDefault through subtitleTint are the first fields copyFrom checks. The order does
     * not matter, since each field is copied independently.
     */
    public int shadowOffsetX = -0x2;
    public int shadowOffsetY = -0x2;
    public int strokeInset = -0x2;
    public int arrowSize = -0x2;
    public int arrowInset = -0x2;
    public int iconTintDefault = -0x2;
    public int iconTintActive = -0x2;
    public int iconTintDisabled = -0x2;
    public int titleTint = -0x2;
    public int subtitleTint = -0x2;
    /**
     * From here the unset marker is 0, not -2. These pixel sizes are loaded with getDimension, and
     * copyFrom takes the other value only when it is non-zero, so another config whose dimension
     * resolves to 0 cannot clear a non-zero size here.
     */
    public int paddingSmall = 0x0;
    public int paddingMedium = 0x0;
    public int paddingLarge = 0x0;
    public int marginSmall = 0x0;
    public int marginMedium = 0x0;
    public int marginLarge = 0x0;
    public int marginXLarge = 0x0;
    public int offsetSmall = 0x0;
    public int offsetLarge = 0x0;
    public int inset = 0x0;
    public int insetStart = 0x0;
    public int insetEnd = 0x0;
    public int insetTop = 0x0;

    /**
     * Inset groups are null until loadResources builds them, and null is the unset marker for
     * copyFrom. copyFrom shares the other config's Bounds object rather than copying its four
     * values.
     */
    public Bounds contentInsets = null;
    public Bounds buttonInsets = null;
    public Bounds pressedInsets = null;
    public Bounds focusedInsets = null;
    public Bounds hoverInsets = null;

    public Bounds iconInsets = null;
    public Bounds checkedInsets = null;
    public Bounds dividerInsets = null;
    public Bounds tooltipInsets = null;
    public Bounds dialogInsets = null;
    public Bounds windowInsets = null;
    /**
     * More pixel sizes with the 0 marker, filled by getDimension and overlaid only when non-zero.
     */
    public int thumbSize = 0x0;
    public int thumbInset = 0x0;
    public int gutterSmall = 0x0;
    public int gutterLarge = 0x0;
    public int columnWidth = 0x0;
    public int rowHeight = 0x0;
    public int panelWidth = 0x0;
    public int panelHeight = 0x0;
    public int panelPadding = 0x0;
    public int panelMargin = 0x0;
    public int listItemHeight = 0x0;
    public int listItemPadding = 0x0;
    public int listItemMargin = 0x0;
    public int toolbarHeight = 0x0;

    /**
     * Final Texture objects, one per icon state. Only their textureId is written, by loadResources
     * and by copyFrom, where 0 is the unset marker. Each config therefore keeps its own instances
     * instead of sharing the other's.
     */
    public final Texture checkedIconState = new Texture(false);
    public final Texture uncheckedIconState = new Texture(false);
    public final Texture pressedIconState = new Texture(false);
    public final Texture hoverIconState = new Texture(false);
    public final Texture disabledIconState = new Texture(false);
    public final Texture focusedIconState = new Texture(false);

    /**
     * Null means unset for copyFrom. loadResources resets it to null, so a typeface taken from
     * another config before loading is dropped.
     */
    public Typeface typeface;

    /**
     * Stores the given Runnable; the value fields keep their unset defaults until loadResources or
     * copyFrom runs.
     */
    public ThemeConfig(Runnable r) {
        callback = r;
    }

    /**
     * Loads the drawable with the given resource id, wraps it with DrawableCompat and applies
     * color as its tint. Passing -2 returns the wrapped drawable untinted, so passing a color
     * field that was never loaded also skips tinting, while a loaded field such as colorAccent
     * tints it.
     */
    public static Drawable tintDrawable(Context context, int id, int color) {
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(context, id));
        if (color != -0x2) {
            DrawableCompat.setTint(d, color);
        }
        return d;
    }

    /**
     * Fills the config from app resources: colors and the -2 fields through
     * ContextCompat.getColor, and the 0-marked sizes and Bounds through Resources.getDimension
     * truncated to int. Values already set, including those from an earlier copyFrom, are
     * overwritten. A missing id makes the lookup throw Resources.NotFoundException, which leaves
     * fields read before the failure updated and the rest unchanged.
     */
    public final void loadResources(Context context, Resources res) {
        // titleTint is read first, and the same resource is read again at the end for
        // subtitleTint, so both start equal.
        int color = ContextCompat.getColor(context, R.color.mitanix_theme_title_tint);
        titleTint = color;
        // Each chained assignment stores the fetched int in both the field and the local color,
        // which then holds only the most recently read value.
        colorPrimary = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_primary);
        colorAccent = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_accent);
        colorTitle = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_title);
        colorText = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_text);
        colorDivider = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_divider);
        colorHighlight = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_highlight);
        colorError = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_error);
        colorBackground = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_background);
        colorSurface = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_surface);
        colorOutline = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_outline);
        colorHint = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_hint);
        colorLink = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_link);
        colorSecondary = color = ContextCompat.getColor(context, R.color.mitanix_theme_color_secondary);

        // The first three icon states take a tint from resources next to a fixed texture id. The
        // following lines pair the hover, disabled and focused texture ids with the checked,
        // disabled and focused ResId fields.
        checkedIconTint = color = ContextCompat.getColor(context, R.color.mitanix_theme_user_bubble);
        checkedIconState.textureId = 2131231094;
        uncheckedIconTint = color = ContextCompat.getColor(context, R.color.mitanix_theme_unchecked_icon_tint);
        uncheckedIconState.textureId = 2131231090;
        pressedIconTint = color = ContextCompat.getColor(context, R.color.mitanix_theme_pressed_icon_tint);
        pressedIconState.textureId = 2131231092;
        checkedIconResId = color = ContextCompat.getColor(context, R.color.mitanix_theme_checked_icon_res_id);
        hoverIconState.textureId = 2131231093;
        disabledIconResId = color = ContextCompat.getColor(context, R.color.mitanix_theme_disabled_icon_res_id);
        disabledIconState.textureId = 2131231089;
        focusedIconResId = color = ContextCompat.getColor(context, R.color.mitanix_theme_focused_icon_res_id);
        focusedIconState.textureId = 2131231091;
        typeface = null;
        new TypedValue();

        // From here the remaining -2 fields are filled in an order unlike their declarations. The
        // order has no effect, since no assignment reads another field.
        elevationLow = color = ContextCompat.getColor(context, R.color.mitanix_theme_elevation_low);
        elevationHigh = color = ContextCompat.getColor(context, R.color.mitanix_theme_elevation_high);
        cornerRadiusLarge = color = ContextCompat.getColor(context, R.color.mitanix_theme_corner_radius_large);
        strokeWidth = color = ContextCompat.getColor(context, R.color.mitanix_theme_stroke_width);
        textSizeSmall = color = ContextCompat.getColor(context, R.color.mitanix_theme_text_size_small);
        textSizeLarge = color = ContextCompat.getColor(context, R.color.mitanix_theme_text_size_large);
        fontWeightNormal = color = ContextCompat.getColor(context, R.color.mitanix_theme_font_weight_normal);
        fontWeightBold = color = ContextCompat.getColor(context, R.color.mitanix_theme_font_weight_bold);
        lineSpacing = color = ContextCompat.getColor(context, R.color.mitanix_theme_line_spacing);
        letterSpacing = color = ContextCompat.getColor(context, R.color.mitanix_theme_letter_spacing);
        tintColors = color = ContextCompat.getColor(context, R.color.mitanix_theme_tint_colors);
        buttonHeight = color = ContextCompat.getColor(context, R.color.mitanix_theme_button_height);
        buttonMinWidth = color = ContextCompat.getColor(context, R.color.mitanix_theme_button_min_width);
        dividerHeight = color = ContextCompat.getColor(context, R.color.mitanix_theme_divider_height);
        dividerInset = color = ContextCompat.getColor(context, R.color.mitanix_theme_divider_inset);
        buttonPadding = color = ContextCompat.getColor(context, R.color.mitanix_theme_button_padding);
        progressSize = color = ContextCompat.getColor(context, R.color.mitanix_theme_progress_size);
        spacingSmall = color = ContextCompat.getColor(context, R.color.mitanix_theme_spacing_small);
        spacingMedium = color = ContextCompat.getColor(context, R.color.mitanix_theme_spacing_medium);
        spacingLarge = color = ContextCompat.getColor(context, R.color.mitanix_theme_spacing_large);
        spacingXLarge = color = ContextCompat.getColor(context, R.color.mitanix_theme_spacing_x_large);
        maxWidth = color = ContextCompat.getColor(context, R.color.mitanix_theme_max_width);
        iconSize = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_size);
        shadowRadius = color = ContextCompat.getColor(context, R.color.mitanix_theme_shadow_radius);
        alphaDisabled = color = ContextCompat.getColor(context, R.color.mitanix_theme_alpha_disabled);
        heightCompact = color = ContextCompat.getColor(context, R.color.mitanix_theme_height_compact);
        heightRegular = color = ContextCompat.getColor(context, R.color.mitanix_theme_height_regular);
        widthCompact = color = ContextCompat.getColor(context, R.color.mitanix_theme_width_compact);
        widthRegular = color = ContextCompat.getColor(context, R.color.mitanix_theme_width_regular);
        gapSmall = color = ContextCompat.getColor(context, R.color.mitanix_theme_gap_small);
        gapLarge = color = ContextCompat.getColor(context, R.color.mitanix_theme_gap_large);
        radiusSmall = color = ContextCompat.getColor(context, R.color.mitanix_theme_radius_small);
        radiusMedium = color = ContextCompat.getColor(context, R.color.mitanix_theme_radius_medium);
        iconPaddingStart = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_padding_start);
        iconPaddingEnd = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_padding_end);
        iconPaddingTop = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_padding_top);
        iconPaddingBottom = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_padding_bottom);
        minHeight = color = ContextCompat.getColor(context, R.color.mitanix_theme_min_height);
        minTouchSize = color = ContextCompat.getColor(context, R.color.mitanix_theme_min_touch_size);
        shadowOffsetX = color = ContextCompat.getColor(context, R.color.mitanix_theme_shadow_offset_x);
        shadowOffsetY = color = ContextCompat.getColor(context, R.color.mitanix_theme_shadow_offset_y);
        strokeInset = color = ContextCompat.getColor(context, R.color.mitanix_theme_stroke_inset);
        // Right-to-left assignment gives arrowSize and arrowInset the same value from one
        // resource; a later copyFrom can still set them apart.
        arrowInset = arrowSize = color = ContextCompat.getColor(context, R.color.mitanix_theme_arrow_inset);
        maxLines = color = ContextCompat.getColor(context, R.color.mitanix_theme_max_lines);
        iconTintDefault = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_tint_default);
        iconTintActive = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_tint_active);
        iconTintDisabled = color = ContextCompat.getColor(context, R.color.mitanix_theme_icon_tint_disabled);
        subtitleTint = color = ContextCompat.getColor(context, R.color.mitanix_theme_title_tint);

        // The cast truncates toward zero: a dimension of 12.75px becomes 12, and one below 1px
        // becomes 0, which copyFrom then treats as unset.
        gutterSmall = (int) res.getDimension(2131166053);
        gutterLarge = (int) res.getDimension(2131166052);
        columnWidth = (int) res.getDimension(2131166094);
        rowHeight = (int) res.getDimension(2131166086);
        panelWidth = (int) res.getDimension(2131166090);
        panelPadding = (int) res.getDimension(2131166088);
        panelMargin = (int) res.getDimension(2131166087);
        panelHeight = (int) res.getDimension(2131166089);
        toolbarHeight = (int) res.getDimension(2131166082);

        // Paddings, margins, offsets and insets are read the same way. Their read order differs
        // from the order in copyFrom, but each field is independent.
        paddingSmall = (int) res.getDimension(2131165350);
        paddingMedium = (int) res.getDimension(2131166064);
        paddingLarge = (int) res.getDimension(2131165359);
        marginSmall = (int) res.getDimension(2131165340);
        marginMedium = (int) res.getDimension(2131166047);
        marginLarge = (int) res.getDimension(2131166069);
        marginXLarge = (int) res.getDimension(2131165342);
        offsetSmall = (int) res.getDimension(2131165349);
        offsetLarge = (int) res.getDimension(2131166041);
        insetTop = (int) res.getDimension(2131166091);
        inset = (int) res.getDimension(2131166040);
        insetStart = (int) res.getDimension(2131166043);
        insetEnd = (int) res.getDimension(2131166037);
        thumbSize = (int) res.getDimension(2131166039);
        thumbInset = (int) res.getDimension(2131166042);
        listItemHeight = (int) res.getDimension(2131166072);
        listItemPadding = (int) res.getDimension(2131166073);
        listItemMargin = (int) res.getDimension(2131166083);

        // Each Bounds is built from four truncated dimensions, passed in constructor order. A new
        // object is created on every call, so a Bounds shared earlier with another config is not
        // changed by reloading.
        contentInsets = new Bounds(

                (int) res.getDimension(2131166075), (int) res.getDimension(2131166077),
                (int) res.getDimension(2131166076), (int) res.getDimension(2131166074)
        );
        buttonInsets = new Bounds(

                (int) res.getDimension(2131165338), (int) res.getDimension(2131165341),
                (int) res.getDimension(2131165339), (int) res.getDimension(2131165337)
        );
        pressedInsets = new Bounds(

                (int) res.getDimension(2131166045), (int) res.getDimension(2131166048),
                (int) res.getDimension(2131166046), (int) res.getDimension(2131166044)
        );
        focusedInsets = new Bounds(

                (int) res.getDimension(2131165365), (int) res.getDimension(2131165367),
                (int) res.getDimension(2131165366), (int) res.getDimension(2131165364)
        );
        hoverInsets = new Bounds(

                (int) res.getDimension(2131165334), (int) res.getDimension(2131165336),
                (int) res.getDimension(2131165335), (int) res.getDimension(2131165333)
        );
        dialogInsets = new Bounds(

                (int) res.getDimension(2131166035), (int) res.getDimension(2131166038),
                (int) res.getDimension(2131166036), (int) res.getDimension(2131166034)
        );
        windowInsets = new Bounds(

                (int) res.getDimension(2131166031), (int) res.getDimension(2131166033),
                (int) res.getDimension(2131166032), (int) res.getDimension(2131166030)
        );
        iconInsets = new Bounds(

                (int) res.getDimension(2131165356), (int) res.getDimension(2131165358),
                (int) res.getDimension(2131165357), (int) res.getDimension(2131165355)
        );
        checkedInsets = new Bounds(

                (int) res.getDimension(2131165361), (int) res.getDimension(2131165363),
                (int) res.getDimension(2131165362), (int) res.getDimension(2131165360)
        );
        dividerInsets = new Bounds(

                (int) res.getDimension(2131165330), (int) res.getDimension(2131165332),
                (int) res.getDimension(2131165331), (int) res.getDimension(2131165329)
        );
        // tooltipInsets is the last assignment, so once this returns without throwing, all eleven
        // Bounds fields are non-null.
        tooltipInsets = new Bounds(

                (int) res.getDimension(2131165352), (int) res.getDimension(2131165354),
                (int) res.getDimension(2131165353), (int) res.getDimension(2131165351)
        );
    }

    /**
     * Overlays another config onto this one: each field is taken from other only when other holds
     * a set value. Unset means -2 for most ints, 0 for getDimension sizes and texture ids, null
     * for typeface and Bounds, and an empty array for tintList. Bounds, tintList and typeface are
     * shared by reference, while Texture objects stay in place and only their ids are copied.
     * other must be non-null, since the first field read dereferences it.
     */
    public final void copyFrom(ThemeConfig other) {
        // Each test leaves this config's value in place when other holds the marker, so repeated
        // merges accumulate: each later call wins only for the fields it sets.
        if (other.iconTintDefault != -0x2) {
            iconTintDefault = other.iconTintDefault;
        }
        if (other.iconTintActive != -0x2) {
            iconTintActive = other.iconTintActive;
        }
        if (other.iconTintDisabled != -0x2) {
            iconTintDisabled = other.iconTintDisabled;
        }
        if (other.titleTint != -0x2) {
            titleTint = other.titleTint;
        }
        if (other.subtitleTint != -0x2) {
            subtitleTint = other.subtitleTint;
        }

        // Colors overlay one by one: other.colorText = 5 replaces this colorText, while
        // other.colorText = -2 keeps whatever was loaded.
        if (other.colorPrimary != -0x2) {
            colorPrimary = other.colorPrimary;
        }
        if (other.colorAccent != -0x2) {
            colorAccent = other.colorAccent;
        }
        if (other.colorTitle != -0x2) {
            colorTitle = other.colorTitle;
        }
        if (other.colorText != -0x2) {
            colorText = other.colorText;
        }
        if (other.colorDivider != -0x2) {
            colorDivider = other.colorDivider;
        }
        if (other.colorHighlight != -0x2) {
            colorHighlight = other.colorHighlight;
        }
        if (other.colorError != -0x2) {
            colorError = other.colorError;
        }
        if (other.colorBackground != -0x2) {
            colorBackground = other.colorBackground;
        }
        if (other.colorSurface != -0x2) {
            colorSurface = other.colorSurface;
        }
        if (other.colorOutline != -0x2) {
            colorOutline = other.colorOutline;
        }
        if (other.colorHint != -0x2) {
            colorHint = other.colorHint;
        }
        if (other.colorLink != -0x2) {
            colorLink = other.colorLink;
        }
        if (other.colorSecondary != -0x2) {
            colorSecondary = other.colorSecondary;
        }
        if (other.fontWeightNormal != -0x2) {
            fontWeightNormal = other.fontWeightNormal;
        }
        if (other.fontWeightBold != -0x2) {
            fontWeightBold = other.fontWeightBold;
        }
        if (other.lineSpacing != -0x2) {
            lineSpacing = other.lineSpacing;
        }
        if (other.letterSpacing != -0x2) {
            letterSpacing = other.letterSpacing;
        }
        if (other.tintColors != -0x2) {
            tintColors = other.tintColors;
        }
        // Only the length is tested, not the contents, so any non-empty array is adopted. The
        // array is shared, not cloned.
        if (other.tintList.length > 0) {
            tintList = other.tintList;
        }

        if (other.buttonHeight != -0x2) {
            buttonHeight = other.buttonHeight;
        }
        if (other.buttonMinWidth != -0x2) {
            buttonMinWidth = other.buttonMinWidth;
        }
        if (other.buttonPadding != -0x2) {
            buttonPadding = other.buttonPadding;
        }
        if (other.dividerHeight != -0x2) {
            dividerHeight = other.dividerHeight;
        }
        if (other.dividerInset != -0x2) {
            dividerInset = other.dividerInset;
        }
        if (other.iconSize != -0x2) {
            iconSize = other.iconSize;
        }

        if (other.textSizeSmall != -0x2) {
            textSizeSmall = other.textSizeSmall;
        }
        if (other.textSizeLarge != -0x2) {
            textSizeLarge = other.textSizeLarge;
        }

        // Texture ids use 0 as the marker, and the id is written into this config's own Texture,
        // so the two configs never share Texture objects.
        if (other.checkedIconState.textureId != 0x0) {
            checkedIconState.textureId = other.checkedIconState.textureId;
        }
        if (other.uncheckedIconState.textureId != 0x0) {
            uncheckedIconState.textureId = other.uncheckedIconState.textureId;
        }
        if (other.pressedIconState.textureId != 0x0) {
            pressedIconState.textureId = other.pressedIconState.textureId;
        }

        // State tints are merged separately from the ids above, so an overlay that carries only
        // ids keeps this config's tints.
        if (other.checkedIconTint != -0x2) {
            checkedIconTint = other.checkedIconTint;
        }
        if (other.uncheckedIconTint != -0x2) {
            uncheckedIconTint = other.uncheckedIconTint;
        }
        if (other.pressedIconTint != -0x2) {
            pressedIconTint = other.pressedIconTint;
        }

        if (other.hoverIconState.textureId != 0x0) {
            hoverIconState.textureId = other.hoverIconState.textureId;
        }
        if (other.disabledIconState.textureId != 0x0) {
            disabledIconState.textureId = other.disabledIconState.textureId;
        }
        if (other.focusedIconState.textureId != 0x0) {
            focusedIconState.textureId = other.focusedIconState.textureId;
        }
        // These ResId fields use -2, not 0, as the marker, so an overlay value of 0 here does
        // replace this config's value.
        if (other.checkedIconResId != -0x2) {
            checkedIconResId = other.checkedIconResId;
        }
        if (other.disabledIconResId != -0x2) {
            disabledIconResId = other.disabledIconResId;
        }
        if (other.focusedIconResId != -0x2) {
            focusedIconResId = other.focusedIconResId;
        }

        // A non-null typeface replaces the current one; null never clears it.
        if (other.typeface != null) {
            typeface = other.typeface;
        }

        if (other.alphaDisabled != -0x2) {
            alphaDisabled = other.alphaDisabled;
        }
        if (other.heightCompact != -0x2) {
            heightCompact = other.heightCompact;
        }
        if (other.heightRegular != -0x2) {
            heightRegular = other.heightRegular;
        }
        if (other.iconPaddingStart != -0x2) {
            iconPaddingStart = other.iconPaddingStart;
        }
        if (other.iconPaddingEnd != -0x2) {
            iconPaddingEnd = other.iconPaddingEnd;
        }
        if (other.iconPaddingTop != -0x2) {
            iconPaddingTop = other.iconPaddingTop;
        }
        if (other.iconPaddingBottom != -0x2) {
            iconPaddingBottom = other.iconPaddingBottom;
        }
        if (other.minHeight != -0x2) {
            minHeight = other.minHeight;
        }
        if (other.minTouchSize != -0x2) {
            minTouchSize = other.minTouchSize;
        }

        if (other.shadowOffsetX != -0x2) {
            shadowOffsetX = other.shadowOffsetX;
        }
        if (other.shadowOffsetY != -0x2) {
            shadowOffsetY = other.shadowOffsetY;
        }
        if (other.strokeInset != -0x2) {
            strokeInset = other.strokeInset;
        }
        // arrowSize and arrowInset are merged separately, so an overlay can give them different
        // values even though loadResources makes them equal.
        if (other.arrowSize != -0x2) {
            arrowSize = other.arrowSize;
        }
        if (other.arrowInset != -0x2) {
            arrowInset = other.arrowInset;
        }
        if (other.maxLines != -0x2) {
            maxLines = other.maxLines;
        }

        if (other.widthCompact != -0x2) {
            widthCompact = other.widthCompact;
        }
        if (other.widthRegular != -0x2) {
            widthRegular = other.widthRegular;
        }
        if (other.gapSmall != -0x2) {
            gapSmall = other.gapSmall;
        }
        if (other.gapLarge != -0x2) {
            gapLarge = other.gapLarge;
        }
        if (other.radiusSmall != -0x2) {
            radiusSmall = other.radiusSmall;
        }
        if (other.radiusMedium != -0x2) {
            radiusMedium = other.radiusMedium;
        }
        if (other.strokeWidth != -0x2) {
            strokeWidth = other.strokeWidth;
        }
        if (other.elevationLow != -0x2) {
            elevationLow = other.elevationLow;
        }
        if (other.elevationHigh != -0x2) {
            elevationHigh = other.elevationHigh;
        }
        if (other.cornerRadiusLarge != -0x2) {
            cornerRadiusLarge = other.cornerRadiusLarge;
        }
        if (other.progressSize != -0x2) {
            progressSize = other.progressSize;
        }

        if (other.spacingSmall != -0x2) {
            spacingSmall = other.spacingSmall;
        }
        if (other.spacingMedium != -0x2) {
            spacingMedium = other.spacingMedium;
        }
        if (other.spacingLarge != -0x2) {
            spacingLarge = other.spacingLarge;
        }
        if (other.spacingXLarge != -0x2) {
            spacingXLarge = other.spacingXLarge;
        }
        if (other.maxWidth != -0x2) {
            maxWidth = other.maxWidth;
        }
        if (other.shadowRadius != -0x2) {
            shadowRadius = other.shadowRadius;
        }

        // Back to the 0 marker: other.gutterSmall = 0 keeps this gutterSmall, while 8 replaces it.
        // A negative size is still copied, since only zero is skipped.
        if (other.gutterSmall != 0x0) {
            gutterSmall = other.gutterSmall;
        }
        if (other.gutterLarge != 0x0) {
            gutterLarge = other.gutterLarge;
        }
        if (other.columnWidth != 0x0) {
            columnWidth = other.columnWidth;
        }
        if (other.rowHeight != 0x0) {
            rowHeight = other.rowHeight;
        }

        if (other.paddingMedium != 0x0) {
            paddingMedium = other.paddingMedium;
        }

        if (other.panelWidth != 0x0) {
            panelWidth = other.panelWidth;
        }
        if (other.panelPadding != 0x0) {
            panelPadding = other.panelPadding;
        }
        if (other.panelMargin != 0x0) {
            panelMargin = other.panelMargin;
        }
        if (other.panelHeight != 0x0) {
            panelHeight = other.panelHeight;
        }
        if (other.toolbarHeight != 0x0) {
            toolbarHeight = other.toolbarHeight;
        }

        if (other.paddingSmall != 0x0) {
            paddingSmall = other.paddingSmall;
        }
        if (other.paddingLarge != 0x0) {
            paddingLarge = other.paddingLarge;
        }
        if (other.marginSmall != 0x0) {
            marginSmall = other.marginSmall;
        }
        if (other.marginMedium != 0x0) {
            marginMedium = other.marginMedium;
        }
        if (other.marginLarge != 0x0) {
            marginLarge = other.marginLarge;
        }
        if (other.marginXLarge != 0x0) {
            marginXLarge = other.marginXLarge;
        }
        if (other.offsetLarge != 0x0) {
            offsetLarge = other.offsetLarge;
        }

        if (other.insetTop != 0x0) {
            insetTop = other.insetTop;
        }
        if (other.inset != 0x0) {
            inset = other.inset;
        }
        if (other.insetStart != 0x0) {
            insetStart = other.insetStart;
        }
        if (other.insetEnd != 0x0) {
            insetEnd = other.insetEnd;
        }
        if (other.offsetSmall != 0x0) {
            offsetSmall = other.offsetSmall;
        }
        if (other.thumbSize != 0x0) {
            thumbSize = other.thumbSize;
        }
        if (other.thumbInset != 0x0) {
            thumbInset = other.thumbInset;
        }
        if (other.listItemHeight != 0x0) {
            listItemHeight = other.listItemHeight;
        }
        if (other.listItemPadding != 0x0) {
            listItemPadding = other.listItemPadding;
        }
        if (other.listItemMargin != 0x0) {
            listItemMargin = other.listItemMargin;
        }

        // Bounds are assigned by reference, so after a merge both configs point at the same
        // object, and any change made to it is seen through both.
        if (other.contentInsets != null) {
            contentInsets = other.contentInsets;
        }
        if (other.buttonInsets != null) {
            buttonInsets = other.buttonInsets;
        }
        if (other.pressedInsets != null) {
            pressedInsets = other.pressedInsets;
        }
        if (other.focusedInsets != null) {
            focusedInsets = other.focusedInsets;
        }
        if (other.hoverInsets != null) {
            hoverInsets = other.hoverInsets;
        }
        if (other.dialogInsets != null) {
            dialogInsets = other.dialogInsets;
        }
        if (other.windowInsets != null) {
            windowInsets = other.windowInsets;
        }

        if (other.iconInsets != null) {
            iconInsets = other.iconInsets;
        }
        if (other.checkedInsets != null) {
            checkedInsets = other.checkedInsets;
        }
        if (other.dividerInsets != null) {
            dividerInsets = other.dividerInsets;
        }
        // tooltipInsets is the last field checked, and the merge ends without running callback.
        if (other.tooltipInsets != null) {
            tooltipInsets = other.tooltipInsets;
        }
    }
}
