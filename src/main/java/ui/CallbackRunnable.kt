package ui

import activityresult.CallbackEntry
import activityresult.ResultRegistry
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.View
import callbacks.CallbackQueue
import callbacks.CompletionNotifier
import com.ralnevio.documentreader.api.CaptureActivity3
import com.ralnevio.documentreader.api.L_2
import com.ralnevio.documentreader.api.RfidActivity
import com.ralnevio.documentreader.api.y_2
import engagement.EngagementCallback
import errors.ErrorInfo
import holders.ValueHolder
import hostactivity.HostResultRegistry
import listeners.CreateMenuListener
import modes.ReaderModelUtils
import outcome.ActivityOutcome
import receivers.SerializableReceiver
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Picks its action by handlerType. handlerInstance and additionalData must have the types that
 * branch casts to, or run throws ClassCastException.
 */
class CallbackRunnable : Runnable {
    val handlerType: Int
    val protocol: Int
    val handlerInstance: Any?
    val additionalData: Any?

    constructor(type: Int, instance: CompletionNotifier?, data: ErrorInfo?) {
        // This constructor always produces the completion-notifier branch.
        handlerType = 3
        protocol = type
        handlerInstance = instance
        additionalData = data
    }

    constructor(instance: Any?, type: Int, data: Any?, handlerType: Int) {
        this.handlerType = handlerType
        protocol = type
        handlerInstance = instance
        additionalData = data
    }

    override fun run() {
        when (handlerType) {
            0 -> {
                // The CopyOnWriteArraySet iterator works on a snapshot, so listeners added or
                // removed during invoke do not affect this loop.
                val iterator: Iterator<*> = (handlerInstance as CopyOnWriteArraySet<*>).iterator()
                while (iterator.hasNext()) {
                    val control = iterator.next() as ListenerHolder
                    if (!control.released) {
                        // -1 notifies without recording a flag.
                        if (protocol != -1) {
                            control.flags.add(protocol)
                        }
                        control.notified = true
                        (additionalData as ListenerEvent).invoke(control.listener)
                    }
                }
            }
            1 -> {
                val protocolHandler = (handlerInstance as ValueHolder).receiver as SerializableReceiver
                protocolHandler.receive(
                    protocol,
                    additionalData as Serializable?
                )
            }
            2 -> {
                val activity = handlerInstance as CaptureActivity3

                L_2.a().b.info("Notify document reader completion with action: $protocol")

                activity.L(protocol, additionalData as ErrorInfo?)
            }

            3 -> {
                // Only action 0 counts as success.
                val isSuccess = protocol == 0
                L_2.a().b.info("Notify document reader completion with action: $protocol")
                (handlerInstance as CompletionNotifier).listener.onCompleted(CallbackQueue.buildResult(isSuccess, additionalData as ErrorInfo?))
            }

            4 -> {
                val action = handlerInstance as RfidActivity
                // One quarter of the width; e.g. a width of 400 gives 100.
                val initialY = action.F.width / 4.0f

                if (action.t0) {
                    val animator = action.z(0.0f, initialY)
                    animator.duration = protocol.toLong()
                    animator.start()
                } else {
                    val mode = ReaderModelUtils.modeOf(L_2.a().h)
                    // Height/6 is doubled for "USA" in mode 2 and scaled by 0.7 in any other mode.
                    // For a height of 600 this gives 200, 70, or 100 for mode 2 outside "USA".
                    var scale = action.F.height / 6.0f
                    val countryCode = RfidActivity.A()
                    if (countryCode != null && mode == 2 && countryCode == "USA") {
                        scale *= 2.0f
                    } else if (mode != 2) {
                        scale *= 0.7f
                    }

                    val animator = action.z(scale, initialY)
                    animator.duration = protocol.toLong()

                    // After the first animation ends, this waits 700 ms and then takes 800 ms to
                    // return to 0.
                    val animator2 = ObjectAnimator.ofFloat(action.F, View.TRANSLATION_Y, scale, 0.0f)
                    animator2.startDelay = 700
                    animator2.duration = 800

                    val animatorSet = AnimatorSet()
                    animatorSet.playSequentially(animator, animator2)
                    animatorSet.addListener(CreateMenuListener(action, 2, additionalData as y_2?))
                    animatorSet.start()
                }
            }

            5 -> {
                val action = handlerInstance as RfidActivity

                L_2.a().b.info("Processing finished: finished with $protocol action, exception: $additionalData")
                L_2.a().n(
                    action,
                    protocol,
                    additionalData as ErrorInfo?
                )
                // Cleared only after the completion has been passed on.
                action.v0 = null
            }

            6 -> {
                val activityResultRegistry: ResultRegistry =
                    handlerInstance as HostResultRegistry
                val obj = (additionalData as ActivityOutcome).result
                // Results for unknown request codes are dropped.
                val str = activityResultRegistry.requestCodeToKey[protocol] as String? ?: return
                val entry =
                    activityResultRegistry.keyToCallback[str] as CallbackEntry?

                if (entry?.callback == null) {
                    activityResultRegistry.pendingResults.remove(str)
                    activityResultRegistry.storedResults.put(str, obj)
                    return
                }

                val callback = entry.callback
                // Removing the key makes delivery happen once, and only for keys that were
                // launched.
                if (activityResultRegistry.launchedKeys.remove(str)) {
                    callback.onResult(obj)
                }
            }

            7 -> {
                val intentSender: ResultRegistry =
                    handlerInstance as HostResultRegistry
                // Result code 0 is Activity.RESULT_CANCELED; the exception travels in the intent
                // extra.
                intentSender.dispatchResult(
                    protocol,
                    0,
                    Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            additionalData as IntentSender.SendIntentException
                        )
                )
            }

            else -> {
                // Every handlerType not listed above lands here.
                val callback =
                    handlerInstance as EngagementCallback
                callback.onGreatestScrollPercentageIncreased(
                    protocol,
                    additionalData as Bundle?
                )
            }
        }
    }
}
