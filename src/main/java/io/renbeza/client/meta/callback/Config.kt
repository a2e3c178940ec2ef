package io.renbeza.client.meta.callback

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.bundle.ProtocolVersions
import io.renbeza.client.meta.core.ClientDescriptor
import io.renbeza.client.meta.info.ClientVersion
import io.renbeza.client.meta.merchant.Merchant
import io.renbeza.client.meta.merge.StoreConfig
import io.renbeza.client.meta.merge.TransactionRecord
import io.renbeza.client.meta.protocol.MessageId
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.transaction.TippingVariant
import java.util.Currency
import java.util.Locale
import java.util.SortedSet

/** A lower bound: [accepts] is true when a value is given but [actual] is below [since]. */
class Bound<V : Comparable<V>>(val since: V) {
    fun accepts(value: Any?, actual: V?): Boolean = value != null && actual != null && actual < since
    override fun toString() = since.toString()
}

/** Maps the parsed result of a request to what the action receives: a value, or a [ClientFailure]. */
fun interface ResultMapper { fun map(manager: RequestManager<*>, request: CallbackRequest, result: Any?): Any? }

/** Reads the result section of a reply. */
fun interface ResponseMapper { fun read(data: android.os.PersistableBundle): Any? }

fun interface MessageIdResolver { fun resolve(invocation: Any, protocol: Protocol): MessageId? }

/** How an action type is sent to the Renbeza app: message id, privileges, parameters and timeouts. */
class ActionConfig<A : Action<*>>(
    val type: Class<out A>,
    val internal: Boolean,
    val messageId: MessageId?,
    /** Read-only actions (lookups) only read what the Renbeza app recorded. */
    val readOnly: Boolean,
    val privileges: PrivilegeSet = PrivilegeRules.none(),
    parameter1: ActionParameter? = null, parameter2: ActionParameter? = null, parameter3: ActionParameter? = null,
    parameter4: ActionParameter? = null, parameter5: ActionParameter? = null, parameter6: ActionParameter? = null,
    parameter7: ActionParameter? = null,
    val flags: Int = 0,
    val timeout: Long? = 30000L,
    val messageTimeout: Long? = null,
    messages: Array<Pair<MessageId, Any>> = emptyArray(),
    val resultMapper: ResultMapper? = null,
    val responseMapper: ResponseMapper? = null
) {
    val parameters: List<ActionParameter> = listOfNotNull(parameter1, parameter2, parameter3, parameter4, parameter5, parameter6, parameter7)
    val arity = parameters.size
    /** Messages the Renbeza app is expected to send before the result. */
    val constraints: Map<MessageId, Any> = messages.toMap()
    val deprecations: Map<Int, Boolean?> = emptyMap()
    val privilegeSource: Class<*> = type
    val privilegeOverride: ((Any, PrivilegeSet) -> PrivilegeSet?)? = null
    val messageIdResolver: MessageIdResolver? = null
    val optional: Boolean get() = readOnly

    fun actionType(): Class<out A> = type
    fun messageId(): MessageId? = messageId

    class ActionParameter(
        val ordinal: Int, val optional: Boolean, val kind: Int = 0, val maxLength: Int? = null, since: ClientVersion? = null,
        feature: Int? = null, privilege: Privilege? = null, val allowsRequestId: Boolean = false, val deprecated: Boolean = false
    ) {
        val index = ordinal + 1
        val privileges: PrivilegeSet? = privilege?.let { PrivilegeRules.of(it) }
        val versionBound: Bound<ClientVersion>? = since?.let { Bound(it) }
        val protocolBound: Bound<Protocol>? = feature?.let { Bound(ProtocolVersions.extendedFeatures()) }
        override fun toString() = "#$index"

        companion object {
            private fun at(ordinal: Int, optional: Boolean, kind: Int, maxLength: Int?, since: ClientVersion?, feature: Int?, privilege: Privilege?) =
                    ActionParameter(ordinal, optional, kind, maxLength, since, feature, privilege)
            fun first(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(0, optional, kind, maxLength, since, feature, privilege)
            fun second(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(1, optional, kind, maxLength, since, feature, privilege)
            fun third(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(2, optional, kind, maxLength, since, feature, privilege)
            fun fourth(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(3, optional, kind, maxLength, since, feature, privilege)
            fun fifth(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(4, optional, kind, maxLength, since, feature, privilege)
            fun sixth(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(5, optional, kind, maxLength, since, feature, privilege)
            fun seventh(optional: Boolean, kind: Int = 0, maxLength: Int? = null, since: ClientVersion? = null, feature: Int? = null, privilege: Privilege? = null) = at(6, optional, kind, maxLength, since, feature, privilege)
            /** A value the action supplies in answer to a message of the Renbeza app. */
            fun message() = ActionParameter(7, true)
        }
    }

    object ActionFlags {
        /** Bit 1: results may come from the local record store; bit 2: results are lists. */
        fun of(local: Boolean, list: Boolean = false) = (if (local) 1 else 0) or (if (list) 2 else 0)
    }
}

/** Privileges an action needs: all of them, or any one of them. */
class PrivilegeSet(private val all: Boolean, private val privileges: Set<Privilege>, private val nested: List<PrivilegeSet> = emptyList()) {
    fun of(): Set<Privilege> = privileges + nested.flatMap { it.of() }
    val size get() = of().size
    fun allowed(granted: Set<Privilege>): Boolean {
        val results = privileges.map { it in granted } + nested.map { it.allowed(granted) }
        return if (all) results.all { it } else results.isEmpty() || results.any { it }
    }
    override fun toString() = of().joinToString(if (all) "&" else "|")
}

object PrivilegeRules {
    fun none() = PrivilegeSet(true, emptySet())
    fun of(privilege: Privilege) = PrivilegeSet(true, setOf(privilege))
    fun allOf(vararg privileges: Privilege) = PrivilegeSet(true, privileges.toSet())
    fun anyOf(vararg privileges: Privilege) = PrivilegeSet(false, privileges.toSet())
    fun both(privilege: Privilege, other: PrivilegeSet) = PrivilegeSet(true, setOf(privilege), listOf(other))
    /** A request needs the Renbeza app's login when it changes anything and login is a privilege. */
    fun isLocked(privileges: Set<Privilege>?, request: CallbackRequest?) =
            request != null && !request.readOnly && privileges?.contains(Privileges.LOGIN) == true
    /** The merchant's locale when it is not among [locales]. */
    fun preferredLocale(merchant: Merchant?, locales: List<Locale>): Locale? = merchant?.country?.locale()?.takeIf { it !in locales }
}

/** Privileges of an action type, from its @Require annotation. */
fun privilegesOf(action: Action<*>, source: Class<*>?): Set<Privilege> =
        ((source ?: action.javaClass).getAnnotation(Require::class.java)?.value?.toSet() ?: emptySet())

enum class Readiness { READY, FALLBACK; fun label() = name.lowercase(Locale.ROOT) }

/** What the connected Renbeza app offers; [flags] marks the values that are fallbacks. */
class Capabilities(
    val client: ClientContext, val id: String?, val name: String?, val protocol: Protocol, val descriptor: ClientDescriptor?,
    val restricted: Boolean?, val secure: Boolean?, val config: StoreConfig?, val acquirer: Any?, val flags: Int,
    val privileges: SortedSet<Privilege>, val defaultScheme: Scheme?, val schemes: List<Scheme>, val locales: List<Locale>,
    val tippingVariants: List<TippingVariant>, val features: Set<Int>, val compatibilities: Map<Class<*>, ClientCompatibility>
) {
    val info: ClientDescriptor get() = descriptor ?: ClientDescriptor.UNKNOWN
    val supportedCurrencies: Collection<Currency> get() = config?.supportedCurrencies ?: emptyList()
    val supportedSchemes: List<Scheme> get() = schemes
    val supportedTippingVariants: List<TippingVariant> get() = tippingVariants
    val readiness: Readiness? get() = if (flags == 0) Readiness.READY else Readiness.FALLBACK

    /** Whether all [flag] bits are set. */
    fun supports(flag: Int) = flags and flag == flag
    fun allowed(privileges: PrivilegeSet) = privileges.allowed(this.privileges)
    fun service(): ClientDescriptor = info
    fun configuration(): StoreConfig? = config
    fun get(aid: String): Any? = config?.getSupportedApplicationIds()?.get(aid)
    fun getSupportedLocales(): Set<Locale> = locales.toSet()
    fun getSupportedLocalisedTextIds(): Collection<Int> = if (protocol >= ProtocolVersions.capabilities()) listOf(100, 110, 120, 200) else listOf(100)
    override fun toString() = "Capabilities($name, $protocol, ${info.version}, $privileges, flags=$flags)"
}

/** A condition on capabilities. */
interface CapabilityExpression {
    val size: Int
    fun matches(capabilities: Capabilities): Boolean
    fun operand(leftSide: Boolean, recursive: Boolean): CapabilityExpression
}

/** Code and tier of an error. */
class ErrorInfo(val code: Int, val tier: Tier) {
    fun code() = code
    fun snapshot() = ErrorInfo(code, tier)
    override fun toString() = "$code@$tier"
}

fun errorInfoOf(code: Int, tier: Tier) = ErrorInfo(code, tier)

/**
 * A failure of a request. [code] is the given code, else the error or failure code; [value] is what the
 * request still produced, e.g. the transaction record of a declined payment.
 */
class ClientFailure(
    code: Int? = null, detailedCode: Int? = null, val sourceCode: Int? = null, override val message: String? = null,
    val reason: Any? = null, errorCode: Int? = null, val validationCode: Int? = null, val details: Any? = null,
    override val requestId: String? = null, val callbackId: Int? = null, val failureCode: Int? = null,
    val originalCode: Int? = null, tier: Tier = Tier.LOCAL, override val error: Throwable? = null
) : Failure {
    override val code: Int = code ?: errorCode ?: failureCode ?: 0
    override val detailedCode: Int? = detailedCode ?: reason as? Int
    override val origin: Tier = tier
    var value: Any? = null
        private set
    val response = Response(ErrorInfo(this.code, tier), this.detailedCode?.let { ErrorInfo(it, tier) })

    class Response(val error: ErrorInfo, var detail: ErrorInfo?)

    fun responseInfo(detailed: Boolean): ErrorInfo? = if (detailed) response.detail else response.detail ?: response.error.takeIf { origin == Tier.REMOTE }
    fun attachRecord(record: TransactionRecord?) { value = record }
    fun attachResponse(info: ErrorInfo?) { if (info != null) response.detail = info }
    fun raiseFailureException(): Nothing = throw FailureException(this)

    override fun toString() = "ClientFailure($code, $detailedCode, $message${details?.let { ", $it" } ?: ""})"

    companion object {
        fun of(t: Throwable): ClientFailure = ((t as? FailureException)?.failure as? ClientFailure)
                ?: (t as? FailureError)?.failure as? ClientFailure ?: ClientFailure(code = 950, message = t.toString(), error = t)

        /** The failure for [reason]: a failure itself, a throwable, or anything described by its text. */
        operator fun get(reason: Any, request: Request?): ClientFailure = when (reason) {
            is ClientFailure -> reason
            is Failure -> ClientFailure(reason.code, reason.detailedCode, message = reason.message, requestId = reason.requestId, tier = reason.origin, error = reason.error)
            is Throwable -> of(reason)
            else -> ClientFailure(code = 900, message = reason.toString(), requestId = request?.id)
        }
    }
}

@Suppress("FunctionName")
fun RequestFailure(code: Int, subCode: Int, message: String) = ClientFailure(code = code, detailedCode = subCode, message = message)

/** A failure handed over where an Error is expected. */
class FailureError(val failure: Failure) : Error(failure.toString())

object Failures {
    fun toException(failure: ClientFailure): Throwable = FailureException(failure)
}

interface DetailedError { val code: Int }

/** An error that happened before the current invocation, kept until it is taken. */
object ErrorState {
    private val pending = ThreadLocal<Throwable>()
    fun pending(): Pair<Throwable?, Any?> = (pending.get() to null).also { pending.remove() }
}

/** Parameters of an action: a value either from the action's parameters object or from the action itself. */
class CompatibilityWrapper(val value: Any?, val descriptor: Action.Parameter<*>) {
    /** An option such as DCC is requested when its value is true. */
    fun requested() = value == true
    override fun toString() = descriptor.toString().takeIf { descriptor.value != null } ?: value.toString()
}

object ParameterFactory {
    fun of(parameters: Any?, fromParameters: Any?, fromAction: Any?): CompatibilityWrapper? {
        val descriptor = fromParameters as? Action.Parameter<*>
        val value = (if (descriptor != null) descriptor.value else fromParameters) ?: fromAction
        if (value == null && (descriptor == null || descriptor == Action.Parameter.nullParameter<Any?>())) return null
        return CompatibilityWrapper(value, descriptor ?: Action.Parameter.of(value))
    }
}

/** An action that stands in for another one. */
interface DelegatingAction {
    fun delegate(): Action<*>
    /** Bit mask of invalid arguments (bit 0: broken invariant) and a description of the invariant. */
    fun validity(): Pair<Int, Any?>
}

internal fun checkResponseData(value: Any, data: Any?): Boolean? = if (data == null) null else true
internal fun empty(): Pair<Int?, Any?> = Pair(null, null)
private val KEY = Regex("[^A-Za-z0-9_.\\-]")
private val VALUE = Regex("[\\u0000-\\u001f]")
internal fun keyPattern() = KEY
internal fun valuePattern() = VALUE

/** Client versions of the Renbeza app that brought each feature. */
object ClientVersions {
    fun storeCard() = ClientVersion(1, 1, null, 0)
    fun surcharge() = ClientVersion(1, 2, null, 0)
    fun dcc() = ClientVersion(1, 2, null, 0)
    fun tipping() = ClientVersion(1, 3, null, 0)
    fun language() = ClientVersion(1, 4, null, 0)
    fun applicationIds() = ClientVersion(1, 5, null, 0)
}

object RequestPolicy {
    fun supports(request: CallbackRequest, feature: Int) = feature in request.getCapabilities().features
}

/** Operations of a request: the kinds an invocation is created for. */
object OperationKind {
    const val REQUEST = 1
    const val VALIDATE = 2
    fun isValid(operation: Int) = operation == REQUEST
    @Suppress("UNCHECKED_CAST")
    fun of(manager: Any): RequestManager<io.renbeza.client.transaction.TransactionAction<*>> =
            manager as RequestManager<io.renbeza.client.transaction.TransactionAction<*>>
}

object Operations {
    val names = Names(mapOf(OperationKind.REQUEST to "request", OperationKind.VALIDATE to "validate"))
    class Names(private val names: Map<Int, String>) {
        fun nameOf(value: Int?, strict: Boolean): String? = names[value] ?: if (strict) null else value?.toString()
    }
}
