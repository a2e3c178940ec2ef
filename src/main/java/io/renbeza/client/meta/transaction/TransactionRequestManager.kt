/*
 * Turns transaction actions into invocations the client can run, and says how each action type is
 * configured, how request options are read and checked, how failures become transaction failure
 * codes and when a transaction may still be cancelled. `actionConfig`, `actionClassFor` and
 * `typeOf` each cover the same nine action types, and `createRequest` builds an invocation for any
 * action whose type has a configuration. During a request, `handleMessage` takes card data and
 * loyalty tokens: accepted card data goes through `applyProfile`, which records processor and
 * compatibility on the request and schedules a profile update. The cancellation checks all end in
 * `cancellationWindow`, which reads the per-processor policy from the current capabilities
 * configuration. `mapFailure` turns non-transaction failures into codes from 1000 up to 1999 and
 * marks the attached record cancelled when the code is in `cancelledCodes`.
 */
package io.renbeza.client.meta.transaction

import android.os.PersistableBundle
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.FailureUtil
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.meta.callback.ActionConfig
import io.renbeza.client.meta.callback.ActionConfig.ActionFlags
import io.renbeza.client.meta.callback.ActionConfig.ActionParameter
import io.renbeza.client.meta.callback.ActionInvocation
import io.renbeza.client.meta.callback.ActionRegistry
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.base.Capabilities
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.ClientVersions
import io.renbeza.client.meta.callback.CompatibilityWrapper
import io.renbeza.client.meta.callback.ErrorFactory
import io.renbeza.client.meta.base.Failures
import io.renbeza.client.meta.callback.ParameterFactory
import io.renbeza.client.meta.callback.PrivilegeRules
import io.renbeza.client.meta.callback.ProcessedRequest
import io.renbeza.client.meta.callback.RequestManager
import io.renbeza.client.meta.callback.RequestOptionsImpl
import io.renbeza.client.meta.callback.RequestPolicy
import io.renbeza.client.meta.base.TransactionPolicy
import io.renbeza.client.meta.merge.ApplicationId
import io.renbeza.client.meta.merge.CancellationPolicy2
import io.renbeza.client.meta.merge.LoyaltyToken2
import io.renbeza.client.meta.merge.TransactionProfile
import io.renbeza.client.meta.config.TransactionRecord
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.message.BundleReader
import io.renbeza.client.meta.message.Message
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.message.RequestId
import io.renbeza.client.meta.remote.messages.MessageIds
import io.renbeza.client.meta.remote.protocol.keys.RequestKeys
import io.renbeza.client.meta.bundle.BundleParser
import io.renbeza.client.meta.support.Features
import io.renbeza.client.meta.bundle.ManagedQueue
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.CardTransactionAction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Locale

/** Request manager for transaction actions: builds invocations and action configurations, validates and reads
 * request options, maps failures to transaction failure codes and decides whether transactions are cancellable. */
class TransactionRequestManager(requests: ActionRegistry<TransactionAction<*>>)
    : RequestManager<TransactionAction<*>>(requests), TransactionManager, TransactionPolicy
{

    // Upper bound on attempts, handed to the base manager through `retryLimit`.
    @JvmField
    val maxAttempts = 10

    /** Failure codes for which a returned transaction is reported as cancelled. */
    val cancelledCodes: Set<Int> by lazy(LazyThreadSafetyMode.NONE, CancelledCodes)

    // region Requests

    fun applyProfile(request: CallbackRequest, profile: TransactionProfile) {
        // Only fills the profile time when it is still unset, so a profile applied a second time
        // keeps the first timestamp instead of moving it to the tap time.
        if (request.profileTime == null) {
            request.profileTime = request.tapTime
        }
        val usage = request.actionUsage
        // The compatibility chain yields null when there are no capabilities, no acquirer terminal
        // for the processor or no entry for the action; a null compatibility also skips the log
        // below.
        val processor = DomainUtil.getProcessor(profile.processorName)
        val compatibility = request.getCapabilities().config
            ?.acquirerTerminal(processor)
            ?.supportedAction(request.invocation.action)
        // The request's own supportability only affects the log level here: FULL raises it from 5
        // to 6.
        val supportability = request.getOptions().getSupportability()
        usage.processor = processor
        usage.compatibility = compatibility

        // Log loudly when the request demands full supportability
        val level = if (supportability == ClientCompatibility.FULL) 6 else 5
        val logger = context.log()
        // Logs only when the action is known to be less than fully compatible, for example
        // compatibility PARTIAL with request supportability FULL is logged at level 6.
        if (logger != null && compatibility != null && compatibility != ClientCompatibility.FULL &&
            logger.isLoggable(level)
        ) {
            var message: LogMessage? = null
            // Formatting errors are swallowed so that a bad log argument cannot abort applying the
            // profile.
            try {
                message = logger.format(
                    "Action usage with %s action supportability and %s request supportability for %s processor: %s",
                    arrayOf<Any?>(compatibility, supportability, processor, usage)
                )
            } catch (e: Throwable) {
            }
            // A formatted `LogMessage` is written directly; any other non-null result goes through
            // `print` with no extra arguments, and a null result logs nothing.
            if (message is LogMessage) {
                logger.write(logger.tag(), level, message)
            } else if (message != null) {
                logger.print(logger.tag(), level, message, arrayOf())
            }
        }

        // The profile update is not applied inline but scheduled on the request with the value
        // 335, so processor and compatibility are already stored in `usage` before `ProfileUpdate`
        // runs.
        schedule(request, 335) {
            update(request, handler = ProfileUpdate(request, profile))
        }
    }

    // Each queue gets a fresh `TransactionQueueHandler` bound to this manager's context and store.
    override fun createQueue(): ManagedQueue<TransactionAction<*>> {
        return ManagedQueue(this, TransactionQueueHandler(context, store))
    }

    // First matching branch wins; card transaction actions use the id assigned by the remote side,
    // lookup-style actions use the id they carry, and any other action has none.
    override fun transactionRequestId(request: CallbackRequest): String? {
        val action = request.invocation.action
        return when (action) {
            is ProcessPendingTransaction -> action.getRequestId()
            is CardTransactionAction -> request.remoteRequestId
            is GetTransaction -> action.getRequestId()
            is GetReceipt -> action.getRequestId()
            is CancelTransaction -> action.getRequestId()
            else -> null
        }
    }

    // Always 10, taken from `maxAttempts`.
    override fun retryLimit(): Int {
        return maxAttempts
    }

    // Returns null when the action cannot be resolved or its resolved type has no configuration;
    // otherwise each action type passes its own fields as invocation values, and `validation` only
    // feeds the source code of the cancel failure.
    override fun createRequest(
        action: TransactionAction<*>,
        operation: Int,
        validation: Int
    ): ActionInvocation<TransactionAction<*>>? {

        // Also accept compatible transaction actions
        val resolved = ActionResolver.resolve(action, this) ?: return null
        // `configOf` is expected to reach `actionConfig` below, so an action type missing there
        // yields no invocation at all.
        val config = configOf(resolved) ?: return null

        // Each parameter is built from the action's parameter object, falling back to the action's
        // own value, so the order of arguments here decides which slot each value gets in the
        // invocation.
        return when (resolved) {
            is LoyaltyTransaction -> {
                val params = resolved.getParameters()
                ActionInvocation(
                    resolved, config, operation,
                    ParameterFactory.of(params, params?.getAmount(), resolved.getAmount()),
                    ParameterFactory.of(params, params?.getScheme(), resolved.getScheme()),
                    ParameterFactory.of(params, params?.getPosReferenceNumber(), resolved.getPosReferenceNumber()),
                    ParameterFactory.of(params, params?.getDcc(), resolved.getDcc()),
                    ParameterFactory.of(params, params?.getSurcharge(), resolved.getSurcharge()),
                    ParameterFactory.of(params, params?.getTipping(), resolved.getTipping()),
                    ParameterFactory.of(params, params?.getStoreCard(), resolved.getStoreCard())
                )
            }
            is PaymentTransaction -> {
                val params = resolved.getParameters()
                ActionInvocation(
                    resolved, config, operation,
                    ParameterFactory.of(params, params?.getAmount(), resolved.getAmount()),
                    ParameterFactory.of(params, params?.getScheme(), resolved.getScheme()),
                    ParameterFactory.of(params, params?.getPosReferenceNumber(), resolved.getPosReferenceNumber()),
                    ParameterFactory.of(params, params?.getDcc(), resolved.getDcc()),
                    ParameterFactory.of(params, params?.getSurcharge(), resolved.getSurcharge()),
                    ParameterFactory.of(params, params?.getTipping(), resolved.getTipping()),
                    ParameterFactory.of(params, params?.getStoreCard(), resolved.getStoreCard())
                )
            }
            is RefundTransaction -> {
                // Refunds carry only four parameters: amount, scheme, reference number and dcc,
                // with no surcharge, tipping or store-card slots, which `mapFailure` relies on
                // when it reads index 3 for refunds.
                val params = resolved.getParameters()
                ActionInvocation(
                    resolved, config, operation,
                    ParameterFactory.of(params, params?.getAmount(), resolved.getAmount()),
                    ParameterFactory.of(params, params?.getScheme(), resolved.getScheme()),
                    ParameterFactory.of(params, params?.getPosReferenceNumber(), resolved.getPosReferenceNumber()),
                    ParameterFactory.of(params, params?.getDcc(), resolved.getDcc())
                )
            }
            is GetTransaction -> {
                ActionInvocation(resolved, config, operation, resolved.getRequestId())
            }
            is GetReceipt -> {
                ActionInvocation(resolved, config, operation, resolved.getRequestId())
            }
            is GetTransactions -> {
                // Origin, batch number and entity are passed as they are, matching the three
                // parameters declared in its configuration.
                ActionInvocation(
                    resolved, config, operation,
                    resolved.getOrigin(),
                    resolved.getBatchNumber(),
                    resolved.getEntity()
                )
            }
            is CancelTransaction -> {
                // Without a request id the latest cancellable transaction is used
                val requestId = resolved.getRequestId() ?: findLatestRequestId()
                // When neither an explicit id nor a cancellable latest transaction exists, the
                // failure itself becomes the invocation value, with source code `validation + 70`
                // (for validation 5 that is 75), instead of returning null.
                val target: Any = requestId ?: ClientFailure(
                    code = 1800,
                    detailedCode = 1002,
                    sourceCode = validation + 70,
                    message = "!latest"
                )
                // Slot 1 is true only when no explicit request id was given, so later steps can
                // tell a lookup of the latest transaction from a named one.
                ActionInvocation(resolved, config, operation, target).also {
                    it.set(1, resolved.getRequestId() == null)
                }
            }
            is ProcessPendingTransaction -> {
                ActionInvocation(resolved, config, operation, resolved.getRequestId())
            }
            else -> ActionInvocation(resolved, config, operation)
        }
    }

    // Returns null for any type not listed, which makes `createRequest` reject the action; the
    // fourth constructor argument is true only for the read-only lookups and false for actions
    // that move money or cancel.
    override fun actionConfig(
        type: Class<out TransactionAction<*>>,
        internal: Boolean
    ): ActionConfig<TransactionAction<*>>? = when (type) {

        // Unlike payment, the first parameter is not required and, besides card data, a loyalty
        // token message is expected, which `handleMessage` routes through `awaitToken`.
        LoyaltyTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.loyalty(), false,
                privileges = PrivilegeRules.of(Privileges.PURCHASE),
                parameter1 = ActionParameter.first(false),
                parameter2 = ActionParameter.second(true),
                parameter3 = ActionParameter.third(true, 3, 32),
                parameter4 = ActionParameter.fourth(true, since = ClientVersions.dcc(), feature = Features.extended()),
                parameter5 = ActionParameter.fifth(true, since = ClientVersions.surcharge()),
                parameter6 = ActionParameter.sixth(true, since = ClientVersions.tipping()),
                parameter7 = ActionParameter.seventh(
                    true,
                    privilege = Privileges.STORE_CARD,
                    since = ClientVersions.storeCard()
                ),
                timeout = 300000L,
                messageTimeout = 30000L,
                messages = arrayOf(
                    MessageIds.loyaltyToken() to ActionParameter.message(),
                    MessageIds.cardData() to true
                )
            )
        }
        // Needs both purchase privileges, and parameters four to seven are only used from the
        // listed client versions, parameter four also requiring the extended feature.
        PaymentTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.payment(), false,
                privileges = PrivilegeRules.allOf(Privileges.PURCHASE, Privileges.PURCHASE_LATE_AMOUNT),
                parameter1 = ActionParameter.first(true),
                parameter2 = ActionParameter.second(true),
                parameter3 = ActionParameter.third(true, 3, 32),
                parameter4 = ActionParameter.fourth(true, since = ClientVersions.dcc(), feature = Features.extended()),
                parameter5 = ActionParameter.fifth(true, since = ClientVersions.surcharge()),
                parameter6 = ActionParameter.sixth(true, since = ClientVersions.tipping()),
                parameter7 = ActionParameter.seventh(
                    true,
                    privilege = Privileges.STORE_CARD,
                    since = ClientVersions.storeCard()
                ),
                timeout = 240000L,
                messageTimeout = 20000L,
                messages = arrayOf(MessageIds.cardData() to true),
                resultMapper = PaymentResultMapper
            )
        }
        // Needs both refund privileges and declares no parameters after the fourth, in line with
        // the four values `createRequest` builds for refunds.
        RefundTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.refund(), false,
                privileges = PrivilegeRules.allOf(Privileges.REFUND, Privileges.REFUND_LATE_AMOUNT),
                parameter1 = ActionParameter.first(true),
                parameter2 = ActionParameter.second(true),
                parameter3 = ActionParameter.third(true, 3, 32),
                parameter4 = ActionParameter.fourth(true, since = ClientVersions.dcc(), feature = Features.extended()),
                timeout = 180000L,
                messageTimeout = 20000L,
                messages = arrayOf(MessageIds.cardData() to true),
                resultMapper = RefundResultMapper
            )
        }
        // Any one of the two transaction-read privileges is enough; the same rule applies to
        // receipts, transaction lists and batches.
        GetTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.getTransaction(), true,
                privileges = PrivilegeRules.anyOf(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                parameter1 = ActionParameter.first(false, 5),
                flags = ActionFlags.of(true),
                timeout = 35000L
            )
        }
        GetReceipt::class.java -> {
            ActionConfig(
                type, internal, MessageIds.getReceipt(), true,
                privileges = PrivilegeRules.anyOf(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                parameter1 = ActionParameter.first(false, 5),
                flags = ActionFlags.of(true),
                timeout = 35000L,
                responseMapper = ReceiptResponseMapper
            )
        }
        // The only lookup that declares three parameters and both result and response mappers.
        GetTransactions::class.java -> {
            ActionConfig(
                type, internal, MessageIds.getTransactions(), true,
                privileges = PrivilegeRules.anyOf(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                parameter1 = ActionParameter.first(true),
                parameter2 = ActionParameter.second(true, 2),
                parameter3 = ActionParameter.third(true),
                flags = ActionFlags.of(true, true),
                timeout = 60000L,
                resultMapper = TransactionsResultMapper,
                responseMapper = TransactionsResponseMapper
            )
        }
        // Declares no parameters, and `createRequest` builds its invocation through the generic
        // else branch.
        GetBatches::class.java -> {
            ActionConfig(
                type, internal, MessageIds.getBatches(), true,
                privileges = PrivilegeRules.anyOf(Privileges.GET_TRANSACTIONS, Privileges.GET_TRANSACTIONS_REMOTE),
                flags = ActionFlags.of(true, true),
                timeout = 35000L
            )
        }
        // Passes a null timeout, unlike every other type here, and needs the cancellation
        // privilege alone.
        CancelTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.cancel(), false,
                privileges = PrivilegeRules.of(Privileges.CANCELLATION),
                parameter1 = ActionParameter.first(false, 5),
                timeout = null,
                responseMapper = CancelResponseMapper
            )
        }
        // Requires the remote transaction-read privilege together with either purchase or refund.
        ProcessPendingTransaction::class.java -> {
            ActionConfig(
                type, internal, MessageIds.processPending(), false,
                privileges = PrivilegeRules.both(
                    Privileges.GET_TRANSACTIONS_REMOTE,
                    PrivilegeRules.anyOf(Privileges.PURCHASE, Privileges.REFUND)
                ),
                parameter1 = ActionParameter.first(true, 5),
                flags = ActionFlags.of(true),
                timeout = 240000L,
                messageTimeout = 20000L,
                messages = arrayOf(MessageIds.cardData() to true)
            )
        }
        else -> null
    }

    // Reverse of the `messageId` given to each configuration in `actionConfig`; a new action type
    // must be added to both, and to `typeOf`, or its messages will not be resolved.
    override fun actionClassFor(messageId: MessageId): Class<out TransactionAction<*>>? {
        return when (messageId) {
            MessageIds.loyalty() -> LoyaltyTransaction::class.java
            MessageIds.payment() -> PaymentTransaction::class.java
            MessageIds.getTransaction() -> GetTransaction::class.java
            MessageIds.refund() -> RefundTransaction::class.java
            MessageIds.getReceipt() -> GetReceipt::class.java
            MessageIds.getTransactions() -> GetTransactions::class.java
            MessageIds.getBatches() -> GetBatches::class.java
            MessageIds.cancel() -> CancelTransaction::class.java
            MessageIds.processPending() -> ProcessPendingTransaction::class.java
            else -> null
        }
    }

    // Uses `is` checks, so a subclass maps to the listed base type; order only matters if one
    // listed type extends another.
    override fun typeOf(action: TransactionAction<*>): Class<out TransactionAction<*>>? {
        return when (action) {
            is LoyaltyTransaction -> LoyaltyTransaction::class.java
            is PaymentTransaction -> PaymentTransaction::class.java
            is RefundTransaction -> RefundTransaction::class.java
            is GetTransaction -> GetTransaction::class.java
            is GetReceipt -> GetReceipt::class.java
            is GetTransactions -> GetTransactions::class.java
            is GetBatches -> GetBatches::class.java
            is CancelTransaction -> CancelTransaction::class.java
            is ProcessPendingTransaction -> ProcessPendingTransaction::class.java
            else -> null
        }
    }

    // Supported locales fall back to an empty set when no capabilities are available yet.
    override fun createOptions(requestId: RequestId): AndroidTransactionOptions {
        val application = client.getClientOptions().getApplication()
        val supportedLocales = client.getClientManager().capabilities()?.getSupportedLocales() ?: emptySet()
        val defaultPosLocale = client.getClientOptions().getDefaultPosLocale()
        return AndroidTransactionOptions(application, supportedLocales, defaultPosLocale, requestId, log)
    }

    // Only `AndroidTransactionOptions` are checked here; unsupported texts, language, card
    // selection and pre-version application ids are only counted and logged, and the only failure
    // returned here is for unknown application ids on newer services.
    override fun validateOptions(options: RequestOptionsImpl, capabilities: Capabilities): ClientFailure? {
        val transactionOptions = options as? AndroidTransactionOptions
        if (transactionOptions != null) {
            val version = capabilities.service().version()
            val texts = transactionOptions.localisedTexts()
            val defaultTexts = transactionOptions.defaultLocalisedTexts()

            // Count options the connected service version cannot handle
            var unsupported = 0
            // The version checks nest: below tipping text 120 is checked, below surcharge also
            // 110, below store card also 200 and 100, so a service older than all three with texts
            // 120 and 110 set counts 2.
            if (version < ClientVersions.tipping()) {
                if (texts?.contains(120) == true || defaultTexts?.contains(120) == true) unsupported++
                if (version < ClientVersions.surcharge()) {
                    if (version < ClientVersions.storeCard()) {
                        if (texts?.contains(200) == true || defaultTexts?.contains(200) == true) unsupported++
                        if (LocalisedTextSet(texts?.get(100, null)) ||
                            LocalisedTextSet(defaultTexts?.get(100, null))
                        ) unsupported++
                    }
                    if (texts?.contains(110) == true || defaultTexts?.contains(110) == true) unsupported++
                }
            } else {
                // From the tipping version on, every text id in both text sets must appear in the
                // service's supported ids; any miss counts once, however many ids are missing.
                val supportedLocalisedTextIds = capabilities.getSupportedLocalisedTextIds()
                if (!((texts == null || texts.isEmpty() || supportedLocalisedTextIds.containsAll(texts.ids())) &&
                            (defaultTexts == null || defaultTexts.isEmpty() ||
                                    supportedLocalisedTextIds.containsAll(defaultTexts.ids())))
                ) unsupported++
            }

            // Check supported language
            if (version >= ClientVersions.language()) {
                // A locale without a usable language yields null and is not counted.
                val language = CapabilitiesUtil.languageOrNull(transactionOptions.locale())
                if (language != null &&
                    !CapabilitiesUtil.supportedLanguages(capabilities).contains(language)
                ) unsupported++
            }

            // On older services card selection and application ids are counted as unsupported, but
            // the request is not failed for them.
            if (version < ClientVersions.applicationIds()) {

                // Card selection
                if (transactionOptions.getCardSelection() != null) unsupported++

                // Application ids
                if (transactionOptions.getApplicationIds().isNotEmpty()) unsupported++
            }

            val logger = log
            // Logging happens only when at least one option was counted, so a service that
            // supports everything writes nothing.
            if (logger != null && unsupported > 0 && logger.isLoggable(5)) {
                var message: LogMessage? = null
                try {
                    message = logger.format(
                        "%d unsupported transaction request option(s): %s -> %s",
                        arrayOf<Any?>(unsupported, version, transactionOptions)
                    )
                } catch (e: Throwable) {
                }
                if (message is LogMessage) {
                    logger.write(logger.tag(), 5, message)
                } else if (message != null) {
                    logger.print(logger.tag(), 5, message, arrayOf())
                }
            }

            // An id is kept only if it is an `ApplicationId` whose AID the capabilities know; for
            // example two ids, one unknown, return failure 320 listing just the unknown AID.
            if (version >= ClientVersions.applicationIds()) {

                // Verify supported application identifiers
                val unsupportedIds = transactionOptions.getApplicationIds()
                    .filterNot { it is ApplicationId && capabilities.get(it.getAid()) != null }

                if (unsupportedIds.isNotEmpty()) {
                    return ClientFailure(
                        code = 320,
                        detailedCode = 1035,
                        sourceCode = 70,
                        message = "unsupported application id(s): ${unsupportedIds.map { it.getAid() }}"
                    )
                }
            }
        }

        // Reached for other option types and for options that passed the checks above.
        return super.validateOptions(options, capabilities)
    }

    // A plain cast, so a request whose options are of another type throws a `ClassCastException`.
    override fun options(request: Request): TransactionRequestOptions {
        return request.getOptions() as TransactionRequestOptions
    }

    // endregion

    // region Policy

    override fun cancellable(
        transaction: Transaction,
        latest: Boolean,
        time: Long,
        provisional: Boolean
    ): String? {

        // Final refunds are not cancellable
        if (transaction.getType() == TransactionTypes.REFUND &&
            transaction.getState().final
        ) return null

        // Only completed transactions among final ones
        if (transaction.getState().final &&
            transaction.getState() != TransactionStates.COMPLETED
        ) return null

        // Verify processor is available for policy lookup
        val processor = transaction.getProcessor() ?: return null

        // Non-final transactions pass the state checks, so for example a pending one only needs a
        // processor, a request id and an open window.
        val requestId = transaction.getRequestId() ?: return null

        // Returns the request id itself rather than true, so callers get the id to cancel or null.
        return if (isCancellableAt(
                requestId, processor, transaction.getDate(),
                time, latest, provisional
            )
        ) requestId else null
    }

    // Works from a processed request rather than a stored transaction, so dates and ids come from
    // the request's completion data.
    override fun isProcessedCancellable(processed: ProcessedRequest, time: Long): Boolean {
        val id = processed.config().messageId()
        // Only payment, loyalty and pending-transaction requests can be cancelled; lookups,
        // refunds and cancels always return false.
        if (id != MessageIds.payment() && id != MessageIds.loyalty() && id != MessageIds.processPending()) {
            return false
        }
        if (processed.getState() != RequestState.COMPLETED) {
            return false
        }
        val processor = processed.getProcessor() ?: return false
        // Passing latest as null with provisional true means every branch in `isCancellableAt`
        // returns true once the privilege and window checks pass.
        return isCancellableAt(
            processed.getTransactionRequestId(), processor,
            processed.getCompleted(), time, null, true
        )
    }

    // endregion

    // region Cancellation

    /** Finds the request identifier of the latest transaction that is still within its cancellation window. */
    fun findLatestRequestId(): String? {
        // Only the first entry the filter returns is examined; if it has no id or its window is
        // closed, null is returned without trying further entries.
        val entry = transactions(CancellableRecordFilter).firstOrNull()
        if (entry != null) {
            val requestId = entry.requestId()
            // The provisional flag makes the transaction count as cancellable when no policy
            // exists for its processor.
            if (requestId != null && cancellationWindow(entry.processor(), entry.date(), provisional = true).first) {
                return requestId
            }
        }
        return null
    }

    // Requires a request id, the cancellation privilege and an open window, then lets the policy's
    // latest setting decide whether only the latest transaction may be cancelled.
    fun isCancellableAt(
        transactionRequestId: String?,
        processor: PaymentProcessor,
        transactionDate: Long,
        time: Long,
        latest: Boolean?,
        provisional: Boolean
    ): Boolean {

        // Transaction request identifier required
        transactionRequestId ?: return false

        // Verify privilege exists
        if (!CapabilitiesUtil.contains(client, Privileges.CANCELLATION)) return false

        // Verify within cancellation window
        val (allowed, policy) = cancellationWindow(processor, transactionDate, time, provisional)
        // A closed window returns false regardless of the latest flag.
        if (!allowed) return false

        return when (policy?.getLatest()) {
            // Without a latest setting, an explicit `latest = true` always allows cancelling;
            // otherwise, for false or null, the provisional value decides, so (null, false) gives
            // false.
            null -> if (latest != true) provisional else true
            // With FULL the caller's latest flag decides, and when it is null the provisional
            // value does; any other setting allows cancelling.
            ClientCompatibility.FULL -> latest ?: provisional
            else -> true
        }
    }

    // Returns whether the window is open and the policy used, so callers can read the policy's
    // latest setting without a second lookup.
    fun cancellationWindow(
        processor: PaymentProcessor,
        transactionDate: Long,
        time: Long = System.currentTimeMillis(),
        provisional: Boolean
    ): Pair<Boolean, CancellationPolicy2?> {

        // Cancellation policy is looked up per processor, without one the provisional value applies
        val configuration = client.getClientManager().capabilities()?.configuration()
        // Without capabilities or their configuration no policy can be found, and the provisional
        // value is returned alone.
        if (configuration != null) {
            val policy = configuration.acquirerTerminal(processor)?.cancellationPolicy()
            // The policy is evaluated at `time`, and at least 1 ms must remain.
            // When no policy exists for the processor, the remaining time is null and the
            // provisional value decides.
            val remaining = policy?.remainingTime(transactionDate, time)
            // A remaining time of 1 opens the window and 0 or less closes it; a null remaining
            // time, when the processor has no policy, falls back to provisional.
            return Pair(if (remaining == null) provisional else remaining > 0L, policy)
        }

        return Pair(provisional, null)
    }

    // endregion

    // region Callbacks

    override fun readOptions(options: RequestOptionsImpl, request: PersistableBundle): RequestOptionsImpl {
        // A plain cast; options of another type throw before anything is read.
        val transactionOptions = options as AndroidTransactionOptions

        // Language, amount ISO codes and card selection are only set when their key is present,
        // keeping earlier values otherwise.
        BundleReader.read(request, RequestKeys.LANGUAGE)?.also {
            transactionOptions.setLocale(Locale.forLanguageTag(it))
        }

        BundleReader.read(request, RequestKeys.AMOUNT_ISO_CODES)?.also {
            transactionOptions.setAmountIsoCodes(it)
        }

        BundleReader.read(request, RequestKeys.CARD_SELECTION)?.also {
            transactionOptions.setCardSelection(it)
        }

        // Batch type is always set, even when the key is absent, so its value is whatever
        // `batchTypeOf` returns for a missing read.
        transactionOptions.setBatchType(DomainUtil.batchTypeOf(BundleReader.read(request, RequestKeys.BATCH_TYPE)))

        // Application ids come from the current capabilities
        client.getClientManager().capabilities()?.configuration()?.getSupportedApplicationIds()?.values?.also {
            // Application ids are replaced with all ids the current configuration supports, not
            // read from the bundle.
            transactionOptions.setApplicationIds(it)
        }

        return super.readOptions(options, request)
    }

    /** Registers the loyalty callback for the request and dispatches the token with it. */
    fun processLoyaltyToken(
        request: CallbackRequest,
        message: Message,
        loyaltyToken: LoyaltyToken2,
        param: ActionParameter,
        callback: (Request, Message, Any?, ActionParameter?, PersistableBundle?, Any?, Boolean) -> Int
    ) {
        // The callback must be registered first because its registration is handed to the token
        // handler that is dispatched next.
        val registration = request.registerCallback(LoyaltyCallback(request, callback, param))
        dispatch(request, registration, LoyaltyTokenHandler(request, loyaltyToken, registration, message))
    }

    // Card data for card actions and loyalty tokens for loyalty actions are handled here; a
    // loyalty token first waits for a parameter with the value 200 and then goes out with the
    // stored profile attached, and all other messages, as well as card data that is not accepted,
    // go to the base class.
    override fun handleMessage(
        request: CallbackRequest,
        message: Message,
        data: Any?,
        callback: (Request, Message, Any?, ActionParameter?, PersistableBundle?, Any?, Boolean) -> Int
    ): Boolean? {
        val id = message.getId()
        var handled = false
        // Card data is only intercepted for card transaction actions; the same message id on
        // another action type falls through to the base handler.
        if (request.getAction() is CardTransactionAction && id == MessageIds.cardData()) {

            // Log time between card tap and card data
            val elapsed = request.cardTapped()?.elapsed()
            val logger = log
            if (logger != null && elapsed != null && elapsed > 0L && logger.isLoggable(3)) {
                var logMessage: LogMessage? = null
                try {
                    logMessage = logger.format("Card data available %dms after card tap: %s", arrayOf<Any?>(elapsed, data))
                } catch (e: Throwable) {
                }
                if (logMessage is LogMessage) {
                    logger.write(logger.tag(), 3, logMessage)
                } else if (logMessage != null) {
                    logger.print(logger.tag(), 3, logMessage, arrayOf())
                }
            }

            // Only an explicit true counts as accepted; false or null leave `handled` false.
            val accepted = request.currentInvocation().accept(request, id, data)
            if (accepted == true) {
                // The accepted data is transformed by the current invocation and applied as the
                // profile, then the callback is answered with true.
                applyProfile(request, request.currentInvocation().transform(id, data as TransactionProfile?))
                callback(request, message, true, null, null, null, false)
                handled = true
            }

        } else if (request.getAction() is LoyaltyTransaction && id == MessageIds.loyaltyToken()) {

            // Continue with the token once the transaction profile is known
            handled = awaitToken(request, id, data as? LoyaltyToken2, 200) { parameter: ActionParameter, token: LoyaltyToken2 ->
                processLoyaltyToken(
                    request, message,
                    token.withProfile(request.invocation.value(MessageIds.profile) as TransactionProfile?),
                    parameter, callback
                )
            }
        }

        // Handled messages stop here; the base handler sees only what was not consumed above.
        if (handled) return true

        return super.handleMessage(request, message, data, callback)
    }

    // Failures already coded from 1000 to 1999 are returned unchanged; for callback requests other
    // failures are mapped by their root cause, response code and returned record, and anything
    // left unmapped goes to the base class.
    override fun mapFailure(reason: Any, request: Request?, result: Any?, callbackId: Int?): ClientFailure {
        val failure = ClientFailure[reason, request]

        // Failures already in the transaction failure range are returned as they are
        val code = failure.getCode()
        // The range is half-open: 1999 is returned as it is, 2000 is mapped again.
        if (code in 1000 until 2000) return failure

        if (request is CallbackRequest) {
            // The root cause is only used if it is itself a `ClientFailure`; otherwise `root` is
            // null and every root-code branch is skipped.
            val root = FailureUtil.rootCause(failure) as? ClientFailure
            var info = root?.responseInfo(false)
            val responseCode = info?.code()

            // Branches are tried in order and the first match wins, so for example root 12400 with
            // the extended feature gives 1400 here, before the later detailed-code branches.
            val mappedCode: Int? = when {

                // Aborted requests, and local failures carrying code 800, are left unmapped and go
                // to the base class.
                request.getState() == RequestState.ABORTED ||
                        (failure.getOrigin().getLocal() && FailureUtil.hasFailureCode(failure, 800)) -> null

                // Without the extended feature, root 12400 falls through and may still match 1420
                // or 1400 by its detailed code below.
                root?.getCode() == 12400 && RequestPolicy.supports(request, Features.extended()) -> 1400

                root?.getCode() == 12410 && RequestPolicy.supports(request, Features.extended()) -> 1420

                root?.getCode() == 12420 -> 1600

                root?.getCode() == 12430 -> 1620

                root?.getCode() == 12440 -> 1700

                root?.getCode() == 12450 -> 1720

                // The action type decides the code from which optional features were requested; a
                // null result falls back to 1398 if the root code is 12498, otherwise 1399, and
                // other action types give 1398.
                responseCode != null && responseCode == TransactionResponses.incompatible() -> {
                    val invocation = request.currentInvocation()
                    when (invocation.resolvedAction()) {
                        is RefundTransaction -> {
                            (invocation.values()[3] as? ClientFailure)?.let { throw Failures.toException(it) }
                            // A slot holding a failure is thrown as an exception instead of being
                            // mapped; refunds give 1700 only when dcc was requested.
                            val dcc = invocation.values()[3] as CompatibilityWrapper?
                            if (dcc?.requested() == true) 1700 else null
                        }
                        is PaymentTransaction -> {
                            (invocation.values()[3] as? ClientFailure)?.let { throw Failures.toException(it) }
                            val dcc = invocation.values()[3] as CompatibilityWrapper?
                            (invocation.values()[4] as? ClientFailure)?.let { throw Failures.toException(it) }
                            val surcharge = invocation.values()[4] as CompatibilityWrapper?
                            when {
                                // Surcharge without dcc gives 1600; dcc without surcharge reaches
                                // the else and gives 1700.
                                surcharge?.requested() == true && dcc?.requested() != true -> 1600
                                // Neither requested, or both requested, yields null and so the
                                // 1398 or 1399 fallback.
                                dcc?.requested() != true || surcharge?.requested() == true -> null
                                else -> 1700
                            }
                        }
                        is LoyaltyTransaction -> {
                            (invocation.values()[3] as? ClientFailure)?.let { throw Failures.toException(it) }
                            // Loyalty gives 1400 only when neither surcharge nor dcc was
                            // requested.
                            val dcc = invocation.values()[3] as CompatibilityWrapper?
                            (invocation.values()[4] as? ClientFailure)?.let { throw Failures.toException(it) }
                            val surcharge = invocation.values()[4] as CompatibilityWrapper?
                            if (surcharge?.requested() != true && dcc?.requested() != true) 1400 else null
                        }
                        else -> 1398
                    } ?: if (root?.getCode() == 12498) 1398 else 1399
                }

                // Only reached when the response code was not the incompatible one.
                root?.getCode() == 12498 -> 1398

                root?.getCode() == 12499 -> 1399

                // A timeout response maps to 1400 ahead of the detailed-code branches for 12400,
                // 12000 and 12500 that follow.
                responseCode != null && responseCode == TransactionResponses.timeout() -> 1400

                (root?.getCode() == 12400 || root?.getCode() == 12000) &&
                        (root?.getDetailedCode() == 5020 || root?.getDetailedCode() == 5025) -> 1420

                (root?.getCode() == 12400 || root?.getCode() == 12500) &&
                        root?.getDetailedCode() == 2121 -> 1400

                root?.getCode() == 12420 && root?.getDetailedCode() == 2121 -> 1600

                root?.getCode() == 12440 && root?.getDetailedCode() == 2121 -> 1700

                // Single root codes without a detailed code check: 12010 gives 1800, 12020 gives
                // 1810 and 12030 gives 1300.
                root?.getCode() == 12010 -> 1800

                root?.getCode() == 12020 -> 1810

                root?.getCode() == 12030 -> 1300

                // Map by the state of the returned transaction
                result is TransactionRecord && !request.tracker().hasResult() -> {
                    // Used only when a record came back and the tracker holds no result yet.
                    val state = result.getState()
                    when (state) {
                        TransactionStates.DECLINED -> {
                            // A declined response code always gives 1010; otherwise detailed code
                            // -4864 gives 1010 and anything else 1000.
                            if (responseCode == null || responseCode != TransactionResponses.declined()) {
                                if (root?.getDetailedCode() == -4864) 1010 else 1000
                            } else {
                                1010
                            }
                        }
                        // A record still processing maps to 1300 whatever the root code.
                        TransactionStates.PROCESSING -> 1300
                        else -> when (root?.getDetailedCode()) {
                            // Other states map by detailed code; with none of these, a cancelled
                            // record or root code 900 gives 1100, everything else 1200.
                            5510 -> 1410
                            5520 -> 1510
                            5540 -> 1610
                            5030 -> 1500
                            5031, 5032 -> 1550
                            else -> if (result.getState() != TransactionStates.CANCELLED &&
                                root?.getCode() != 900
                            ) 1200 else 1100
                        }
                    }
                }

                // Applies when no record branch matched, for example a null result.
                root?.getCode() == 12200 && root?.getDetailedCode() == -3 -> 1000

                // The last branch gives 1200 for root codes from 12000 to 13000 and null
                // otherwise; the final else gives 1300 only for a local failure without result
                // where a card was tapped, or a submitted non-card request.
                result == null && !request.tracker().hasResult() && root?.getCode() == 900 -> 1100

                (result != null || !failure.getOrigin().getLocal() || request.cardTapped() == null) &&
                        (result != null || !failure.getOrigin().getLocal() ||
                                request.getAction() is CardTransactionAction ||
                                request.getSubmitted() != true) ->
                    if (root?.getCode()?.let { it in 12000..13000 } == true) 1200 else null

                else -> 1300
            }

            // A null code means no mapping applies and the failure continues to the base class.
            if (mappedCode != null) {
                val errorCode = ErrorFactory.code(mappedCode)
                // The root's own code is kept alongside the new one when a root exists.
                val originalCode = if (root != null) BundleParser.codeOf(root) else null
                val requestId = request.requestIdentifier()
                val message = root?.getMessage() ?: failure.getMessage()
                val error = root?.getError() ?: failure.getError()
                val mapped = ClientFailure(
                    requestId = requestId,
                    callbackId = callbackId,
                    failureCode = errorCode,
                    originalCode = originalCode,
                    tier = Tier.REMOTE,
                    message = message,
                    error = error
                )
                var record = result as? TransactionRecord
                // Codes in `cancelledCodes` report the record as cancelled, whatever state it came
                // back with.
                if (cancelledCodes.contains(mappedCode)) {
                    record = TransactionResponses.withState(record, TransactionStates.CANCELLED)
                }
                mapped.attachRecord(record)
                // Response info from the record, when present, replaces the one read from the root
                // cause.
                record?.responseInfo()?.let { info = it }
                mapped.attachResponse(info)
                return mapped
            }
        }

        // Receives the original failure, not a mapped one.
        return super.mapFailure(failure, request, result, callbackId)
    }

    // endregion

}
