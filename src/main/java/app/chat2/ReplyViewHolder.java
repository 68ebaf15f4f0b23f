/*
 * Binds a chat row whose title is always the fixed customer_cta_order string, coloured and sized
 * from the ThemeConfig. The body, time and container are left to the shared bindTimestamp logic of
 * BaseMessageViewHolder.
 */
package app.chat2;

import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.chat.ChatMessage;

public final class ReplyViewHolder extends BaseMessageViewHolder {
	public final LinearLayoutCompat container;
	public final AppCompatTextView timeView, subtitleView;
	public final AppCompatTextView titleView;
	public final ThemeConfig config;
	
	public ReplyViewHolder(View itemView, ThemeConfig conf) {
		super(itemView);
		config = conf;
		titleView = itemView.findViewById(R.id.chat_bubble_title);
		subtitleView = itemView.findViewById(R.id.chat_bubble_body);
		timeView = itemView.findViewById(R.id.chat_bubble_time);
		container = itemView.findViewById(R.id.chat_bubble_container);
	}
	
	@Override
	public final void bind(ChatMessage message, int count) {
		titleView.setText(titleView.getContext().getResources().getString(R.string.customer_cta_order));
		titleView.setTextColor(config.subtitleTint);
		
		// COMPLEX_UNIT_PX applies insetTop as a pixel size, with no sp scaling from the user's
		// font setting.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.insetTop);
		
		bindTimestamp(message, subtitleView, timeView, container, count, config);
	}
}
