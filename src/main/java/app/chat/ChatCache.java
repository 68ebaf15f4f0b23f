/*
 * Holds chat state shared by the open chat fragments: the list of fragment holders, the dispatcher
 * whose preferences store the welcome message, one conversation record, and two feature flags. The
 * constructor restores the welcome message from preferences. applySettings then reads a settings
 * JSON object, updates the flags and stored values, and pushes the changes into every registered
 * fragment.
 */
package app.chat;



import app.chat2.ChatFragment;
import app.chat2.FragmentHolder;

import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.Dispatcher;



public final class ChatCache {
    /**
     * Typed as Object, but the constructor creates an ArrayList of FragmentHolder and the loops in
     * applySettings cast it back, so anything else stored here would throw ClassCastException.
     */
    public Object items;
    public Object handler;
    public Object welcomeMessage;
    /**
     * Final and always a ConversationInfo created in the constructor; applySettings only fills in
     * its company title and subtitle.
     */
    public final Object conversation;
    public boolean embeddedVideoEnabled = false; //FLAG EMBED VIDEO ENABLED
    public boolean remoteDeletionEnabled = false; //FLAG REMOTE DELETION

    public ChatCache(Dispatcher handler) {
        embeddedVideoEnabled = false;
        remoteDeletionEnabled = false;
        this.handler = handler;
        items = new ArrayList<FragmentHolder>();
        // A fresh conversation starts closed with no unread messages.
        conversation = new ConversationInfo();
        ((ConversationInfo) conversation).closed = true;
        ((ConversationInfo) conversation).unreadCount = 0;

        welcomeMessage = null;
        // Restores the welcome message that applySettings saves under the same key; null when none
        // was saved.
        welcomeMessage = ((SharedPreferences) handler.preferences).getString("welcome_message", null);
    }

    /**
     * Apply related settings to the chat fragment
     */
    public void applySettings(JSONObject settings) throws JSONException {
        //Store the welcome message and refresh the fragments when it changes
        if (settings.has("welcomeMessage")) {
            // isNull is true for an explicit JSON null, so that case clears the message instead of
            // storing the text "null".
            String newWelcomeMessage = settings.isNull("welcomeMessage")
                    ? null
                    : settings.getString("welcomeMessage");

            // A null current message always counts as changed, even when the new one is also null;
            // otherwise a change means a different string, e.g. "Hi" to "Hello".
            boolean changed = welcomeMessage == null || !welcomeMessage.equals(newWelcomeMessage);

            if (changed) {
                this.welcomeMessage = newWelcomeMessage;
                ((Dispatcher) handler).preferences.edit().putString("welcome_message", newWelcomeMessage).apply();
                // Each registered fragment redraws its thread so the new welcome message appears.
                for (FragmentHolder holder : (ArrayList<FragmentHolder>) items) {
                    holder.fragment.updateThread(true);
                }
            }
        }

        // A missing or non-boolean value disables attachments and hides the attach button below.
        boolean embeddedVideoEnabled = settings.optBoolean("enableEmbeddedVideo");
        this.embeddedVideoEnabled = embeddedVideoEnabled;

        for (FragmentHolder holder : (ArrayList<FragmentHolder>) items) {
            ChatFragment chatFragment = holder.fragment;
            chatFragment.attachmentsEnabled = embeddedVideoEnabled;
            chatFragment.attachButton.setVisibility(embeddedVideoEnabled
                    ? View.VISIBLE
                    : View.GONE);
            // Only fragments whose composer already holds text get their input offset reset to
            // zero.
            if (!chatFragment.composerInput.getText().toString().isEmpty()) {
                int maxInputWidth = 0;
                chatFragment.setInputOffset(maxInputWidth, true, false);
            }
        }

        // A missing key or a non-boolean value gives false.
        remoteDeletionEnabled = settings.optBoolean("enableRemoteDeletion");

        // isNull is also true for a missing key, so an absent title or subtitle becomes null
        // instead of making getString throw.
        String companyTitle = settings.isNull("companyMessageTitle")
                ? null
                : settings.getString("companyMessageTitle");
        String companySubtitle = settings.isNull("companyMessageSubtitle")
                ? null
                : settings.getString("companyMessageSubtitle");


        //We need to save at least the company title

        if (companyTitle == null || companyTitle.isEmpty()) {
            // Without a non-empty title nothing about the company is stored, so a subtitle sent on
            // its own is ignored.
            return;
        }

        // The stored title is replaced when it is null, empty or different; the subtitle is only
        // checked inside this branch, so a new subtitle with an unchanged title is dropped.
        if ((conversation != null && (
                ((ConversationInfo) conversation).companyTitle == null ||
                        ((ConversationInfo) conversation).companyTitle
                                .isEmpty()) ||
                !((ConversationInfo) conversation).companyTitle.equals(companyTitle))) {
            ((ConversationInfo) conversation).companyTitle = companyTitle;

            // The subtitle is replaced when the stored one is null, empty or different, which can
            // set it to null.
            if ((((ConversationInfo) conversation).companySubtitle == null ||
                    ((ConversationInfo) conversation).companySubtitle
                            .isEmpty()) ||
                    !((ConversationInfo) conversation).companySubtitle
                            .equals(companySubtitle)) {
                ((ConversationInfo) conversation).companySubtitle = companySubtitle;
            }
        }
    }
}
