/*
 * Wraps one action call with up to eight positional arguments and checks them against its
 * ActionConfig descriptor before the call goes out. Arguments are checked for count at
 * construction. They are then run through validateArguments and validateArgument, which return
 * (code, detail) pairs instead of throwing, and through checkPrivileges against the peer's
 * Capabilities. resolveMessageId binds the protocol and caches a message id, and handleResponse
 * ticks off the descriptor's required messages as responses arrive. Values derived from the
 * descriptor are lazy and computed once, and messageStore holds per-call values between storeValue
 * and fetchValue.
 */
package io.renbeza.client.meta.callback

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.ProcessingAction
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.protocol.MessageId
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.bundle.TypeResolver
import io.renbeza.client.meta.bundle.UnknownType
import io.renbeza.client.meta.util.BitMask
import io.renbeza.client.meta.util.BoundFormatter
import io.renbeza.client.transaction.TippingLocalOptions
import java.util.UUID

internal class ActionInvocation<A : Action<*>>(
    val action: A,
    val descriptor: ActionConfig<A>,
    val operation: Int,
    arg1: Any? = null,
    arg2: Any? = null,
    arg3: Any? = null,
    arg4: Any? = null,
    arg5: Any? = null,
    arg6: Any? = null,
    arg7: Any? = null,
    arg8: Any? = null
) {
    /**
     * Copy of the descriptor's constraints, keyed by message id. Entries leave the map once
     * handleResponse accepts their data or removeMessageValue drops them, so the shared descriptor
     * map is never changed.
     */
    private val requiredMessages: MutableMap<MessageId, Any> = LinkedHashMap<MessageId, Any>(descriptor.constraints)

    /**
     * Starts as the descriptor's id and may be null until resolveMessageId supplies one.
     */
    var messageId: MessageId? = descriptor.messageId
        private set

    val arguments: Array<Any?> = arrayOf(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8)

    init {
        // Number of leading argument slots in use, up to the last non-null argument.
        val count = arguments.indexOfLast { it != null } + 1
        val arity = descriptor.arity
        if (count > arity) {
            throw Errors.withContext(IllegalArgumentException("arity and ordinal mismatch: $count > $arity"), Contexts.current())
        }
    }

    /**
     * One digit per declared parameter, set for a non-null argument and left-padded with zeros to
     * arity, so binary "101" with arity 4 becomes "0101". It is computed once and unsynchronized,
     * so later argument changes are not reflected.
     */
    val presenceMask: String by lazy(LazyThreadSafetyMode.NONE) {
        val arity = descriptor.arity
        val bits = BitMask.of(*BooleanArray(arity) { arguments[it] != null })
        Integer.toBinaryString(bits).padStart(arity, '0')
    }

    /**
     * Per-invocation copy of the descriptor's deprecation flags keyed by parameter ordinal. Writes
     * go through setDeprecationOverride and never reach the descriptor.
     */
    val deprecationOverrides: MutableMap<Int, Boolean?> by lazy {
        HashMap<Int, Boolean?>(descriptor.deprecations)
    }

    /**
     * Same layout as presenceMask, but a digit is set only where acceptsArgument holds for that
     * parameter and argument.
     */
    val validityMask: String by lazy(LazyThreadSafetyMode.NONE) {
        val arity = descriptor.arity
        val bits = BitMask.of(*BooleanArray(arity) { acceptsArgument(descriptor.parameters[it], arguments[it]) })
        Integer.toBinaryString(bits).padStart(arity, '0')
    }

    /**
     * Compares the descriptor's declared privileges with those read from the action. A non-empty
     * mismatch throws. An empty set read from the action only logs at level 4, and the declared
     * set is still returned.
     */
    val requiredPrivileges: PrivilegeSet by lazy(LazyThreadSafetyMode.NONE) {
        val expected = descriptor.privileges
        val actual = privilegesOf(action, descriptor.privilegeSource)
        if (expected.of() != actual) {
            val messageId = descriptor.messageId
            if (actual.isNotEmpty()) {
                throw Errors.withContext(
                    IllegalStateException("privileges mismatch: $messageId - $actual != $expected"),
                    Contexts.current()
                )
            }
            val error = Errors.withContext(
                IllegalStateException("privileges empty: $messageId - $actual != $expected"),
                Contexts.current()
            )
            val log = Contexts.current()?.log
            if (log != null && log.isEnabled(4)) {
                var message: LogMessage? = null
                // Failures while composing the log text are swallowed so that logging can never
                // stop the privileges from being returned.
                try {
                    message = log.composeFailure(error, "Missing required privileges: %s -> %s", messageId, expected)
                } catch (e: Throwable) {
                }
                if (message is LogMessage) {
                    log.emitFailure(log.tag(), 4, message)
                } else if (message != null) {
                    log.emitFailureFormatted(log.tag(), 4, message)
                }
            }
        }
        expected
    }

    /**
     * A descriptor hook may replace the required set. If the hook is absent or returns null,
     * requiredPrivileges is used.
     */
    val effectivePrivileges: PrivilegeSet by lazy(LazyThreadSafetyMode.NONE) {
        val default = requiredPrivileges
        descriptor.privilegeOverride?.invoke(this, default) ?: default
    }

    /**
     * Scratch values for this invocation keyed by message id, filled by storeValue and read by
     * fetchValue.
     */
    val messageStore: MutableMap<MessageId, Any?> by lazy(LazyThreadSafetyMode.NONE) {
        mutableMapOf<MessageId, Any?>()
    }

    var protocol: Protocol? = null
        private set

    @Suppress("UNCHECKED_CAST")
    val processingAction: ProcessingAction<Any>?
        get() = (action as? ProcessingAction<Any>)?.takeIf { OperationKind.isValid(operation) && it.processingUpdates }

    @Suppress("UNCHECKED_CAST")
    val earlyResultAction: MustRemainInBackground<Any>?
        get() = (action as? MustRemainInBackground<Any>)?.takeIf { OperationKind.isValid(operation) && it.earlyResult }

    val optional: Boolean
        get() = descriptor.optional

    override fun toString(): String {
        val messageId = messageId
        // The @messageId suffix is added only for a valid operation on a non-delegating action
        // whose id is already known.
        val name = if (OperationKind.isValid(operation) && action !is DelegatingAction && messageId != null) "$action@$messageId" else "$action"
        // Angle brackets mark a non-optional action with no required privileges. Reading
        // requiredPrivileges here can throw a privileges-mismatch error from toString.
        return if (!descriptor.optional && requiredPrivileges.size <= 0) "<$name>" else name
    }

    fun acceptsArgument(param: ActionConfig.ActionParameter?, arg: Any?): Boolean {
        // A stored override wins, but a null override falls back to the parameter's own deprecated
        // flag through the elvis operator. A missing parameter or null argument always yields
        // false.
        return param != null && arg != null && (deprecationOverrides[param.ordinal] ?: param.deprecated)
    }

    fun resolveMessageId(protocol: Protocol): MessageId {
        // The protocol is stored before resolution so the resolver and later checks can read it.
        this.protocol = protocol
        val supplied = messageId
            ?: descriptor.messageIdResolver?.resolve(this, protocol)
            ?: throw Errors.withContext(IllegalStateException("!message id"), Contexts.current())
        val current = messageId
        if (current == null) {
            // The first successful resolution caches the id, so later calls return it without
            // asking the resolver again.
            messageId = supplied
            return supplied
        }
        if (current != supplied) {
            throw Failures.toException(
                ClientFailure(
                    errorCode = 310,
                    detailedCode = 127,
                    details = "$supplied != $current: $protocol - $this"
                )
            )
        }
        return supplied
    }

    fun handleResponse(request: CallbackRequest?, messageId: MessageId, data: Any?): Any {
        // Returns false when the message id is not, or is no longer, required.
        val value = requiredMessages[messageId] ?: return false
        // The entry is consumed only when its response data checks out, so a failed check leaves
        // it pending for another response.
        if (checkResponseData(value, data) == true) requiredMessages.remove(messageId)
        // Callers get the matched ActionParameter when the constraint is one, otherwise true.
        return value as? ActionConfig.ActionParameter ?: true
    }

    fun checkPrivileges(
        log: Logger2?,
        capabilities: Capabilities?,
        privileges: PrivilegeSet?,
        validation: Int,
        arg: Any?
    ): ClientFailure? {
        val argument = if (arg == null) "" else " argument "
        // Privileges are only enforced when capabilities are known and do not support feature 1.
        // Otherwise no failure is reported.
        val errorCode = if (capabilities != null && !capabilities.supports(1)) {
            if (privileges == null) {
                // A null privilege set fails with 300 unless the action is optional. Unknown
                // privileges fail with 310, and a set the capabilities do not allow fails with
                // 300.
                if (descriptor.optional) null else 300
            } else if (privileges.of().any { it.unknown }) {
                310
            } else if (capabilities.allowed(privileges)) {
                null
            } else {
                300
            }
        } else {
            null
        }
        if (errorCode != null) {
            val required: Any = privileges ?: "privilege"
            val suffix = if (arg == null) {
                descriptor.privileges
                ""
            } else {
                ": $arg"
            }
            val detail = "!$required$suffix != ${capabilities?.privileges}"
            log?.log(6, "Insufficient %sprivileges for %s: %s", argument, this, detail)
            // The detailed code tells the cases apart: 110 for no privilege set, 111 for
            // action-level and 112 for argument-level checks. The validation code is offset by 70,
            // so validation 2 gives 72.
            return ClientFailure(
                errorCode = errorCode,
                detailedCode = if (privileges == null) 110 else if (arg == null) 111 else 112,
                validationCode = validation + 70,
                details = detail
            )
        }
        return null
    }

    fun checkCapabilities(log: Logger2?, capabilities: Capabilities?, validation: Int): ClientFailure? {
        // Action-level check with no argument, so any failure carries detailed code 111, or 110
        // when the set is null.
        return checkPrivileges(log, capabilities, effectivePrivileges, validation, null)
    }

    inline fun <reified T> getArgument(index: Int): T {
        // Indices are 1-based: index 1 reads arguments[0]. A ClientFailure stored as an argument
        // is raised instead of being returned.
        val value = arguments[index - 1]
        if (value is ClientFailure) value.raiseFailureException()
        return value as T
    }

    inline fun <reified T> getArgument(param: ActionConfig.ActionParameter): T? {
        val value = arguments[param.index - 1]
        if (value is ClientFailure) value.raiseFailureException()
        return value as T?
    }

    fun <T> storeValue(messageId: MessageId, value: T): T {
        messageStore[messageId] = value
        return value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fetchValue(messageId: MessageId, remove: Boolean = true): T? {
        // By default the value is taken out, so a second fetch of the same id returns null unless
        // remove is false.
        val value = if (remove) messageStore.remove(messageId) else messageStore[messageId]
        return value as T?
    }

    fun validateArguments(
        log: Logger2?,
        validation: Int,
        callbackArg: Any? = null,
        callbackParam: ActionConfig.ActionParameter? = null,
        capabilities: Capabilities?,
        compatibility: ClientCompatibility = ClientCompatibility.NONE
    ): Pair<Int?, Any?> {
        if (action is DelegatingAction) {
            // A pending error takes priority over argument checks and maps to its own code, or to
            // 1003 when it is not a DetailedError.
            val pending = ErrorState.pending().first
            if (pending != null) {
                return Pair((pending as? DetailedError)?.code ?: 1003, pending)
            }
            val (mask, invariant) = action.validity()
            // Lowest set bit marks the first invalid argument; bit 0 marks a broken constructor invariant.
            val lowest = Integer.lowestOneBit(mask)
            // For example, mask 0b0110 gives lowest 2 and missing 1, reported as 1002 for
            // arguments[0]. Mask 0b0001 gives missing 0, reported as 1005. Mask 0 gives missing
            // -1, and checking continues.
            val missing = if (lowest <= 0) -1 else Integer.numberOfTrailingZeros(lowest)
            if (missing >= 0) {
                return if (missing > 0) {
                    Pair(1002, Pair("missing or invalid #$missing: ${arguments[missing - 1]}", missing))
                } else {
                    Pair(1005, Pair("ctor invariant broken ($invariant)", null))
                }
            }
        }

        // Parameters are checked in declaration order, and only the first failure is returned,
        // paired with its detail (or the raw argument) and the parameter index.
        descriptor.parameters.forEachIndexed { index, param ->
            val argument = arguments[index]
            val (code, detail) = validateArgument(log, argument, param, validation, compatibility, capabilities)
            if (code != null) return Pair(code, Pair(detail ?: argument, param.index))
        }

        if (callbackParam != null) {
            // The callback argument is checked last, after all positional ones pass.
            val (code, detail) = validateArgument(log, callbackArg, callbackParam, validation, compatibility, capabilities)
            if (code != null) return Pair(code, Pair(detail ?: callbackArg, callbackParam.index))
        }

        return empty()
    }

    fun validateArgument(
        log: Logger2?,
        argument: Any?,
        param: ActionConfig.ActionParameter?,
        validation: Int,
        compatibility: ClientCompatibility,
        capabilities: Capabilities?
    ): Pair<Int?, Any?> {
        val (value, effective) = if (argument is CompatibilityWrapper) {
            // A wrapped value is unwrapped. Its own compatibility is raised to at least PARTIAL,
            // and when it has none the caller's level is used.
            argument.value to (argument.descriptor.compatibility?.coerceAtLeast(ClientCompatibility.PARTIAL) ?: compatibility)
        } else {
            argument to compatibility
        }

        if (param != null) {
            val required = param.privileges
            if (required != null && value != null) {
                val failure = checkPrivileges(log, capabilities, required, validation, value)
                // Argument-level privileges are checked before any value check, so a privilege
                // failure hides value errors.
                if (failure != null) return Pair(failure.detailedCode, failure)
            }
        }

        // Branches are tried in order and the first match decides. Null, failure and throwable
        // values are settled before the version and type checks run.
        val result: Pair<Int?, Any?> = when {
            // No parameter is declared for this slot, so any non-null value is an extra argument.
            param == null -> if (value == null) empty() else Pair(1001, "!$value")
            value == null -> if (param.optional) empty() else Pair(1000, "!null")
            value is ClientFailure -> Pair(value.detailedCode, value)
            value is Throwable -> Pair(950, value)
            // An argument is rejected with 152 when its version bound accepts it for the client
            // version. This happens only outside validation mode 1, with known capabilities and
            // FULL compatibility.
            validation != 1 && capabilities != null && effective == ClientCompatibility.FULL &&
                param.versionBound?.accepts(value, capabilities.info.version) == true -> {
                Pair(152, "!version: ${capabilities.info.version}${BoundFormatter.format(param.versionBound) { " < %s" }}: $value")
            }
            validation != 1 && capabilities != null && effective == ClientCompatibility.FULL &&
                param.protocolBound?.accepts(value, capabilities.protocol) == true -> {
                Pair(152, "!protocol: ${capabilities.protocol} (${capabilities.info.version})${BoundFormatter.format(param.protocolBound) { " < %s" }}: $value")
            }
            // A RequestId is refused unless the parameter explicitly allows one.
            value is RequestId && !param.allowsRequestId -> Pair(1010, "!chunkable: $value")
            param.kind == 2 -> when {
                value !is String -> Pair(1040, "!${value.javaClass.simpleName}")
                value.isBlank() -> Pair(1000, "!empty")
                // A pattern match anywhere in the string rejects it. Blank strings are caught
                // first with 1000.
                keyPattern().containsMatchIn(value) -> Pair(1041, "!$value: ${keyPattern().pattern}")
                param.maxLength.let { it != null && value.length > it } -> Pair(1042, "!$value: ${value.length} > ${param.maxLength}")
                else -> empty()
            }
            param.kind == 3 -> when {
                value !is String -> Pair(1043, "!${value.javaClass.simpleName}")
                value.isBlank() -> Pair(1000, "!empty")
                valuePattern().containsMatchIn(value) -> Pair(1044, "!$value: ${valuePattern().pattern}")
                param.maxLength.let { it != null && value.length > it } -> Pair(1045, "!$value: ${value.length} > ${param.maxLength}")
                else -> empty()
            }
            param.kind == 1 -> when {
                value !is CharSequence -> Pair(1046, "!${value.javaClass.simpleName}")
                value.isBlank() -> Pair(1000, "!empty")
                param.maxLength.let { it != null && value.length > it } -> Pair(1047, "!$value: ${value.length} > ${param.maxLength}")
                else -> empty()
            }
            // Accepts a UUID instance or any value whose string form parses as one.
            param.kind == 5 -> if (value is UUID) {
                empty()
            } else {
                try {
                    UUID.fromString(value.toString())
                    empty()
                } catch (e: Throwable) {
                    Pair(1050, "!UUID: $value")
                }
            }
            param.kind == 4 -> {
                val type = TypeResolver.resolve(value)
                when {
                    type == null -> Pair(1009, "!type: $value")
                    type is UnknownType -> Pair(1008, "!unknown: $value")
                    else -> empty()
                }
            }
            value is Amount -> when {
                value.minor < 0L -> Pair(1013, "$value < 0 ${value.currency}")
                // Without capabilities, any non-negative amount passes. With them, the currency
                // must be in the supported list.
                capabilities == null || value.currency in capabilities.supportedCurrencies -> empty()
                else -> Pair(1020, "$value !in ${capabilities.supportedCurrencies}")
            }
            value is Scheme -> when {
                // Without capabilities, only the id sign is checked. NO_SCHEME is always accepted
                // when capabilities are present. Otherwise schemes match by id, not by equality.
                capabilities == null -> if (value.id >= 0) empty() else Pair(1030, null)
                value == Scheme.NO_SCHEME -> empty()
                capabilities.supportedSchemes.firstOrNull { it.id == value.id } != null -> empty()
                else -> Pair(1030, "$value !in ${capabilities.supportedSchemes}")
            }
            value is TippingLocalOptions -> {
                val highTip = value.highTip
                // Sorting into a set removes duplicates, so [10.0, 15.0, 15.0, 20.0] becomes
                // {10.0, 15.0, 20.0}, which passes the limit of three. With highTip 12.0 it then
                // fails 1062 because 20.0 > 12.0.
                val percentageFailure = value.percentages?.takeIf { it.isNotEmpty() }?.toSortedSet()?.let { set ->
                    when {
                        set.size > 3 -> Pair(1061, "${set.size} > 3: $set")
                        set.filter { it == 0.0 }.size == set.size -> Pair(1062, "$set == 0.0")
                        set.last() > 100.0 -> Pair(1062, "$set > 100.0")
                        set.first() < 0.0 -> Pair(1062, "$set < 0.0")
                        set.last() > highTip -> Pair(1062, "$set > $highTip")
                        else -> null
                    }
                }
                // Percentage errors are reported before highTip range and tipping-variant errors.
                percentageFailure ?: when {
                    highTip <= 0.0 -> Pair(1063, "$highTip <= 0.0")
                    highTip > 100.0 -> Pair(1063, "$highTip > 100.0")
                    // The variant must be supported unless the version bound accepts the value for
                    // the client version.
                    capabilities != null && param.versionBound?.accepts(value, capabilities.info.version) != true &&
                        value.variant !in capabilities.supportedTippingVariants -> {
                        Pair(1060, "${value.variant} !in ${capabilities.supportedTippingVariants}")
                    }
                    else -> empty()
                }
            }
            else -> empty()
        }

        // Deprecation only produces a level-5 log in validation mode 1. It never changes the
        // result.
        val deprecated = validation == 1 && acceptsArgument(param, value)
        if (log != null && deprecated && log.isEnabled(5)) {
            var message: LogMessage? = null
            try {
                message = log.compose("Action parameter is deprecated: [%s]: %s -> %s", param?.index, value, action)
            } catch (e: Throwable) {
            }
            if (message is LogMessage) {
                log.emit(log.tag(), 5, message)
            } else if (message != null) {
                log.emitFormatted(log.tag(), 5, message)
            }
        }

        // Without FULL compatibility, bound violations in validation mode 2 are only logged, and
        // the argument still passes.
        if (result == empty() && param != null && effective != ClientCompatibility.FULL && validation == 2 && capabilities != null) {
            val reason = if (param.versionBound?.accepts(value, capabilities.info.version) == true) {
                "!version: ${capabilities.info.version}${BoundFormatter.format(param.versionBound) { " < %s" }}"
            } else if (param.protocolBound?.accepts(value, capabilities.protocol) == true) {
                "!protocol: ${capabilities.protocol}${BoundFormatter.format(param.protocolBound) { " < %s" }}"
            } else {
                null
            }
            if (log != null && reason != null && log.isEnabled(5)) {
                var message: LogMessage? = null
                try {
                    message = log.compose("Unsupported action parameter: [%s] %s: %s -> %s", param.index, reason, value, action)
                } catch (e: Throwable) {
                }
                if (message is LogMessage) {
                    log.emit(log.tag(), 5, message)
                } else if (message != null) {
                    log.emitFormatted(log.tag(), 5, message)
                }
            }
        }
        return result
    }

    fun setDeprecationOverride(ordinal: Int, deprecated: Boolean?) {
        // Storing null clears the effect of an override, because acceptsArgument then falls back
        // to the parameter's flag.
        deprecationOverrides[ordinal] = deprecated
    }

    fun removeMessageValue(messageId: MessageId) {
        // Drops a required message without checking its data, so handleResponse will return false
        // for it afterwards.
        requiredMessages.remove(messageId)
    }

    fun matchesAction(other: Action<*>?): Boolean {
        // Matches by identity, either against the action itself or against the delegate of a
        // delegating action.
        return other != null && (action === other || (action as? DelegatingAction)?.delegate() === other)
    }
}
