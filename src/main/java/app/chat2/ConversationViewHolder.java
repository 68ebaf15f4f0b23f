/*
 * Holds the views of one conversation row in a RecyclerView: background, container, height-limited
 * bubble, name, preview, time, unread count, avatar, title, subtitle and divider. The constructor
 * only hands the row to the base class, so every field stays null until assigned from outside.
 */
package app.chat2;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mitanix.dimelosdk.utilities.DMXEllipsizeTextView;
import com.mitanix.dimelosdk.utilities.DMXMaxHeightLinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ConversationViewHolder extends RecyclerView.ViewHolder {
    public View backgroundView;
    public View containerView;
    public DMXMaxHeightLinearLayout bubbleLayout;
    public AppCompatTextView nameText;
    public AppCompatTextView previewText;
    public AppCompatTextView timeText;
    public AppCompatTextView unreadText;
    public AppCompatImageView avatarImage;
    public DMXEllipsizeTextView titleText;
    public DMXEllipsizeTextView subtitleText;
    public View dividerView;

    public ConversationViewHolder(View view) {
        super(view);
    }
}
