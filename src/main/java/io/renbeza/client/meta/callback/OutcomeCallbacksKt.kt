/*
 * Delivers an Outcome to a caller callback and builds Outcomes and device-specific integrator
 * environments. tryCallback and deliverCallback both go through dispatchCallback, optionally
 * logging anything that escapes it through logSuppressed. dispatchCallback resolves a callback id
 * and either runs delivery inline or schedules it, depending on the handler from CallbackRuntime.
 * Each delivered call records a CallbackStat in the request and in the handler; a blocked outcome
 * is only logged. withDeviceAppId swaps an environment's appId marker for a real device value.
 */
package io.renbeza.client.meta.callback

import android.app.Application
import android.os.Build
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientOptions
import io.renbeza.client.ClientUtil
import io.renbeza.client.Entity
import io.renbeza.client.FailureException
import io.renbeza.client.Outcome
import io.renbeza.client.domain.DiscoveryEnvironment
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.IntegratorEnvironment
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.util.Logger
import io.renbeza.client.meta.util.isBlocked
import io.renbeza.client.meta.util.schedule

// bit flags, FLAG_BITS_ALL combines all of them
internal const val FLAG_BITS_ALL = 63
internal const val FLAG_BIT_0 = 1
internal const val FLAG_BIT_1 = 2
internal const val FLAG_BIT_2 = 4
internal const val FLAG_BIT_3 = 8
internal const val FLAG_BIT_4 = 16
internal const val FLAG_BIT_5 = 32

internal const val MARK_UNKNOWN = "?"
internal const val MARK_FAILURE = "F"
internal const val MARK_BLOCKED = "B"

/**
 * A null tag is passed to TaggedLogger as is.
 */
internal fun Context.newLogger(
    tag: String? = null
): Logger = TaggedLogger(this, tag)

/**
 * Returns true without calling anything when the outcome has a result and no failure. Otherwise
 * the caller gets a null result plus the failure, which is also null for an empty outcome, and the
 * method returns false.
 */
internal fun <T> Outcome<*>.tryCallback(caller: CallerCallback<in T>, callbackId: Int? = null, safe: Boolean = true): Boolean {
    if (result != null && failure == null) return true
    val outcome = this
    // With safe set, a throwable escaping dispatch is logged at level 6 rather than propagated.
    if (safe) {
        try {
            dispatchCallback(outcome, callbackId) { caller(null, outcome.failure) }
        } catch (e: Throwable) {
            logSuppressed(outcome, callbackId, e)
        }
    } else {
        dispatchCallback(outcome, callbackId) { caller(null, outcome.failure) }
    }
    return false
}

internal fun <T> Outcome<T>?.deliverCallback(
    callback: CallerCallback<in T>?,
    callbackId: Int? = null,
    safe: Boolean = true
) {
    // A null callback or a null outcome means nothing is dispatched; otherwise both result and
    // failure are passed through.
    if (callback == null) return
    val outcome = this ?: return
    if (!safe) {
        dispatchCallback(outcome, callbackId) { callback(outcome.result, outcome.failure) }
        return
    }

    try {
        dispatchCallback(outcome, callbackId) { callback(outcome.result, outcome.failure) }
    } catch (e: Throwable) {
        logSuppressed(outcome, callbackId, e)
    }
}

private fun logSuppressed(outcome: Outcome<*>, callbackId: Int?, e: Throwable) {
    val callbackName = CallbackNames.nameOf(callbackId)
    // Prefixes the callback name when the id maps to one, giving text such as "name -> outcome".
    val failure = if (callbackName == null) "$outcome"
    else "$callbackName -> $outcome"
    CallbackRuntime.findLogger()?.log(6, e, "Suppressed %s callback %s: %s", Entity.POS, e.describe(), failure)
}

private fun dispatchCallback(outcome: Outcome<*>, callbackId: Int?, invoke: () -> Unit) {
    // An explicit id wins; otherwise the key stored for the runtime's current callback id is used,
    // and a missing key throws with the current context attached.
    val id = callbackId ?: CallbackRuntime.storeCallbackKey(CallbackRuntime.getCallbackId(), null)
    ?: throw IllegalStateException("!callback", null).attachContext(currentContext())
    val callbackName = CallbackNames.nameOf(id, true)

    val handler = CallbackRuntime.getHandler()
    val current = CallbackRuntime.isCurrent(handler)
    // Recorded in each stat as the opposite of whether the handler is current.
    val async = !current
    val namedHandler = handler as? NamedHandler
    val request = outcome as? CallbackRequest

    fun deliver() {
        val blocked = outcome.isBlocked(false)

        // callback id 110 is delivered even when the outcome is blocked
        if (!blocked || id == 110) {
            // The id stays in the request's pending set only while invoke runs; finally removes it
            // even when invoke throws.
            request?.pending?.add(id)
            val start = System.currentTimeMillis()
            try {
                invoke()
            } catch (e: Throwable) {
                // The throwable is not rethrown here. It is stored, taken back in finally with the
                // earlier suppressed state, and handed to raiseSuppressed only after the stat is
                // recorded.
                CallbackRuntime.suppress(e to false)
            } finally {
                val (previous, raise) = CallbackRuntime.takeSuppressed()
                val stat = CallbackStat(id, start, "exec", CallbackRuntime.isResumed(), async, blocked, previous)
                request?.let {
                    it.stats.add(stat)
                    it.pending.remove(id)
                }
                namedHandler?.execStats?.add(stat)
                CallbackRuntime.raiseSuppressed(id, previous, raise)
            }
        } else {
            val logger = CallbackRuntime.findLogger()
            // Formatting happens only when level 5 is loggable; an error while formatting yields
            // null, and then nothing is logged.
            if (logger != null && logger.isLoggable(5)) {
                val message = try {
                    val text = outcome.toString()
                    val caller = request?.id ?: text
                    logger.format(
                        IllegalStateException("!dispatch: $callbackName ~ $caller", null)
                            .attachContext(CallbackRuntime.context()),
                        "Cannot dispatch, disposed: %s ~ %s", callbackName, text
                    )
                } catch (e: Throwable) {
                    null
                }
                // A LogMessage result goes to logMessage, and any other non-null result goes to
                // logFormatted.
                if (message is LogMessage) logger.logMessage(logger.tag(), 5, message)
                else if (message != null) logger.logFormatted(logger.tag(), 5, message)
            }
        }
    }

    // Runs inline only for a NamedHandler with threadNaming off; any other handler schedules
    // delivery.
    if (namedHandler != null && !namedHandler.threadNaming) {
        deliver()
    } else {
        // For id 110 and request sequence 3 this gives "110-3". The name gains "!" when the
        // handler is not current, for example "acme-thread!".
        val scheduleId = if (request == null) id.toString() else "$id-${request.sequence}"
        val statsName = namedHandler?.name ?: "acme-thread"
        schedule(scheduleId, statsName + (if (current) "" else "!")) { deliver() }
    }
}

internal fun ClientOptions.statsLogLevel(): Int =
    statsOptions?.logLevel?.toInt()?.takeIf { it != Int.MIN_VALUE } ?: 5

internal inline fun <reified T : Any> safeOutcome(
    noinline unhandled: ((Throwable) -> ClientFailure?)? = null,
    h: () -> T?
): Outcome<T> = try {
    val result = h()
    ClientUtil.outcomeOf(T::class.java, result, null)
} catch (e: FailureException) {
    ClientUtil.outcomeOf(T::class.java, null, e.failure)
} catch (e: Throwable) {
    ClientUtil.outcomeOf(T::class.java, null, unhandled?.invoke(e) ?: ClientFailure.of(e))
}

internal fun newActionQueue(requests: ActionRegistry<Action<*>>): ActionQueue =
    ActionQueue(requests)

/**
 * A DiscoveryEnvironment reports its own description instead of a fixed name.
 */
internal val IntegratorEnvironment.type: String
    get() = when (this) {
        is IntegratorEnvironment.KotlinEnvironment -> "kotlin"
        is IntegratorEnvironment.JavaEnvironment -> "java"
        is IntegratorEnvironment.MauiEnvironment -> "maui"
        is IntegratorEnvironment.XamarinEnvironment -> "xamarin"
        is DiscoveryEnvironment -> description
        else -> "unknown"
    }

internal fun Boolean.runUnless(h: () -> Unit) {
    // Runs h only when the receiver is false.
    if (!this) h()
}

internal fun resolveIntegrator(integrator: Integrator, application: Application? = null): Integrator =
    integrator.withDeviceIds(application)

internal fun resolveEnvironment(environment: IntegratorEnvironment, application: Application? = null): IntegratorEnvironment =
    environment.withDeviceAppId(application)

/**
 * The secret array is copied so the new Integrator does not share it with the original.
 */
internal fun Integrator.withDeviceIds(application: Application?): Integrator = Integrator(
    id, merchant, secret.copyOf(), environment.withDeviceAppId(application), target, targetApps, label
)

internal fun IntegratorEnvironment.withDeviceAppId(application: Application?): IntegratorEnvironment {
    // "buildNumber" maps to Build.DISPLAY and "androidId" to the provider's value for the
    // application. Any other appId, or a null lookup, returns the receiver unchanged.
    val id = when (appId) {
        "buildNumber" -> Build.DISPLAY
        "androidId" -> AndroidIdProvider[application]
        else -> null
    } ?: return this

    // The four known subtypes are rebuilt as the same subtype; any other type becomes a
    // DiscoveryEnvironment with the same description.
    return when (this) {
        is IntegratorEnvironment.KotlinEnvironment -> IntegratorEnvironment.KotlinEnvironment(description, id)
        is IntegratorEnvironment.JavaEnvironment -> IntegratorEnvironment.JavaEnvironment(description, id)
        is IntegratorEnvironment.MauiEnvironment -> IntegratorEnvironment.MauiEnvironment(description, id)
        is IntegratorEnvironment.XamarinEnvironment -> IntegratorEnvironment.XamarinEnvironment(description, id)
        else -> DiscoveryEnvironment(description, id)
    }
}
