// Left out of the build (README, "Left out"): ClickHandler2's kinds 3, 5, 6 and other as the first commit had them:
// the material date picker's and TextInputLayout's end-icon click listeners (clear text, password toggle).
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;

import android.widget.EditText;
import android.widget.TextView;

import f5.d_2;
import f5.j_2;
import f5.v_2;

public final class ClickHandler2 {
            // in onClick()'s switch (kind):
            case 3:
                com.google.android.material.datepicker.l picker = (com.google.android.material.datepicker.l) target;
                picker.B();
                throw null;

            // (kind 4 is the reader's NfcSettingsClickListener)
            case 5:
                d_2 clearDelegate = (d_2) target;
                EditText editText = clearDelegate.i;
                // With no edit text the click returns without calling q().
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearDelegate.q();
                    break;
                } else {
                    return;
                }
            case 6:
                ((j_2) target).u();
                return;
            default:
                v_2 passwordDelegate = (v_2) target;
                TextView textView = passwordDelegate.f;
                if (textView != null) {
                    // The selection end is saved before the toggle and restored after it, so the
                    // cursor keeps its place. A negative value (no selection) is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordDelegate.f;
                    // Masking is removed when present and applied otherwise.
                    if (textView2 != null && textView2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordDelegate.f.setTransformationMethod(null);
                    } else {
                        passwordDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordDelegate.f.setSelection(selectionEnd);
                    }
                    passwordDelegate.q();
                }
                return;
}
