/*
 * Makes the same abort decision as AbortRequestCheck, but while holding the given ReentrantLock,
 * so concurrent aborts of requests that share the lock are serialized. The lock is first tried for
 * 1000 ms. If that times out or is interrupted, a warning is logged and the thread then blocks on
 * the lock with no time limit. The check, the state change and the dispatch of AbortSuccessTask or
 * AbortFailureTask all run under the lock, which is released in a finally block.
 */
package io.renbeza.client.meta.callback

import android.util.Log
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestState
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.h.Logger2
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Try to abort the request while holding [lock], returning whether the abort was accepted.
 * If the lock cannot be taken within a second, a warning is logged and the lock is awaited.
 */
class AbortRequestTask(
    private val lock: ReentrantLock,
    private val logger: Logger2?,
    private val request: CallbackRequest,
    private val manager: RequestManager<*>,
    private val failure: ClientFailure?,
    private val aborted: RequestHandlerOnAbort.Aborted
) : () -> Boolean {
    override fun invoke(): Boolean {
        System.currentTimeMillis()
        val locked = try {
            // An InterruptedException is treated the same way as a timeout, so an interrupted wait
            // also falls through to the blocking lock below.
            lock.tryLock(1000, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            false
        }
        if (!locked) {
            val lg = logger
            if (lg != null && lg.isEnabled(Log.WARN)) {
                runCatching {
                    // A fresh IllegalStateException is attached so the log records the stack of
                    // the thread that had to wait, with 1000 as the format argument.
                    lg.message(
                        IllegalStateException(),
                        "__84bf43fd235228c36bb8c56e038b2d5e099f03645a240280564ff4d2e1270f01__%d__114e8b8e244b30c04b29030fb8186dafa2ff2c10a75d0b31efbca39ef1024955__",
                        1000L
                    )
                }.getOrNull()?.let { msg ->
                    if (msg is LogMessage) {
                        lg.log(lg.tag(), Log.WARN, msg)
                    } else {
                        lg.log(lg.tag(), Log.WARN, msg, arrayOf())
                    }
                }
            }
            // lock() waits without a timeout and without responding to interrupts, so by the time
            // the try block starts this thread always holds the lock.
            lock.lock()
        }
        // The try block starts only after the lock is held, so the unlock in finally always
        // matches a successful acquisition.
        try {
            val terminal = RequestStates.isTerminal(request)
            val requestId = request.id
            val activeRequests = manager.store.registry.activeRequests
            val records = manager.store.registry.records
            val submitted = if (request.readOnly || request.submitted != true) "" else "submitted "
            if (failure != null && !terminal) {
                val rr = records[requestId]
                val finished = rr?.state?.final == true
                // Both the record check and the active-map lookup read the manager's shared
                // registry, and the lock keeps them consistent with the state change that follows.
                if (!finished && activeRequests.containsKey(requestId)) {
                    request.abort(aborted)
                    val abortIsQuick = aborted == RequestHandlerOnAbort.Aborted.GRANTED_QUICK
                    manager.setRequestState(request, RequestState.ABORTED, failure)
                    manager.log?.takeIf { it.isEnabled(Log.INFO) }?.let { lg ->
                        runCatching {
                            lg.message("%sbort successful for %srequest: %s -> (%d, %s)", if (abortIsQuick) "Quick a" else "A", submitted, request, failure.detailedCode, failure.message)
                        }.getOrNull()?.let { msg ->
                            if (msg is LogMessage) {
                                lg.log(lg.tag(), Log.INFO, msg)
                            } else {
                                lg.log(lg.tag(), Log.INFO, msg, arrayOf())
                            }
                        }
                    }
                    manager.dispatchRequest(request, 320, false, false, AbortSuccessTask(abortIsQuick, request, manager, failure))
                    return true
                }
            }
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
            manager.dispatchRequest(request, 320, false, false, AbortFailureTask(manager, request))
            return false
        } finally {
            // This runs on both returns and when any call inside throws, so the lock is never left
            // held.
            lock.unlock()
            System.currentTimeMillis()
        }
    }
}
