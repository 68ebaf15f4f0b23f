/*
 * Runs one deferred UI step that is chosen by handlerType. The step returns a result to a
 * CaptureActivity3, delivers a result through a ResultHolder's callback, animates an
 * RfidActivity's center icon or finishes that activity. The meaning of protocol depends on the
 * type: it is an action code for the result steps and an animation length in milliseconds for the
 * animation step.
 */
package ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import bridge.CallbackQueue
import bridge.ResultHolder
import com.ralnevio.documentreader.api.CaptureActivity3
import com.ralnevio.documentreader.api.DocumentReaderCore
import com.ralnevio.documentreader.api.ViewReadyRunnable
import com.ralnevio.documentreader.api.RfidActivity
import errors.ErrorInfo
import listeners.AnimationEndListener
import document.ReaderModelUtils

class CallbackRunnable : Runnable {
    val handlerType: Int
    val protocol: Int
    val handlerInstance: Any?
    val additionalData: Any?

    constructor(type: Int, instance: ResultHolder?, data: ErrorInfo?) {
        // This constructor fixes the handler type to 3, for delivery through a ResultHolder.
        handlerType = 3
        protocol = type
        handlerInstance = instance
        additionalData = data
    }

    /**
     * The instance comes first here and the type second, the reverse of the other constructor.
     */
    constructor(instance: Any?, type: Int, data: Any?, handlerType: Int) {
        this.handlerType = handlerType
        protocol = type
        handlerInstance = instance
        additionalData = data
    }

    override fun run() {
        when (handlerType) {
            2 -> {
                val activity = handlerInstance as CaptureActivity3

                DocumentReaderCore.getInstance().logger.info("Notify document reader completion with action: $protocol")

                activity.returnResult(protocol, additionalData as ErrorInfo?)
            }

            3 -> {
                // Only action 0 counts as success.
                val isSuccess = protocol == 0
                DocumentReaderCore.getInstance().logger.info("Notify document reader completion with action: $protocol")
                (handlerInstance as ResultHolder).callback.onResult(CallbackQueue.buildResult(isSuccess, additionalData as ErrorInfo?))
            }

            4 -> {
                val action = handlerInstance as RfidActivity
                // Both animation branches pass a quarter of the icon width as the second argument.
                val initialY = action.centerIcon.width / 4.0f

                if (action.readingInProgress) {
                    val animator = action.createEntryAnimator(0.0f, initialY)
                    animator.duration = protocol.toLong()
                    animator.start()
                } else {
                    val mode = ReaderModelUtils.getDocumentType(DocumentReaderCore.getInstance().results)
                    // The offset starts at a sixth of the icon height and is adjusted by document
                    // type. With a height of 120, it is 20, doubled to 40 for type 2 with country
                    // "USA", and cut to 14 for any type other than 2. For type 2 with any other
                    // country it stays 20.
                    var scale = action.centerIcon.height / 6.0f
                    val countryCode = RfidActivity.getCountryCode()
                    if (countryCode != null && mode == 2 && countryCode == "USA") {
                        scale *= 2.0f
                    } else if (mode != 2) {
                        scale *= 0.7f
                    }

                    val animator = action.createEntryAnimator(scale, initialY)
                    animator.duration = protocol.toLong()

                    val animator2 = ObjectAnimator.ofFloat(action.centerIcon, View.TRANSLATION_Y, scale, 0.0f)
                    // Inside playSequentially, this delay counts from the end of the first
                    // animator, and then the icon slides from the offset back to 0.
                    animator2.startDelay = 700
                    animator2.duration = 800

                    val animatorSet = AnimatorSet()
                    animatorSet.playSequentially(animator, animator2)
                    animatorSet.addListener(AnimationEndListener(action, 2, additionalData as ViewReadyRunnable?))
                    animatorSet.start()
                }
            }

            5 -> {
                val action = handlerInstance as RfidActivity

                DocumentReaderCore.getInstance().logger.info("Processing finished: finished with $protocol action, exception: $additionalData")
                DocumentReaderCore.getInstance().finishActivityWithResult(
                    action,
                    protocol,
                    additionalData as ErrorInfo?
                )
                // Clears the activity's handler reference once the result has been handed off.
                action.callbackHandler = null
            }

        }
    }
}
