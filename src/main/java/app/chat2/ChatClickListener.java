/*
 * Click handler shared by several chat-screen controls, with the action code fixed at construction
 * choosing what a click does. Actions 1 to 3 start the attachment provider activity through the
 * fragment's file picker, passing a param extra, and then restore the list's scroll state. Action
 * 4 toggles the footer sheet, actions 5, 6, 8 and 9 close the chat, and 7 sends the identity start
 * message. Any unlisted code scrolls to the newest message and expands the action button.
 */
package app.chat2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mitanix.dimelosdk.main.StartAndValidateAttachmentProvider;
import mitanix.core.DimensionUtils;

public final class ChatClickListener implements View.OnClickListener {

    public final int action;
    public final ChatFragment fragment;

    public ChatClickListener(ChatFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Permission kind 2 is requested through the notification permission launcher. On
                // grant, only the ChatManager2 singleton is obtained.
                boolean granted = PermissionHelper.checkPermission(fragment.getActivity(), 2, true, fragment.permissionLauncher);
                if (granted) {
                    ChatManager2.getInstance();
                }
                break;
            }
            case 1: {
                // Only a granted result for permission kind 3 launches the picker with param 0;
                // otherwise the click does nothing more here.
                boolean granted = PermissionHelper.checkPermission(fragment.getActivity(), 3, true, fragment.permissionLauncher);
                if (granted) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("param", 0);
                    Intent intent = new Intent(fragment.getActivity(), StartAndValidateAttachmentProvider.class);
                    intent.putExtras(bundle);
                    fragment.launchFilePicker(intent);
                    fragment.restoreScrollState();
                }
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(fragment.getActivity(), StartAndValidateAttachmentProvider.class);
                String permission;
                // From API 33 the video media permission is checked instead of general storage
                // read. A granted permission launches with param 2 and a missing one with param 1,
                // so the picker starts either way.
                if (Build.VERSION.SDK_INT >= 33) {
                    permission = "android.permission.READ_MEDIA_VIDEO";
                } else {
                    permission = "android.permission.READ_EXTERNAL_STORAGE";
                }
                boolean granted = DimensionUtils.hasPermission(view.getContext(), permission);
                if (granted) {
                    bundle.putInt("param", 2);
                    intent.putExtras(bundle);
                    fragment.launchFilePicker(intent);
                } else {
                    bundle.putInt("param", 1);
                    intent.putExtras(bundle);
                    fragment.launchFilePicker(intent);
                }
                fragment.restoreScrollState();
                break;
            }
            case 3: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(fragment.getActivity(), StartAndValidateAttachmentProvider.class);
                // Param 3 is launched without any permission check.
                bundle.putInt("param", 3);
                intent.putExtras(bundle);
                fragment.launchFilePicker(intent);
                fragment.restoreScrollState();
                break;
            }
            case 4:
                if (fragment.getView() != null) {
                    View bottomSheet = fragment.getView().findViewById(R.id.footerFragment);
                    // At zero vertical translation the footer is passed to hideBottomSheet; at any
                    // other offset the keyboard is hidden and the fragment's views are set up
                    // again.
                    if (bottomSheet.getTranslationY() == (float) 0) {
                        fragment.hideBottomSheet(bottomSheet);
                    } else {
                        fragment.hideKeyboard();
                        fragment.setupViews(fragment.getView());
                    }
                }
                break;
            case 5:
                fragment.closeChat();
                break;
            case 6:
                fragment.closeChat();
                break;
            case 7:
                // The identity context is updated before the start message is created for the
                // current thread with the fragment's send callback.
                fragment.updateIdentityContext();
                fragment.chatConfig.session.createMessage(fragment.getResources().getString(R.string.mitanix_chat_identity_start_message), null, null, null, null, fragment.threadUuid, fragment.sendCallback, true);
                break;
            case 8:
                fragment.closeChat();
                break;
            case 9:
                fragment.closeChat();
                break;
            default:
                // With an empty list this asks to scroll to position -1.
                int lastPosition = ChatAdapter.messages.size() - 1;
                fragment.messageList.scrollToPosition(lastPosition);
                fragment.actionButton.setExpanded(true);
                break;
        }
    }
}
