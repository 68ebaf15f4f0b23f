package app.chat2;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanix.dimelosdk.main.ChatActivity;
import com.ralnevio.documentreader.api.RfidActivity;

import java.util.concurrent.atomic.AtomicInteger;

import app.util.SessionHelper;
import f5.d_2;
import f5.j_2;
import f5.v_2;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Kind 0 expects a LocationViewHolder, 1 a ThreadListFragment, 2 an activity, 3 a picker, 4 an
     * RfidActivity, 5 d_2 and 6 j_2. Others expect v_2.
     */
    public final int kind;
    public final Object target;

    public ClickHandler2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (kind) {
            case 0:
                LocationViewHolder holder = (LocationViewHolder) target;
                // Builds the same geo URI as ClickDispatcher, but reads the holder's own message.
                Uri loc = Uri.parse("geo:" + holder.message.location.latitude + "," + holder.message.location.longitude
                                        + "?q=" + holder.message.location.label);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, loc);
                View imageView = holder.mapImage;
                if (mapIntent.resolveActivity(imageView.getContext().getPackageManager()) != null) {
                    imageView.getContext().startActivity(mapIntent);
                }
                break;
            case 1:
                AtomicInteger count = ThreadListFragment.instanceCount;
                ThreadListFragment threadListFragment = (ThreadListFragment) target;
                threadListFragment.createNewThread(threadListFragment.getUserVisibleHint(), true);
                break;
            case 2:
                f.n_2 hostActivity = (k.l) target;
                // Outside ChatActivity, or with no session, this goes back. A ChatActivity with a
                // session ends the session instead of going back.
                if (!(hostActivity instanceof ChatActivity)) {
                    hostActivity.onBackPressed();
                    break;
                } else if (SessionHelper.findSession(hostActivity) == null) {
                    hostActivity.onBackPressed();
                    break;
                } else {
                    SessionHelper.endSession(hostActivity);
                    break;
                }
            case 3:
                com.google.android.material.datepicker.l picker = (com.google.android.material.datepicker.l) target;
                picker.B();
                throw null;
            case 4:
                int flag = RfidActivity.A0;
                RfidActivity rfidActivity = (RfidActivity) target;
                rfidActivity.getClass();
                // Opens the system NFC settings screen.
                rfidActivity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                return;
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
    }
}
