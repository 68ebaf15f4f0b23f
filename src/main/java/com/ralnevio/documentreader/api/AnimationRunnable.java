/*
 * Builds and starts a three-step vertical slide on one of RfidActivity's icons, sized from the
 * center icon's current height. Type 0 moves the arrow icon through arrowAnimatorSet. Any other
 * type moves the center icon through iconAnimatorSet, with a distance and scale chosen from the
 * document type and the country code. Both sets belong to the activity, so setReadingState(true)
 * and onPause can cancel a running sequence. If the center icon has not been laid out yet,
 * getHeight() is 0 and every target offset is 0.
 */
package com.ralnevio.documentreader.api;

import android.animation.ObjectAnimator;
import android.view.View;

import document.ReaderModelUtils;

public final class AnimationRunnable implements Runnable {

    public final int type;
    public final ViewReadyRunnable controller;

    public AnimationRunnable(ViewReadyRunnable responseHandler, int type) {
        this.type = type;
        this.controller = responseHandler;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                RfidActivity activity = (RfidActivity) this.controller.activity;
                // Example: a 400 px icon gives 40. The arrow moves from 10 to 5 after a 1000 ms
                // delay, from 5 to 0 after 2500 ms, then from 0 to 10 after 300 ms, each step
                // taking 800 ms.
                float moveDistance = activity.centerIcon.getHeight() / 10.0F;
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(activity.arrowIcon, View.TRANSLATION_Y, moveDistance / 4, moveDistance / 8);
                anim1.setStartDelay(1000);
                anim1.setDuration(800);

                ObjectAnimator anim2 = ObjectAnimator.ofFloat(activity.arrowIcon, View.TRANSLATION_Y, moveDistance / 8, 0f);
                anim2.setStartDelay(2500);
                anim2.setDuration(800);

                ObjectAnimator anim3 = ObjectAnimator.ofFloat(activity.arrowIcon, View.TRANSLATION_Y, 0f, moveDistance / 4);
                anim3.setStartDelay(300);
                anim3.setDuration(800);

                activity.arrowAnimatorSet.playSequentially(anim1, anim2, anim3);
                activity.arrowAnimatorSet.start();
                return;
            }
            default: {
                int documentType = ReaderModelUtils.getDocumentType(DocumentReaderCore.getInstance().results);
                RfidActivity activity = (RfidActivity) this.controller.activity;
                float moveDistance = activity.centerIcon.getHeight() / 5.0F;
                String country = RfidActivity.getCountryCode();
                float scale;
                // Example with a 400 px icon (base 80): type 2 with "USA" doubles to 160 with
                // scale 1.4, so the icon goes to about 19 and then 112. Other type 2 documents
                // keep 80 with scale 1.2, going to about 11 and then 48. Other types shrink to 56,
                // going to about 7.8 and then 33.6.
                if (country != null && documentType == 2 && country.equals("USA")) {
                    moveDistance *= 2.0F;
                    scale = 1.4F;
                } else {
                    scale = 1.2F;
                    if (documentType != 2) {
                        moveDistance *= 0.7F;
                    }
                }
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(activity.centerIcon, View.TRANSLATION_Y, 0f, moveDistance / (6.0F * scale));
                anim1.setStartDelay(1000);
                anim1.setDuration(800);

                // With a single value, the animator reads the icon's current translation when this
                // step begins, so the step continues from where the first one stopped.
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(activity.centerIcon, View.TRANSLATION_Y, scale * moveDistance / 2.0F);
                anim2.setStartDelay(2500);
                anim2.setDuration(800);

                // Returns the icon to its resting position from wherever the second step left it.
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(activity.centerIcon, View.TRANSLATION_Y, 0f);
                anim3.setStartDelay(500);
                anim3.setDuration(800);

                activity.iconAnimatorSet.playSequentially(anim1, anim2, anim3);
                activity.iconAnimatorSet.start();
                return;
            }
        }
    }
}
