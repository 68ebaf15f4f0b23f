/*
 * Holds the views of one carousel card row so a RecyclerView adapter can reuse them without
 * looking them up again on each bind. The constructor finds every view once by id in the inflated
 * item layout and sets a bubble mask as the avatar's shape drawable.
 */
package app.chat2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.mitanix.dimelosdk.R;
import com.mitanix.dimelosdk.utilities.DMXShapesImage;

import androidx.recyclerview.widget.RecyclerView;

public final class CarouselCardViewHolder extends RecyclerView.ViewHolder {

    public final DMXShapesImage avatarImage;
    public final RelativeLayout bubbleLayout;
    public final View divider;
    public final AppCompatTextView caption;
    public final LinearLayoutCompat footer;
    public final AppCompatTextView title;
    public final AppCompatTextView subtitle;
    public final LinearLayoutCompat header;
    public final LinearLayoutCompat reactionsLayout;
    public final LinearLayoutCompat actionsLayout;
    public final LinearLayoutCompat replyLayout;
    public final View spacer;
    public final AppCompatImageView statusIcon;

    /**
     * itemView must come from a layout holding all these ids, since findViewById returns null for
     * a missing id and the avatar mask call below would then fail.
     */
    public CarouselCardViewHolder(View itemView) {
        super(itemView);
        // Field names often differ from their ids, for example header holds response_layout and
        // caption holds buttons_title, so check the id before changing a view.
        this.header = (LinearLayoutCompat) itemView.findViewById(R.id.response_layout);
        this.title = (AppCompatTextView) itemView.findViewById(R.id.response_title);
        this.subtitle = (AppCompatTextView) itemView.findViewById(R.id.response_text);
        this.footer = (LinearLayoutCompat) itemView.findViewById(R.id.buttons_layout);
        this.caption = (AppCompatTextView) itemView.findViewById(R.id.buttons_title);
        this.actionsLayout = (LinearLayoutCompat) itemView.findViewById(R.id.action_layout);
        this.avatarImage = (DMXShapesImage) itemView.findViewById(R.id.header_avatar);
        DMXShapesImage dMXShapesImage = this.avatarImage;
        // The mask is set once here, so every bind that reuses this holder keeps it.
        dMXShapesImage.setShapeDrawable(itemView.getResources().getDrawable(R.drawable.dmx_img_bubble_mask));
        this.statusIcon = (AppCompatImageView) itemView.findViewById(R.id.reminder_icon);
        this.divider = itemView.findViewById(R.id.reminder_divider);
        this.bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.chat_max_width_content);
        this.replyLayout = (LinearLayoutCompat) itemView.findViewById(R.id.quote_layout);
        this.reactionsLayout = (LinearLayoutCompat) itemView.findViewById(R.id.reminder_and_suggestions_wrapper);
        this.spacer = itemView.findViewById(R.id.left_quote_stripe);
    }
}
