/*
 * Decides without locking whether a request can still be aborted, and reports the outcome through
 * the manager. An abort is made only when a failure is given, the request is not terminal, its
 * registry record is not final and its id is still in the active-request map. When all of these
 * hold, the request is aborted, marked ABORTED, logged at INFO and handed to an AbortSuccessTask.
 * In every other case a warning is logged if a failure exists, and the request is handed to an
 * AbortFailureTask.
 */
package io.renbeza.client.meta.callback

import android.util.Log
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.meta.h.LogMessage

/**
 * Try to abort the request without taking a lock, returning whether the abort was accepted.
 */
class AbortRequestCheck(
    private val request: CallbackRequest,
    private val manager: RequestManager<*>,
    private val failure: ClientFailure?,
    private val aborted: RequestHandlerOnAbort.Aborted
) : () -> Boolean {

    override fun invoke(): Boolean {
        val terminal = RequestStates.isTerminal(request)
        val requestId = request.id
        val activeRequests = manager.store.registry.activeRequests
        val records = manager.store.registry.records
        // Read-only requests and requests whose submitted flag is false or null get an empty
        // prefix; others get "submitted ", which the log lines below insert before "request".
        val submitted = if (request.readOnly || request.submitted != true) "" else "submitted "
        if (failure != null && !terminal) {
            val rr = records[requestId]
            // A missing record counts as not finished, so the active-map check alone decides.
            val finished = rr?.state?.final == true
            if (!finished && activeRequests.containsKey(requestId)) {
                request.abort(aborted)
                val abortIsQuick = aborted == RequestHandlerOnAbort.Aborted.GRANTED_QUICK
                manager.setRequestState(request, RequestState.ABORTED, failure)
                // The message is built inside runCatching, so a formatting error only drops this
                // log line and the abort still goes ahead. For example, a GRANTED_QUICK abort logs
                // "Quick abort successful for …", and any other abort logs "Abort successful for
                // …".
                manager.log?.takeIf { it.isEnabled(Log.INFO) }?.let { lg ->
                    runCatching {
                        lg.message("%sbort successful for %srequest: %s -> (%d, %s)", if (abortIsQuick) "Quick a" else "A", submitted, request, failure.detailedCode, failure.message)
                    }.getOrNull()?.let { msg ->
                        if (msg is LogMessage) {
                            // LogMessage instances go to the overload without arguments; any other
                            // message type is passed with an empty argument array.
                            lg.log(lg.tag(), Log.INFO, msg)
                        } else {
                            lg.log(lg.tag(), Log.INFO, msg, arrayOf())
                        }
                    }
                }
                // The success task receives the quick flag and the failure, so it can tell quick
                // aborts from ordinary ones.
                manager.dispatchRequest(request, 320, false, false, AbortSuccessTask(abortIsQuick, request, manager, failure))
                return true
            }
        }
        // A null failure skips this warning and goes silently to the failure dispatch.
        manager.log?.takeIf { failure != null && it.isEnabled(Log.WARN) }?.let { lg ->
            runCatching {
                lg.message("Abort unsuccessful for %srequest: %s -> (%d, %s)", submitted, request, failure?.detailedCode, failure?.message)
            }.getOrNull()?.let { msg ->
                if (msg is LogMessage) {
                    lg.log(lg.tag(), Log.WARN, msg)
                } else {
                    lg.log(lg.tag(), Log.WARN, msg, arrayOf())
                }
            }
        }
        // Every path that does not return true ends here, so a call that returns has dispatched
        // exactly one of the two abort tasks.
        manager.dispatchRequest(request, 320, false, false, AbortFailureTask(manager, request))
        return false
    }
}
