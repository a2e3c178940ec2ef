package io.renbeza.client.meta.callback

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import io.renbeza.client.meta.h.Logger2

/** A handler with a name; without [threadNaming] its callbacks run at once on the calling thread. */
class NamedHandler(looper: Looper, val name: String, val threadNaming: Boolean = true) : Handler(looper) {
    val execStats = StatList()
}

/** One execution of a callback. */
class CallbackStat(val id: Int, val start: Long, val name: String, val info: Any?, val async: Boolean, val blocked: Boolean, val error: Throwable?) {
    val duration = System.currentTimeMillis() - start
    override fun toString() = "$id:$name(${duration}ms${if (async) ",async" else ""}${if (blocked) ",blocked" else ""}${error?.let { ",$it" } ?: ""})"
}

object CallbackNames {
    private val names = mapOf(100 to "onResult", 110 to "onFailure", 200 to "onLoyaltyToken", 320 to "onAbort", 335 to "onProfile")
    fun nameOf(id: Int?, qualified: Boolean = false): String? = names[id]?.let { if (qualified) "$it#$id" else it }
    fun describe(id: Int?, qualified: Boolean = false): String = nameOf(id, qualified) ?: "callback#$id"
}

/** The callback being executed on the current thread, and errors its callbacks threw. */
object CallbackRuntime {
    private val callbackId = ThreadLocal<Int>()
    private val suppressed = ThreadLocal<Pair<Throwable?, Boolean>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun getCallbackId(): Int? = callbackId.get()
    fun storeCallbackKey(id: Int?, key: Any?): Int? = id
    /** Callbacks are delivered on the main thread. */
    fun getHandler(): Handler = mainHandler
    fun isCurrent(handler: Handler) = handler.looper == Looper.myLooper()
    fun isResumed() = true
    fun suppress(error: Pair<Throwable?, Boolean>) = suppressed.set(error)
    fun takeSuppressed(): Pair<Throwable?, Boolean> = (suppressed.get() ?: (null to false)).also { suppressed.remove() }
    /** Logs an error a callback threw; rethrows it when asked to. */
    fun raiseSuppressed(id: Int, error: Throwable?, raise: Boolean) {
        error ?: return
        findLogger()?.log(6, error, "Callback %s threw", CallbackNames.describe(id, true))
        if (raise) throw error
    }
    fun findLogger(): Logger2? = Contexts.current?.log
    fun context(): ClientContext? = Contexts.current
}

/** The same runtime, under the names the result delivery uses. */
object CallbackDispatcher {
    var captured: Pair<Throwable?, Boolean>
        get() = CallbackRuntime.takeSuppressed()
        set(value) = CallbackRuntime.suppress(value)
    val execInfo: Any? get() = CallbackRuntime.isResumed()
    fun getCallbackId() = CallbackRuntime.getCallbackId()
    fun resolveCallbackKey(id: Int?, key: Any?) = CallbackRuntime.storeCallbackKey(id, key)
    fun getHandler(): Handler = CallbackRuntime.getHandler()
    fun isOnHandlerThread(handler: Handler) = CallbackRuntime.isCurrent(handler)
    fun finishExec(id: Int, error: Throwable?, rethrow: Boolean) = CallbackRuntime.raiseSuppressed(id, error, rethrow)
    fun findLogger() = CallbackRuntime.findLogger()
    fun errorContext() = CallbackRuntime.context()
}

/** The most recently created client context. */
object Contexts {
    @Volatile var current: ClientContext? = null
    fun current(): ClientContext? = current
}

object ContextHolder { fun get(): ClientContext? = Contexts.current }

fun currentContext(): ClientContext? = Contexts.current

/** Adds the client context to [this] as a suppressed note. */
fun <T : Throwable> T.attachContext(context: ClientContext?): T = apply {
    if (context != null) addSuppressed(IllegalStateException("context: ${context.integrator}"))
}

fun Throwable.describe(): String = "${javaClass.simpleName}: $message"

object Errors {
    fun <T : Throwable> withContext(error: T, context: ClientContext?): T = error.attachContext(context)
}

object ErrorFactory {
    /** Transaction failure codes are reported as they are. */
    fun code(mapped: Int): Int = mapped
    fun attach(error: Throwable, context: ClientContext?): Throwable = error.attachContext(context)
    fun describe(error: Throwable): String = error.describe()
}

/** After an accepted abort: the action gets the abort failure. */
class AbortSuccessTask(private val quick: Boolean, private val request: CallbackRequest, private val manager: RequestManager<*>,
                       private val failure: ClientFailure) : () -> Unit {
    override fun invoke() = manager.aborted(request, failure)
}

/** After a rejected abort the request continues; only the log tells. */
class AbortFailureTask(private val manager: RequestManager<*>, private val request: CallbackRequest) : () -> Unit {
    override fun invoke() { manager.log?.log(4, "Request continues: %s", request) }
}

object AndroidIdProvider {
    operator fun get(application: Application?): String? =
            application?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }
}

/** A logger with its own tag and the level of the context's log. */
class TaggedLogger(context: Context, tag: String?) : Logger2(tag ?: "Renbeza", context.log()?.level ?: android.util.Log.INFO)

/**
 * runCatching for the task classes of this package: with Kotlin 2 the receiver form of the standard library,
 * picked for calls inside their members, would hide smart casts of their own properties in the block.
 */
internal inline fun <T : Function0<*>, R> T.runCatching(block: () -> R): Result<R> = kotlin.runCatching(block)
