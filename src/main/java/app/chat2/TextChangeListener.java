package app.chat2;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeListener implements TextWatcher {

    /**
     * Kind 0 expects a ChatFragment owner. Any other kind treats the owner as a SearchView.
     */
    public final int kind;
    public final Object owner;

    public TextChangeListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) { 
            case 0:
                ChatFragment fragment = (ChatFragment) owner;

                if (fragment.isFragmentVisible()) {
                    // setInputOffset runs only on the change from empty to non-empty and back.
                    // Further typing keeps the first stored text and does not call it again.
                    if (s.length() > 0 && fragment.initialText.isEmpty()) {
                        fragment.initialText = s.toString();
                        fragment.setInputOffset(200, true, true);
                    } else if (s.length() == 0) {
                        fragment.initialText = "";
                        fragment.setInputOffset(200, false, true);
                    }
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.kind) {
        }
    }

    private void handleBeforeChange(int start, int count, int after, CharSequence s) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.kind) {
            case 0:
                // Returns so the SearchView code below never runs for the chat input.
                ChatFragment fragment = (ChatFragment) owner;
                fragment.updateSendEnabled();
                return;
            default:
                break;
        }
    }

    private void handleChange(int start, int before, int count, CharSequence s) {
    }

    private void handleEditable(Editable editable) {
    }
}
