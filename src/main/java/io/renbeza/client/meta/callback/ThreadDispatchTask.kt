/*
 * Finishes a delivery that ResultDeliveryTask moved onto a scheduled thread. It repeats the inline
 * path there: a terminal check on the passed value, pending-id tracking, the onResult call, stat
 * recording and finishExec. Both the request and the handler stats may be null, and each is
 * skipped when absent. If the request is terminal and the id is not 110, the result is dropped and
 * a warning is logged.
 */
package io.renbeza.client.meta.callback

import android.util.Log
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.util.RequestChecks

/**
 * Continue the dispatch on the callback thread.
 */
class ThreadDispatchTask(
    private val value: Any,
    private val callbackId: Int,
    private val request: CallbackRequest?,
    private val offHandler: Boolean,
    private val stats: NamedHandler?,
    private val callbackName: String,
    private val background: MustRemainInBackground<Any>,
    private val target: CallbackRequest?,
    private val result: Any?,
    private val failure: ClientFailure?
) : () -> Unit {
    fun dispatchOnThread() {
        // The check runs on the new thread, so it sees the request's state when the task runs, not
        // when it was scheduled.
        val terminal = RequestChecks.check(value, false)
        if (!terminal || callbackId == 110) {
            request?.pendingCodes?.add(callbackId)
            val start = System.currentTimeMillis()
            try {
                background.onResult(
                    target,
                    result,
                    failure
                )
            } catch (e: Throwable) {
                // As in the inline path, the error is stored in the shared captured pair and read
                // back in finally.
                CallbackDispatcher.captured = e to false
            } finally {
                val (error, rethrow) = CallbackDispatcher.captured
                val cs = CallbackStat(callbackId, start, "exec", CallbackDispatcher.execInfo, offHandler, terminal, error)
                // With a null request, pending tracking and removal are skipped. Otherwise
                // PendingRegistry records the stat and the id is removed from the pending set it
                // returns.
                request?.let { PendingRegistry.track(it, cs).remove(callbackId) }
                // A null NamedHandler (the case where ResultDeliveryTask had none) means no
                // handler-level stat is kept.
                stats?.execStats?.record(cs)
                CallbackDispatcher.finishExec(callbackId, error, rethrow)
            }
            return
        }
        // Reached only for a terminal value with an id other than 110. The message falls back to
        // the value's text when the request or its id is null.
        CallbackDispatcher.findLogger()?.takeIf { it.isEnabled(Log.WARN) }?.let { lg ->
            runCatching {
                val content = value.toString()
                lg.message(
                    ErrorFactory.attach(IllegalStateException("!dispatch: $callbackName ~ ${request?.id ?: content}", null), CallbackDispatcher.errorContext()),
                    "Cannot dispatch, disposed: %s ~ %s",
                    callbackName,
                    content
                )
            }.getOrNull()?.let { msg ->
                if (msg is LogMessage) {
                    lg.log(lg.tag(), Log.WARN, msg)
                } else {
                    lg.log(lg.tag(), Log.WARN, msg, arrayOf())
                }
            }
        }
    }

    override fun invoke() {
        dispatchOnThread()
    }
}
