// Left out of the build (README, "Left out"): CallbackRunnable's handler types 0, 1, 6, 7 and the default as the
// first commit had them: media3's listener-set notification, a library's serializable receiver, androidx
// activity's result registry (deliver a result, report an IntentSender failure) and a custom-tabs engagement
// callback. They are library internals that R8 merged into this class: they read those libraries' internal
// members, so they can't compile against the real libraries, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package ui

import activityresult.CallbackEntry
import activityresult.ResultRegistry
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import engagement.EngagementCallback
import holders.ValueHolder
import hostactivity.HostResultRegistry
import outcome.ActivityOutcome
import receivers.SerializableReceiver
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

class CallbackRunnable : Runnable {
    // in run()'s when (handlerType):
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
    // in run()'s when (handlerType), after type 5:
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
