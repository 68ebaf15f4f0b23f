package app.chat2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.mitanix.dimelosdk.R;

import mitanix.core.DimensionUtils;

public abstract class MessageMenuUtils {

    public static Boolean debugFlag = Boolean.FALSE;

    public static void copyText(ChatFragment chatFragment, AppCompatTextView textView) {
        ClipboardManager clipboard = (ClipboardManager) chatFragment.getContext()
                .getSystemService("clipboard");
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText()));
    }

    public static void showMessageMenu(View view, PopupMenu.OnMenuItemClickListener holder, PopupMenu.OnDismissListener listener,
                                       Boolean flip01, Boolean flip02,
                                       int index, boolean isLast) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(view.getContext(), R.style.Theme_AppCompat_DayNight_DarkActionBar);
        PopupMenu state = new PopupMenu(contextThemeWrapper, view, index);
        state.setOnMenuItemClickListener(holder);
        state.setOnDismissListener(listener);
        MenuBuilder popUp = (MenuBuilder) state.getMenu();
        popUp.setOptionalIconsVisible(true);
        SupportMenuInflater menuInflater = new SupportMenuInflater(contextThemeWrapper);
        menuInflater.inflate(R.menu.item_message_action, popUp);

        MenuItem editItem = popUp.findItem(R.id.menu_message_action_edit);
        String editText = view.getContext().getResources().getString(R.string.text_menu_edit);
        int color = ContextCompat.getColor(view.getContext(), R.color.dmx_message_blue);
        float textSize = view.getContext().getResources().getDimension(R.dimen.dmx_text_xs);
        editItem.setTitle(DimensionUtils.styledText(color, ((int) textSize), editText));
        editItem.setVisible(flip01);

        MenuItem deleteItem = popUp.findItem(R.id.menu_message_action_delete);
        String deleteText = view.getContext().getResources().getString(R.string.text_menu_desc_delete);
        int color2 = Color.BLACK;
        float textSize2 = view.getContext().getResources().getDimension(R.dimen.dmx_text_xs);
        deleteItem.setTitle(DimensionUtils.styledText(color2, ((int) textSize2), deleteText));
        deleteItem.setVisible(flip02);

        if (isLast) {
            MenuItem writeItem = popUp.findItem(R.id.menu_message_action_suggestion_write);
            String writeText = view.getContext().getResources().getString(R.string.carousel_comment);
            int color3 = Color.BLACK;
            float textSize3 = view.getContext().getResources().getDimension(R.dimen.dmx_text_xs);
            writeItem.setTitle(DimensionUtils.styledText(color3, ((int) textSize3), writeText));
            writeItem.setVisible(true);

            MenuItem copyItem = popUp.findItem(R.id.menu_message_action_copy);
            String copyText = view.getContext().getResources().getString(R.string.carousel_copy_comment);
            int color4 = Color.BLACK;
            float textSize4 = view.getContext().getResources().getDimension(R.dimen.dmx_text_xs);
            copyItem.setTitle(DimensionUtils.styledText(color4, ((int) textSize4), copyText));
            copyItem.setVisible(true);
        }

        state.show();
    }

    public static void setDebugFlag(boolean value) {
        debugFlag = value;
    }

    public static void styleStatusText(AppCompatTextView textView, ChatFragment bindableHolder,
            ThemeConfig styleProperties) {
        String sentText = bindableHolder.getContext().getResources().getString(R.string.str_message_deleted);
        textView.setText(sentText);
        textView.setOnTouchListener(null);
        textView.setTextColor(styleProperties.colorTitle);
        if (styleProperties.typeface == null) {
            Typeface sticker = Typeface.create(textView.getTypeface(), Typeface.ITALIC);
            styleProperties.typeface = sticker;
        }
        textView.setTypeface(styleProperties.typeface);
        textView.setTextSize(0, styleProperties.paddingMedium);
    }

}
