package io.renbeza.client.transaction

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.Entity
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Privileges.CANCELLATION
import io.renbeza.client.Privileges.GET_TRANSACTIONS
import io.renbeza.client.Privileges.GET_TRANSACTIONS_REMOTE
import io.renbeza.client.Privileges.PURCHASE
import io.renbeza.client.Privileges.REFUND
import io.renbeza.client.Privileges.REFUND_LATE_AMOUNT
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.callback.FailureError
import io.renbeza.client.meta.callback.LocalisedTextIds
import io.renbeza.client.meta.callback.OperationKind
import io.renbeza.client.meta.callback.OutputBuilder
import io.renbeza.client.meta.merge.LoyaltyToken2
import java.util.Locale

typealias TransactionState = io.renbeza.client.domain.TransactionState

/** An action processed by the Renbeza app as a transaction, or a lookup of one. */
interface TransactionAction<R> : Action<R>

/** A transaction for which a card is presented. */
interface CardTransactionAction<R> : TransactionAction<R>

/** Creates requests for transaction actions. */
interface TransactionManager {
    /** Creates the request for [action] and hands it to [handler]; null when none could be created (the action's onFailure says why). */
    fun requestFor(action: TransactionAction<*>, requestCode: Long?, handler: RequestHandlerOnRequest?): Request? =
            OperationKind.of(this).request(action, requestCode, handler)

    /** Requests a payment with [parameters]; [callback] gets the transaction or the failure. */
    fun purchase(parameters: PurchaseParameters, callback: StateCallback<Transaction>): Request? {
        val manager = OperationKind.of(this)
        val process = manager.processMode.get()
        return requestFor(object : PaymentTransaction {
            override val parameters = parameters
            override fun onSuccess(request: Request, result: Transaction) = callback.beforeNotify(result, result.state)
            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback.notifyError(FailureError(failure))
        }, jobRequestCodeOf()) { if (process != Action.Caller.Process.BLOCKING_UNTIL_REQUEST) it.process() }
    }

    /** Request code of requests made without one. */
    fun jobRequestCodeOf(): Long = 0L
}

/** Options for one transaction request, on top of the request options. */
interface TransactionRequestOptions : RequestOptions {
    val appTexts: LocalisedTextIds
    val appTitles: LocalisedTextIds
    fun setAppText(id: Int, text: Int?): TransactionRequestOptions
    fun setAppText(id: Int, text: String?, locale: Locale?): TransactionRequestOptions
    fun setAppTitle(id: Int, title: Int?): TransactionRequestOptions
    fun setAppTitle(id: Int, title: String?, locale: Locale?): TransactionRequestOptions
    var amountIsoCodes: Boolean?
    var applicationIds: Collection<Aid>
    var batchType: BatchType?
    var cardHolderLocale: Locale?
    var cardSelection: Boolean?
    var receipt: Tier
    var appText: String?
    var appTitle: String?
    fun <T> addFields(o: OutputBuilder<T>, alternate: Boolean, indent: Int?): OutputBuilder<T>
    fun toDebugString(alternate: Boolean): String
    fun toDisplayString(alternate: Boolean, indent: Int?): String
    fun toLogString(alternate: Boolean): String
    fun toBundle(alternate: Boolean): PersistableBundle
}

/** Sets the options of a transaction request before it is processed. */
fun interface RequestHandlerOnTransactionRequestOptions {
    fun onRequestOptions(request: Request, action: TransactionAction<*>, options: TransactionRequestOptions?)
}

data class StoreCard(val reference: String? = null)
open class Tipping
enum class TippingVariant { PERCENTAGE, AMOUNT, TOTAL }
/** Tips chosen on the terminal: up to three [percentages], none above [highTip]. */
class TippingLocalOptions(val highTip: Double, val percentages: List<Double>?, val variant: TippingVariant) : Tipping()

/** Parameters of a purchase; unset options are the null parameter. */
class PurchaseParameters(
    val amount: Amount?,
    val scheme: Scheme?,
    val posReferenceNumber: String?,
    val storeCard: StoreCard?,
    val dcc: Action.Parameter<Boolean?>,
    val surcharge: Action.Parameter<Boolean?>,
    val tipping: Action.Parameter<Tipping?>
)

fun purchaseParametersOf(amount: Amount?, scheme: Scheme?, posReferenceNumber: String?, dcc: Boolean?, surcharge: Boolean?,
                         tipping: Tipping?, storeCard: StoreCard?) = PurchaseParameters(amount, scheme, posReferenceNumber, storeCard,
        Action.Parameter.of(dcc), Action.Parameter.of(surcharge), Action.Parameter.of(tipping))

/** The request code, which must not be negative. */
fun validateRequestCode(requestCode: Long?, callback: CallerCallback<*>): Long? =
        requestCode?.also { require(it >= 0) { "!requestCode: $it" } }

/** Submits a caller's request: [onSubmit] makes it on the manager. */
abstract class AbstractRequestCallback(val requestCode: Long?, val callback: CallerCallback<*>) {
    abstract fun onSubmit(manager: TransactionManager)
}

/** Hands a transaction to a caller callback; the hooks let a caller adjust the delivery. */
open class StateCallback<T>(private val callback: CallerCallback<T>) {
    open fun beforeNotify(result: T, state: TransactionState) = notifyResult(result)
    open fun notifyResult(result: T) = callback.onResult(result)
    open fun notifyError(error: Error) = callback.onError(0L, error)
}

/** A payment with a loyalty step: the Renbeza app sends the loyalty token, the action answers with the amount. */
@Require([PURCHASE])
interface LoyaltyTransaction : PaymentTransaction {
    fun onAmount(request: Request, loyaltyToken: LoyaltyToken2, response: Action.Callback<Amount>) {
        amount?.let { response.invoke(request, it) }
    }
}

@Require([REFUND, REFUND_LATE_AMOUNT])
interface RefundTransaction : CardTransactionAction<Transaction> {
    val parameters: PurchaseParameters? get() = null
    val amount: Amount? get() = parameters?.amount
    val scheme: Scheme? get() = parameters?.scheme
    val posReferenceNumber: String? get() = parameters?.posReferenceNumber
    val dcc: Boolean? get() = parameters?.dcc?.value
}

/** Looks up the transaction of a request id. */
@Require([GET_TRANSACTIONS, GET_TRANSACTIONS_REMOTE])
interface GetTransaction : TransactionAction<Transaction> {
    fun getRequestId(): String?

    companion object Caller : Action.Caller {
        /** Looks up the transaction of [requestId]; [callback] gets it, or null and the failure, on the main thread. */
        @JvmStatic
        fun call(manager: TransactionManager, requestId: String?, callback: CallerCallback<Transaction>): Request? =
                manager.requestFor(object : GetTransaction {
                    override fun getRequestId() = requestId
                    override fun onSuccess(request: Request, result: Transaction) = callback(result, null)
                    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) = callback(null, failure)
                }, null) { it.process() }
    }
}

/** The receipt text of a transaction. */
@Require([GET_TRANSACTIONS, GET_TRANSACTIONS_REMOTE])
interface GetReceipt : TransactionAction<String> { fun getRequestId(): String? }

@Require([GET_TRANSACTIONS, GET_TRANSACTIONS_REMOTE])
interface GetTransactions : TransactionAction<List<Transaction>> {
    fun getOrigin(): Tier? = null
    fun getBatchNumber(): String? = null
    fun getEntity(): Entity? = null
}

@Require([GET_TRANSACTIONS, GET_TRANSACTIONS_REMOTE])
interface GetBatches : TransactionAction<List<String>>

/** Cancels the transaction of a request id, or the latest cancellable one. */
@Require([CANCELLATION])
interface CancelTransaction : TransactionAction<Transaction> { fun getRequestId(): String? = null }

@Require([GET_TRANSACTIONS_REMOTE, PURCHASE, REFUND])
interface ProcessPendingTransaction : CardTransactionAction<Transaction> { fun getRequestId(): String? }
