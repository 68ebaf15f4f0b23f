/*
 * Click listener that runs one of four actions chosen by kind. It can open the bound message's
 * location in a map app, create a new thread from a thread list, go back or up from an activity,
 * or open the system NFC settings. Kind 3 and any unknown kind do nothing.
 */
package app.chat2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mitanix.dimelosdk.main.ChatActivity;
import com.ralnevio.documentreader.api.RfidActivity;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Kind 0 expects a LocationViewHolder, 1 a ThreadListFragment, 2 an activity, 4 an
     * RfidActivity.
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
                // Same geo URI as the message-location click in ClickDispatcher, but the message
                // is read from the holder instead of being passed in, e.g. geo:1.5,2.5?q= plus the
                // encoded address.
                Uri loc = Uri.parse("geo:" + holder.message.location.lat + "," + holder.message.location.lng
                                        + "?q=" + Uri.encode(holder.message.location.address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, loc);
                View imageView = holder.mapImage;
                if (mapIntent.resolveActivity(imageView.getContext().getPackageManager()) != null) {
                    imageView.getContext().startActivity(mapIntent);
                }
                break;
            case 1:
                AtomicInteger count = ThreadListFragment.instanceCount;
                ThreadListFragment threadListFragment = (ThreadListFragment) target;
                // The fragment builds the new thread itself; this listener keeps no state beyond
                // its target.
                threadListFragment.createNewThread(threadListFragment.getUserVisibleHint(), true);
                break;
            case 2:
                AppCompatActivity hostActivity = (AppCompatActivity) target;
                // Outside ChatActivity, or with no parent activity, this goes back. A ChatActivity
                // with a parent activity navigates up to it instead.
                if (!(hostActivity instanceof ChatActivity)) {
                    hostActivity.onBackPressed();
                    break;
                } else if (NavUtils.getParentActivityName(hostActivity) == null) {
                    hostActivity.onBackPressed();
                    break;
                } else {
                    NavUtils.navigateUpFromSameTask(hostActivity);
                    break;
                }
            case 4:
                RfidActivity rfidActivity = (RfidActivity) target;
                rfidActivity.getClass();
                // Launched with startActivity, so no result comes back to the activity.
                rfidActivity.startActivity(new Intent("android.settings.NFC_SETTINGS"));
                return;
        }
    }
}
