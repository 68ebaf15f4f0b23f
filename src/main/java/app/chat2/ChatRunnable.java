/*
 * Runnable posted for chat-screen work, with the kind of work set by an action code fixed at
 * construction. Codes 0 and 1 measure the chat container height for landscape and portrait, store
 * it as the fragment's chatViewHeight and call resizeWebView. Code 2 pins the message list to its
 * end, 3 marks the thread's messages read, and 4 reloads messages or cancels typing. Code 5
 * applies style colors, tinted icons and content descriptions to the composer, and any other code
 * forwards a refresh to the fragment's event listener. All state lives on the fragment, which
 * every branch reads and writes.
 */
package app.chat2;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;


import java.util.ArrayList;

public final class ChatRunnable implements Runnable {

    public final int action;
    public final ChatFragment fragment;

    public ChatRunnable(ChatFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                if (fragment.getActivity() != null) {
                    ChatManager2.getInstance();
                    // With threads on and the fragment opened from the thread screen, the thread
                    // container's height is used. Without threads, and when the tagged chat
                    // fragment and its container are both present, the chat container's height is
                    // used. In any other case the stored landscape height is left as it was.
                    if (ChatManager2.threadEnabled && fragment.fromThreadActivity) {
                        if (fragment.getActivity().findViewById(R.id.mitanix_activity_thread_fragment) != null) {
                            fragment.chatViewHeightLandscape = fragment.getActivity().findViewById(R.id.mitanix_activity_thread_fragment).getHeight();
                        }
                    } else {
                        ChatManager2.getInstance();
                        if (!ChatManager2.threadEnabled
                                && fragment.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment") != null
                                && fragment.getActivity().findViewById(R.id.mitanix_activity_chat_fragment) != null) {
                            fragment.chatViewHeightLandscape = fragment.getActivity().findViewById(R.id.mitanix_activity_chat_fragment).getHeight();
                        }
                    }
                } else {
                    // Without an activity, the height is the root's measured height plus the part
                    // of the window below the visible frame. For example, a 2000 px root with its
                    // visible bottom at 1400 hides 600, so a measured 1200 becomes 1800, while a
                    // hidden 100 adds nothing.
                    int measuredHeight = fragment.rootView.getMeasuredHeight();
                    View root = fragment.rootView;
                    Rect visibleFrame = new Rect();
                    root.getWindowVisibleDisplayFrame(visibleFrame);
                    int hiddenHeight = root.getRootView().getHeight() - visibleFrame.bottom;
                    // Hidden areas of up to 150 px are not counted.
                    fragment.chatViewHeightLandscape = (hiddenHeight <= 150 ? 0 : hiddenHeight) + measuredHeight;
                }
                // Whichever branch ran, the landscape value becomes the current height before
                // resizeWebView is called.
                fragment.chatViewHeight = fragment.chatViewHeightLandscape;
                fragment.resizeWebView();
                break;
            }
            case 1: {
                if (fragment.getActivity() == null) {
                    break;
                }
                ChatManager2.getInstance();
                // Unlike action 0, this path has no measurement for a detached fragment, so
                // without an activity nothing is measured.
                if (ChatManager2.threadEnabled && fragment.fromThreadActivity) {
                    if (fragment.getActivity().findViewById(R.id.mitanix_activity_thread_fragment) != null) {
                        fragment.chatViewHeightPortrait = fragment.getActivity().findViewById(R.id.mitanix_activity_thread_fragment).getHeight();
                    }
                } else {
                    ChatManager2.getInstance();
                    if (!ChatManager2.threadEnabled
                            && fragment.getActivity().getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment") != null) {
                        // If the tagged fragment exists but its container view does not, the
                        // stored portrait height is kept.
                        if (fragment.getActivity().findViewById(R.id.mitanix_activity_chat_fragment) != null) {
                            fragment.chatViewHeightPortrait = fragment.getActivity().findViewById(R.id.mitanix_activity_chat_fragment).getHeight();
                        }
                    } else {
                        // Here the window measurement also serves an attached fragment: it runs
                        // when threads are on but the fragment did not come from the thread
                        // screen, or when the tagged chat fragment is absent.
                        int measuredHeight = fragment.rootView.getMeasuredHeight();
                        View root = fragment.rootView;
                        Rect visibleFrame = new Rect();
                        root.getWindowVisibleDisplayFrame(visibleFrame);
                        int hiddenHeight = root.getRootView().getHeight() - visibleFrame.bottom;
                        // Hidden areas of up to 150 px are not counted.
                        fragment.chatViewHeightPortrait = (hiddenHeight <= 150 ? 0 : hiddenHeight) + measuredHeight;
                    }
                }
                fragment.chatViewHeight = fragment.chatViewHeightPortrait;
                fragment.resizeWebView();
                break;
            }
            case 2: {
                LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.messageList.getLayoutManager();
                int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible
                // and 0 when the top row is. Only a later row turns on stacking from the end, and
                // nothing here turns it off again.
                if (firstPosition > 0) {
                    layoutManager.setStackFromEnd(true);
                }
                break;
            }
            case 3: {
                View view = fragment.getView();
                if (view != null) {
                    if (fragment.isFragmentVisible()) {
                        ChatManager manager = fragment.chatConfig.session;
                        // Messages are marked read only while the fragment is visible, the session
                        // status is positive and the thread has at least one message; the callback
                        // gets the manager and the same list.
                        if (manager.state.status > 0) {
                            String threadUuid = fragment.threadUuid;
                            ArrayList list = manager.store.getMessagesByThread(threadUuid);
                            if (!list.isEmpty()) {
                                MessageListCallback callback = new MessageListCallback(manager, list);
                                manager.api.markReadMessages(list, callback);
                            }
                        }
                    }
                    // pendingRunnable is cleared whenever the view exists, even when nothing was
                    // marked; without a view it stays set.
                    fragment.pendingRunnable = null;
                }
                break;
            }
            case 4: {
                if (fragment.getActivity() == null) {
                    // A fragment with no activity is removed from the manager's chat activities,
                    // but the code below still runs for it.
                    ChatManager2.getInstance().removeChatActivity(fragment);
                }
                ChatManager2.getInstance();
                // With threads on, the reload is limited to the fragment's thread; otherwise null
                // is passed. initialLoadStarted is cleared before each fetch, and a fragment that
                // is not visible only cancels typing.
                if (ChatManager2.threadEnabled) {
                    if (fragment.isFragmentVisible()) {
                        fragment.initialLoadStarted = false;
                        fragment.fetchInitialMessages(fragment.threadUuid);
                    } else {
                        fragment.cancelTyping();
                    }
                } else if (fragment.isFragmentVisible()) {
                    fragment.initialLoadStarted = false;
                    fragment.fetchInitialMessages(null);
                } else {
                    fragment.cancelTyping();
                }
                break;
            }
            case 5: {
                // -2 means no color is set.
                int listColor = fragment.getStyleParams().colorDivider;
                if (listColor != -2) {
                    fragment.messageList.setBackgroundColor(listColor);
                }
                // The input container takes the same colorDivider value as the list.
                int contentColor = fragment.getStyleParams().colorDivider;
                if (contentColor != -2) {
                    fragment.inputContainer.setBackgroundColor(contentColor);
                }
                // The rest of the styling needs the fragment's view; without it, only the two
                // backgrounds above can change.
                View view = fragment.getView();
                if (view != null) {
                    fragment.composerPanel.setBackgroundColor(fragment.getStyleParams().colorHighlight);
                    AppCompatImageView sendButton = (AppCompatImageView) view.findViewById(R.id.mitanixSend);
                    ChatManager2.getInstance();
                    // Each content description is looked up by resource id together with the
                    // activity and a key name, and each icon below is tinted with iconTintActive.
                    sendButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_send_message_image, fragment.getActivity(), "send_message_image"));
                    sendButton.setImageDrawable(ThemeConfig.tintDrawable(sendButton.getContext(), R.drawable.mitanix_ic_send_24, fragment.getStyleParams().iconTintActive));
                    AppCompatEditText messageInput = (AppCompatEditText) view.findViewById(R.id.mitanixEditTextMessage);
                    // The input background is cast to GradientDrawable so that its fill can be
                    // recolored; a drawable of another type would make this cast throw.
                    GradientDrawable background = (GradientDrawable) messageInput.getBackground();
                    background.setColor(fragment.getStyleParams().colorHighlight);
                    messageInput.setBackground(background);
                    // offsetSmall is applied as a raw pixel text size.
                    messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getStyleParams().offsetSmall);
                    view.findViewById(R.id.mitanixComposePanel).setBackgroundColor(fragment.getStyleParams().colorHighlight);
                    AppCompatImageView attachmentButton = (AppCompatImageView) fragment.getView().findViewById(R.id.mitanixActionAttachment);
                    ChatManager2.getInstance();
                    attachmentButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_select_attachment_img, fragment.getActivity(), "select_attachment_img"));
                    AppCompatImageView albumButton = (AppCompatImageView) fragment.getView().findViewById(R.id.attachImage2Rich);
                    AppCompatImageView cameraButton = (AppCompatImageView) fragment.getView().findViewById(R.id.selectVideoImage);
                    AppCompatImageView mapButton = (AppCompatImageView) fragment.getView().findViewById(R.id.mitanixLocationMap);
                    AppCompatImageView documentButton = (AppCompatImageView) fragment.getView().findViewById(R.id.selectDocument);
                    ChatManager2.getInstance();
                    albumButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_select_from_album_img, fragment.getActivity(), "select_from_album_img"));
                    ChatManager2.getInstance();
                    cameraButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_select_from_camera_img, fragment.getActivity(), "select_from_camera_img"));
                    ChatManager2.getInstance();
                    mapButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_select_from_map_img, fragment.getActivity(), "select_from_map_img"));
                    ChatManager2.getInstance();
                    documentButton.setContentDescription(ChatManager2.getStringResource(R.string.mitanix_select_document_file, fragment.getActivity(), "select_document_file"));
                    attachmentButton.setImageDrawable(ThemeConfig.tintDrawable(fragment.getActivity(), R.drawable.mitanix_ic_attach_file_24, fragment.getStyleParams().iconTintActive));
                    cameraButton.setImageDrawable(ThemeConfig.tintDrawable(view.getContext(), R.drawable.mitanix_ic_camera_24, fragment.getStyleParams().iconTintActive));
                    mapButton.setImageDrawable(ThemeConfig.tintDrawable(view.getContext(), R.drawable.mitanix_ic_map_24, fragment.getStyleParams().iconTintActive));
                    documentButton.setImageDrawable(ThemeConfig.tintDrawable(fragment.getActivity(), R.drawable.mitanix_ic_insert_drive_file_24, fragment.getStyleParams().iconTintActive));
                    albumButton.setImageDrawable(ThemeConfig.tintDrawable(fragment.getActivity(), R.drawable.mitanix_ic_album_24, fragment.getStyleParams().iconTintActive));
                }
                break;
            }
            default:
                // Any code above 5 or below 0 forwards a refresh to the fragment's event listener.
                fragment.eventListener.onRefresh();
                break;
        }
    }
}
