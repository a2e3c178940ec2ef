/*
 * Connects request callbacks and reply bundles to transaction handling. submitRequest runs a
 * caller's callback and takes back the request it made through per-kind slots on OperationKind.
 * The response mappers turn reply bundles into TransactionRecords or a receipt string, and the
 * result mappers then turn records into Transactions or failures. TransactionQueueHandler lets
 * only one non-read-only request process at a time. For loyalty, LoyaltyTokenHandler hands the
 * token and the incoming message to the action, and the action answers the Renbeza app through
 * LoyaltyCallback.
 */
package io.renbeza.client.meta.transaction

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.FailureException
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.Failure
import io.renbeza.client.meta.bundle.QueueHandler
import io.renbeza.client.meta.callback.AbortRequestCheck
import io.renbeza.client.meta.callback.ActionConfig.ActionParameter
import io.renbeza.client.meta.callback.ActionInvocation
import io.renbeza.client.meta.callback.ActionRegistry
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.DelegatingAction
import io.renbeza.client.meta.callback.OperationKind
import io.renbeza.client.meta.callback.RequestManager
import io.renbeza.client.meta.callback.RequestOptionsImpl
import io.renbeza.client.meta.callback.ResponseMapper
import io.renbeza.client.meta.callback.ResultMapper
import io.renbeza.client.meta.message.Message
import io.renbeza.client.meta.merge.LoyaltyToken2
import io.renbeza.client.meta.merge.TransactionProfile
import io.renbeza.client.meta.merge.TransactionRecord
import io.renbeza.client.meta.protocol.MessageId
import io.renbeza.client.meta.remote.messages.MessageIds
import io.renbeza.client.meta.request.keys.BundleKeys
import io.renbeza.client.transaction.AbstractRequestCallback
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import java.util.Locale

/** Submits the request a caller's callback makes on [manager]; [process] says whether it is processed too. */
internal fun submitRequest(manager: TransactionManager, requestCode: Long?, process: Action.Caller.Process, callback: AbstractRequestCallback): Request {
    // The slots read below belong to the manager's operation kind.
    val requests = OperationKind.of(manager)
    // Clearing first ensures that a request left by an earlier submission is not returned if this
    // callback submits none.
    requests.lastRequest.remove()
    // processMode is visible only while onSubmit runs; the finally removes it even when onSubmit
    // throws.
    requests.processMode.set(process)
    try { callback.onSubmit(manager) } finally { requests.processMode.remove() }
    // When the callback made no request, this throws code 320 with the request code in the
    // message, for example "!request: 7" or "!request: null".
    return requests.lastRequest.get() ?: throw FailureException(ClientFailure(code = 320, message = "!request: $requestCode"))
}

/** The transaction action a request is made for: a delegating action stands for its delegate. */
object ActionResolver {
    /**
     * A delegating action whose delegate is not a TransactionAction gives null; any other action
     * is returned as is.
     */
    fun resolve(action: TransactionAction<*>, manager: TransactionManager): TransactionAction<*>? =
            if (action is DelegatingAction) action.delegate() as? TransactionAction<*> else action
}

/** A payment's result is its transaction when completed; any other record state is a failure. */
object PaymentResultMapper : ResultMapper {
    /**
     * A non-record result such as null passes through unchanged; a COMPLETED record becomes its
     * Transaction; a record in any other state (for example DECLINED) becomes a REMOTE-tier
     * failure whose message is the state name.
     */
    override fun map(manager: RequestManager<*>, request: CallbackRequest, result: Any?): Any? = when {
        result !is TransactionRecord -> result
        result.state == TransactionState.COMPLETED -> result.toTransaction()
        else -> manager.mapFailure(ClientFailure(code = CODE_GENERAL, tier = Tier.REMOTE, message = "${result.state}"), request, result, null)
    }
}

/**
 * Refunds map their results exactly like payments, by delegation.
 */
object RefundResultMapper : ResultMapper by PaymentResultMapper

/** Transaction records of a list reply. */
object TransactionsResponseMapper : ResponseMapper {
    /**
     * The count comes from "s", or from the bundle's key count when "s" is absent; a bundle with
     * only "0" and "1" reads indices 0 and 1. Indices for which TransactionRecord.read yields null
     * are dropped.
     */
    override fun read(data: PersistableBundle): Any = (0 until (data.getInt("s", data.size()))).mapNotNull { TransactionRecord.read(data.getPersistableBundle("$it")) }
}

object TransactionsResultMapper : ResultMapper {
    /**
     * A non-list result is returned unchanged; every list element must be a TransactionRecord, or
     * the cast throws ClassCastException.
     */
    override fun map(manager: RequestManager<*>, request: CallbackRequest, result: Any?): Any? =
            (result as? List<*>)?.map { (it as TransactionRecord).toTransaction() } ?: result
}

object ReceiptResponseMapper : ResponseMapper {
    /**
     * Gives null when the reply has no receipt string.
     */
    override fun read(data: PersistableBundle): Any? = data.getString(RECEIPT)
    const val RECEIPT = "receipt"
}

/** The cancelled transaction's record. */
object CancelResponseMapper : ResponseMapper {
    /**
     * The whole reply bundle is read as one record, with no item keys.
     */
    override fun read(data: PersistableBundle): Any? = TransactionRecord.read(data)
}

/** Completed purchases are the cancellable ones. */
object CancellableRecordFilter : (TransactionRecord) -> Boolean {
    /**
     * Both checks must hold, so a completed refund or a declined purchase is not cancellable.
     */
    override fun invoke(record: TransactionRecord) = record.state == TransactionState.COMPLETED && record.type == TransactionTypes.PURCHASE
}

/** Transaction failure codes whose record is reported cancelled: cancelled (1100), aborted (1600) and cancelled by the terminal (1810). */
object CancelledCodes : () -> Set<Int> {
    /**
     * A new set is built on each call.
     */
    override fun invoke() = setOf(1100, 1600, 1810)
}

/** Whether a localised text is set. */
@Suppress("FunctionName")
fun LocalisedTextSet(text: String?): Boolean = !text.isNullOrBlank()

/** Response codes of the Renbeza app (ISO 8583 style). */
object TransactionResponses {
    fun declined() = 5
    fun incompatible() = 57
    fun timeout() = 68
    // Delegates to the record's withState with the given state.
    fun withState(record: TransactionRecord?, state: TransactionState) = record.withState(state)
}

/** Card transactions run one at a time; lookups always run. */
class TransactionQueueHandler(private val context: ClientContext, private val store: ActionRegistry<*>) : QueueHandler {
    /**
     * A read-only request is always accepted. Any other request waits while a different
     * non-read-only request is PROCESSING; the identity check keeps a request from blocking
     * itself. For example, a second payment waits behind a processing one, while a receipt lookup
     * goes through.
     */
    override fun accepts(request: CallbackRequest) = request.readOnly ||
            store.activeRequests.values.none { it !== request && !it.readOnly && it.getState() == io.renbeza.client.RequestState.PROCESSING }
}

/** Applies the transaction profile the card gave to its request. */
class ProfileUpdate(private val request: CallbackRequest, private val profile: TransactionProfile) : () -> Unit {
    /**
     * The profile is assigned only when this runs, not when the update is built.
     */
    override fun invoke() { request.profile = profile }
}

/** The loyalty action's answer: the amount goes back to the Renbeza app. */
class LoyaltyCallback(private val request: CallbackRequest,
                      private val callback: (Request, Message, Any?, ActionParameter?, PersistableBundle?, Any?, Boolean) -> Int,
                      private val parameter: ActionParameter) : Action.Callback<Amount> {
    /**
     * Set by LoyaltyTokenHandler before the action gets this callback; while it is null, invoke
     * returns false without answering.
     */
    var message: Message? = null
    /**
     * Code 21; the answer goes back under the loyalty token id.
     */
    override fun responseTo() = MessageIds.LOYALTY_TOKEN
    override fun expires() = 0L
    @Deprecated("As of 1.4.4, use Action.Callback.invoke", ReplaceWith("invoke"), level = DeprecationLevel.ERROR)
    override fun accept(request: Request, value: Amount) = invoke(request, value)
    /**
     * The answer counts as delivered only when the callback returns a positive number.
     */
    override fun invoke(request: Request, value: Amount): Boolean =
            message?.let { callback(request, it, value, parameter, null, null, false) > 0 } ?: false
    /**
     * The abort targets the request this callback was made for, not the request argument, with
     * code 1600 and the caller's detailed code and reason; quick selects GRANTED_QUICK.
     */
    override fun abort(request: Request, detailedCode: Int, reason: String?, quick: Boolean, onAbort: RequestHandlerOnAbort?): Boolean =
            AbortRequestCheck(this.request, this.request.manager, ClientFailure(code = 1600, detailedCode = detailedCode, message = reason),
                    if (quick) RequestHandlerOnAbort.Aborted.GRANTED_QUICK else RequestHandlerOnAbort.Aborted.GRANTED).invoke()
}

/** Gives the loyalty token to the loyalty action, which answers through the registered callback. */
class LoyaltyTokenHandler(private val request: CallbackRequest, private val token: LoyaltyToken2, private val registration: Int, private val message: Message) : () -> Unit {
    override fun invoke() {
        // The entry registered under [registration] must be a LoyaltyCallback, or the cast throws
        // ClassCastException.
        @Suppress("UNCHECKED_CAST") val callback = request.callbacks[registration] as LoyaltyCallback
        // The message is stored before onAmount runs, so the amount the action answers with
        // reaches the Renbeza app; an action that is not a LoyaltyTransaction gets no call.
        callback.message = message
        (request.action as? LoyaltyTransaction)?.onAmount(request, token, callback)
    }
}

// Getter-style access used by TransactionRequestManager.
internal fun PaymentTransaction.getParameters() = parameters
internal fun PaymentTransaction.getAmount() = amount
internal fun PaymentTransaction.getScheme() = scheme
internal fun PaymentTransaction.getPosReferenceNumber() = posReferenceNumber
internal fun PaymentTransaction.getDcc() = dcc
internal fun PaymentTransaction.getSurcharge() = surcharge
internal fun PaymentTransaction.getTipping() = tipping
internal fun PaymentTransaction.getStoreCard() = storeCard
internal fun RefundTransaction.getParameters() = parameters
internal fun RefundTransaction.getAmount() = amount
internal fun RefundTransaction.getScheme() = scheme
internal fun RefundTransaction.getPosReferenceNumber() = posReferenceNumber
internal fun RefundTransaction.getDcc() = dcc
internal fun PurchaseParameters.getAmount() = amount
internal fun PurchaseParameters.getScheme() = scheme
internal fun PurchaseParameters.getPosReferenceNumber() = posReferenceNumber
internal fun PurchaseParameters.getDcc() = dcc
internal fun PurchaseParameters.getSurcharge() = surcharge
internal fun PurchaseParameters.getTipping() = tipping
internal fun PurchaseParameters.getStoreCard() = storeCard
internal fun Transaction.getType() = type
internal fun Transaction.getState() = state
internal fun Transaction.getProcessor() = processor
internal fun Transaction.getRequestId() = requestId
internal fun Transaction.getDate() = date
/**
 * The state that CancellableRecordFilter and PaymentResultMapper test.
 */
internal fun TransactionRecord.getState() = state
internal fun Failure.getCode() = code
internal fun Failure.getDetailedCode() = detailedCode
internal fun Failure.getOrigin() = origin
internal fun Failure.getMessage() = message
internal fun Failure.getError() = error
internal fun Tier.getLocal() = local
internal fun Aid.getAid() = aid
/**
 * options() may give null, so callers must handle a missing set of options.
 */
internal fun Request.getOptions(): RequestOptions? = options()
internal fun RequestOptions.getSupportability() = supportability
internal fun CallbackRequest.getAction() = action
internal fun CallbackRequest.getSubmitted() = submitted
internal fun ClientContext.getClientOptions() = clientOptions
internal fun ClientContext.getClientManager() = clientManager
internal fun io.renbeza.client.meta.merge.CancellationPolicy2.getLatest() = latest
/**
 * The locale is kept in appLocale, which locale() reads back.
 */
internal fun AndroidTransactionOptions.setLocale(locale: Locale?) { appLocale = locale }
internal fun AndroidTransactionOptions.locale() = appLocale
internal fun AndroidTransactionOptions.setAmountIsoCodes(value: Boolean?) { amountIsoCodes = value }
internal fun AndroidTransactionOptions.setCardSelection(value: Boolean?) { cardSelection = value }
internal fun AndroidTransactionOptions.getCardSelection() = cardSelection
internal fun AndroidTransactionOptions.setBatchType(value: io.renbeza.client.domain.BatchType?) { batchType = value }
internal fun AndroidTransactionOptions.setApplicationIds(value: Collection<Aid>) { applicationIds = value }
internal fun AndroidTransactionOptions.getApplicationIds() = applicationIds
/**
 * Texts come from appTextsOrNull, and the defaults below from appTitlesOrNull.
 */
internal fun AndroidTransactionOptions.localisedTexts() = appTextsOrNull()
internal fun AndroidTransactionOptions.defaultLocalisedTexts() = appTitlesOrNull()
/**
 * Reads lockState under the name lock.
 */
internal val RequestOptionsImpl.lock get() = lockState
/**
 * fields is called with the RequestOptionsImpl companion in scope, and all arguments are passed
 * through unchanged.
 */
internal fun <T> RequestOptionsImpl.Companion.addFields(o: io.renbeza.client.meta.callback.OutputBuilder<T>, options: RequestOptionsImpl, alternate: Boolean, indent: Int?) =
        with(RequestOptionsImpl) { o.fields(options, alternate, indent) }
/** Flags of an invocation are kept in its message store, under negative ids. */
internal fun ActionInvocation<*>.set(flag: Int, value: Boolean) { storeValue(MessageId(-100 - flag, "flag$flag"), value) }
/** Whether the invocation awaited [data] for [id]. */
internal fun ActionInvocation<*>.accept(request: CallbackRequest, id: MessageId, data: Any?): Boolean? = handleResponse(request, id, data) == true
/** Keeps the card's transaction profile with the invocation. */
internal fun ActionInvocation<*>.transform(id: MessageId, profile: TransactionProfile?): TransactionProfile =
        storeValue(MessageIds.profile, profile ?: TransactionProfile(null))
/**
 * Unlike ActionResolver, a null delegate falls back to the action itself, so this never gives
 * null.
 */
internal fun ActionInvocation<*>.resolvedAction(): Action<*> = (action as? DelegatingAction)?.delegate() ?: action
/**
 * The invocation's arguments, in their stored order.
 */
internal fun ActionInvocation<*>.values(): Array<Any?> = arguments
/**
 * Reads the value stored under [id], for example the card profile that transform keeps under
 * MessageIds.profile.
 */
internal fun ActionInvocation<*>.value(id: MessageId): Any? = fetchValue(id, false)
