/*
 * Delivers a value to a background result handler for a request. A ClientFailure value is
 * unwrapped: its inner value becomes the result, and the failure itself is passed along too. If
 * the handler is not a NamedHandler, or it names threads, delivery moves to a new thread through a
 * ThreadDispatchTask. Otherwise it runs inline: a terminal check, pending-id tracking, the
 * onResult call, and stat recording before finishExec. Any throwable, including a failed
 * callback-key lookup, is caught and reported at ERROR level.
 */
package io.renbeza.client.meta.callback

import android.util.Log
import io.renbeza.client.Entity
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.util.RequestChecks
import io.renbeza.client.meta.util.ThreadScheduler

/**
 * Deliver the result to the caller.
 */
class ResultDeliveryTask(
    private val value: Any?,
    private val request: CallbackRequest?,
    private val background: MustRemainInBackground<Any>
) : () -> Unit {
    fun deliverResult() {
        // For example, if value is a ClientFailure f, the handler gets result f.value and failure
        // f; for any other value it gets the value itself and a null failure.
        val failure = value as? ClientFailure
        val result = if (failure != null) failure.value else value
        // With a null request nothing is delivered and nothing is logged.
        if (request != null) {
            try {
                // A null key throws here; the outer catch reports it as a suppressed callback.
                val id = CallbackDispatcher.resolveCallbackKey(CallbackDispatcher.getCallbackId(), null)
                    ?: throw ErrorFactory.attach(IllegalStateException("!callback", null), ContextHolder.get())
                val callbackName = CallbackNames.describe(id, true)
                val handler = CallbackDispatcher.getHandler()
                val onHandler = CallbackDispatcher.isOnHandlerThread(handler)
                val offHandler = !onHandler
                val namedHandler = handler as? NamedHandler
                // Without a named handler, or when it names threads, the callback runs on its own thread
                if (namedHandler == null || namedHandler.threadNaming) {
                    // The thread is named after the handler, or "renbeza-thread", with "!"
                    // appended when called off the handler thread, e.g. "renbeza-thread!". The
                    // request is passed as the value, so the same terminal check runs on that
                    // thread.
                    ThreadScheduler.schedule(
                        "$id-${request.describe()}",
                        (namedHandler?.name ?: "renbeza-thread") + (if (!onHandler) "!" else ""),
                        false,
                        ThreadDispatchTask(
                            request,
                            id,
                            request,
                            offHandler,
                            namedHandler,
                            callbackName,
                            background,
                            request,
                            result,
                            failure
                        )
                    )
                    return
                }
                // This inline path is reached only with a NamedHandler whose threadNaming is
                // false, which is why namedHandler can be used without a null check below.
                val terminal = RequestChecks.check(request, false)
                // Callback id 110 is delivered even when the request is terminal; any other id is
                // delivered only when the request is not terminal.
                if (!terminal || id == 110) {
                    // The id stays in pendingCodes only while onResult runs; the finally block
                    // removes it again.
                    request.pendingCodes?.add(id)
                    val start = System.currentTimeMillis()
                    try {
                        background.onResult(
                                request,
                                result,
                                failure
                        )
                    } catch (e: Throwable) {
                        // A thrown error is stored in the shared captured pair with rethrow false;
                        // finally reads the pair back whether or not onResult threw.
                        CallbackDispatcher.captured = e to false
                    } finally {
                        val (error, rethrow) = CallbackDispatcher.captured
                        // The same stat, holding the id, start time, "exec", handler-thread flag,
                        // terminal flag and error, is recorded both on the request and on the
                        // handler.
                        val cs = CallbackStat(id, start, "exec", CallbackDispatcher.execInfo, offHandler, terminal, error)
                        request.stats.record(cs)
                        request.pendingCodes.remove(id)
                        namedHandler.execStats.record(cs)
                        CallbackDispatcher.finishExec(id, error, rethrow)
                    }
                    return
                }
                // Reached only for a terminal request with an id other than 110, so the result is
                // dropped with a warning instead of being delivered.
                CallbackDispatcher.findLogger()?.takeIf { it.isEnabled(Log.WARN) }?.let { lg ->
                    runCatching {
                        val content = request.toString()
                        lg.message(
                            ErrorFactory.attach(IllegalStateException("!dispatch: $callbackName ~ ${request.id ?: content}", null), CallbackDispatcher.errorContext()),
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
            } catch (e: Throwable) {
                // The report names the callback when CallbackNames can describe one; otherwise
                // only the request's text is used.
                val name = CallbackNames.describe(null)
                val info = if (name == null) request.toString() else "$name -> $request"
                CallbackDispatcher.findLogger()?.report(Log.ERROR, e, "Suppressed %s callback %s: %s", Entity.POS, ErrorFactory.describe(e), info)
            }
        }
    }

    override fun invoke() {
        deliverResult()
    }
}
