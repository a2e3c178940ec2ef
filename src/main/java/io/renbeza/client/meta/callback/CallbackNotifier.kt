/*
 * Reports a failure when invoked: with no caller callback, the action is completed on the manager
 * with the given time and failure; otherwise the failure goes to the callback through the manager.
 */
package io.renbeza.client.meta.callback

import io.renbeza.client.Action
import io.renbeza.client.CallerCallback

class CallbackNotifier(
    private val callback: CallerCallback<*>?,
    private val manager: RequestManager<*>,
    private val action: Action<*>,
    private val time: Long?,
    private val failure: ClientFailure?
) : () -> Unit {

    fun runCallback() {
        if (callback == null) {
            manager.completeRequest(action, null, time, failure, false, false)
        } else {
            manager.notifyFailure(null, failure, callback)
        }
    }

    override fun invoke() {
        this.runCallback()
    }
}
