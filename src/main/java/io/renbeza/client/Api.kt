package io.renbeza.client

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.meta.callback.Capabilities
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.FieldBuilder
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.callback.FailureError
import java.util.Locale

/** Manager of requests for actions of type [A]. */
interface Manager<A>

/** Handles failures of an action's request; [request] is null when no request could be created. */
interface FailureHandler {
    fun onFailure(manager: Manager<*>, request: Request?, failure: Failure)
}

/** A request for an action; nothing is sent until [process] is called. */
interface Request {
    val id: String
    fun process()
    fun options(): RequestOptions?
}

/** The tier where a failure or result originates. */
enum class Tier(val local: Boolean) { LOCAL(true), REMOTE(false) }

enum class Entity { POS, CLIENT, HOST }

/** Request states; the last three are terminal. */
enum class RequestState { CREATED, SUBMITTED, PROCESSING, COMPLETED, FAILED, ABORTED }

/** How far a feature is supported; ordered NONE < PARTIAL < FULL. */
enum class ClientCompatibility { NONE, PARTIAL, FULL }

enum class Privileges {
    PURCHASE, PURCHASE_LATE_AMOUNT, STORE_CARD, REFUND, REFUND_LATE_AMOUNT, GET_TRANSACTIONS,
    GET_TRANSACTIONS_REMOTE, CANCELLATION, CONFIG, LOGIN, UNKNOWN;

    val unknown: Boolean get() = this == UNKNOWN
}

typealias Privilege = Privileges

interface Failure {
    val code: Int
    val detailedCode: Int?
    val origin: Tier
    val requestId: String?
    val error: Throwable?
    val message: String?
}

class FailureException(val failure: Failure) : RuntimeException("${failure.code}: ${failure.message}", failure.error)

/** Outcome of a call: a result or a failure. */
interface Outcome<T> {
    val result: T?
    val failure: Failure?
}

/** Callback of a caller: [invoke] receives the result, or null and the failure. */
fun interface CallerCallback<T> {
    operator fun invoke(result: T?, failure: Failure?)
    fun onResult(result: T) = invoke(result, null)
    fun onError(requestCode: Long, error: Error) =
            invoke(null, (error as? FailureError)?.failure ?: ClientFailure.of(error))
}

interface CallbackMethod
interface Chunkable { fun processChunk(current: ChunkedList.Chunk): Boolean }
object ChunkedList { class Chunk(val chunk: Int, val start: Int, val end: Int, val last: Boolean, val capped: Boolean) }

/** An action that must run its result callback in the background, optionally before the request ends. */
interface MustRemainInBackground<T> {
    val earlyResult: Boolean
    fun onResult(request: CallbackRequest?, result: Any?, failure: ClientFailure?)
}

interface ProcessingAction<T> { val processingUpdates: Boolean }

interface RequestHandler
fun interface RequestHandlerOnRequest : RequestHandler { fun onRequest(request: Request) }
interface RequestHandlerOnRequestOptions : RequestHandler { fun onRequestOptions(request: Request, options: RequestOptions) }
interface RequestHandlerOnFinal : RequestHandler { fun onFinal(request: Request) }
interface RequestHandlerOnAbort : RequestHandler {
    fun onAbort(request: Request, aborted: Aborted)
    enum class Aborted { GRANTED_QUICK, GRANTED, DENIED }
}

/** Something that renders itself as one of the [OutputTypes]. */
interface Output {
    fun <T> toOutput(type: OutputType<T>, alternate: Boolean = false, index: Int? = null, logLevel: Int? = null, tag: String? = null): T
}

class OutputType<T>(val name: String, val delegate: OutputType<*>? = null) {
    @Suppress("UNCHECKED_CAST")
    fun defaultOutput(value: Any?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T =
            (if (OutputUtil.delegate(this) == OutputTypes.BUNDLE) PersistableBundle() else value.toString()) as T
    override fun toString() = name
}

object OutputTypes {
    @JvmField val STRING = OutputType<String>("string")
    @JvmField val SHORT_STRING = OutputType<String>("shortString")
    @JvmField val JSON = OutputType<String>("json")
    @JvmField val JSON_OBJECT = OutputType<Any>("jsonObject")
    @JvmField val CSV = OutputType<String>("csv")
    @JvmField val BUNDLE = OutputType<PersistableBundle>("bundle")
}

object OutputUtil {
    /** The standard type a derived type stands for. */
    fun delegate(type: OutputType<*>): OutputType<*> = type.delegate?.let { delegate(it) } ?: type
}

interface RequestOptions : Output {
    val requestId: String
    var processingUpdates: Boolean?
    var activityToResume: ComponentName?
    var compatibility: ClientCompatibility?
    var supportability: ClientCompatibility?
    var switchBackTimeout: Long?
    var token: String?
    var appData: PersistableBundle?
    var posData: PersistableBundle?
    fun posData(key: String, value: Any?): RequestOptions
    var posLocale: Locale?
    var resumedDeadline: Long?
    var appLocale: Locale?
    fun immutable(): Boolean
    val disposed: Boolean
    fun <T> appendTo(builder: FieldBuilder<T>, alternate: Boolean, index: Int?): FieldBuilder<T>
}

object CapabilitiesUtil {
    fun supportedAction(capabilities: Capabilities, action: Any?): ClientCompatibility? =
            action?.let { a -> capabilities.compatibilities.entries.firstOrNull { it.key.isInstance(a) }?.value }

    fun languageOrNull(locale: Locale?): String? = locale?.language?.takeIf { it.isNotEmpty() }

    fun supportedLanguages(capabilities: Capabilities): Set<String> = capabilities.locales.map { it.language }.toSet()

    /** Without capabilities nothing is known to be missing. */
    fun contains(client: ClientContext, privilege: Privilege): Boolean =
            client.clientManager.capabilities()?.privileges?.contains(privilege) ?: true
}

object ClientUtil {
    const val NOT_AVAILABLE = "N/A"
    fun notAvailable(value: String?) = value == null || value == NOT_AVAILABLE
    fun available(value: String?) = !notAvailable(value)
    fun nullIfNotAvailable(value: String?) = if (notAvailable(value)) null else value
    inline fun <R> ifAvailable(value: String?, h: (String) -> R): R? = if (value != null && available(value)) h(value) else null
    fun <T> outcomeOf(type: Class<T>, result: T?, failure: Failure?): Outcome<T> = object : Outcome<T> {
        override val result = result
        override val failure = failure
        override fun toString() = "Outcome(${type.simpleName}: $result, $failure)"
    }
}

object FailureUtil {
    /** The innermost failure carried as a cause. */
    fun rootCause(failure: Failure): Failure =
            ((failure.error as? FailureException)?.failure)?.let { rootCause(it) } ?: failure
    fun hasFailureCode(failure: Failure, code: Int): Boolean =
            failure.code == code || (failure as? ClientFailure)?.failureCode == code
}
