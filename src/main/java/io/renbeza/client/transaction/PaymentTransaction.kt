/*
 * Describes a card payment action whose details live in one PurchaseParameters object; each
 * convenience property reads one field of it and yields null when there are no parameters. The
 * companion's first call overload packs separate arguments into PurchaseParameters and passes them
 * to the second. The second submits a request through submitRequest. When that request's onSubmit
 * runs, it starts manager.purchase, and the state callback forwards the transaction or the error
 * to the caller's CallerCallback.
 */
package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Action.Caller.Process.BLOCKING_UNTIL_REQUEST_WITH_PROCESS
import io.renbeza.client.CallerCallback
import io.renbeza.client.Privileges.PURCHASE
import io.renbeza.client.Privileges.PURCHASE_LATE_AMOUNT
import io.renbeza.client.Privileges.STORE_CARD
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.Require
import io.renbeza.client.meta.transaction.submitRequest

@Require([PURCHASE, PURCHASE_LATE_AMOUNT])
interface PaymentTransaction : CardTransactionAction<Transaction> {

    /**
     * Defaults to null, so every derived property below returns null unless an implementer
     * overrides this.
     */
    val parameters: PurchaseParameters? get() = null

    val amount: Amount? get() = parameters?.amount

    val scheme: Scheme? get() = parameters?.scheme

    @Require([STORE_CARD])
    val storeCard: StoreCard? get() = parameters?.storeCard

    /**
     * The dcc, surcharge and tipping fields are wrappers, so their value is unwrapped here, and a
     * missing wrapper also gives null.
     */
    val dcc: Boolean? get() = parameters?.dcc?.value

    val surcharge: Boolean? get() = parameters?.surcharge?.value

    val tipping: Tipping? get() = parameters?.tipping?.value

    val posReferenceNumber: String? get() = parameters?.posReferenceNumber

    companion object Caller : Action.Caller {

        @Require([PURCHASE, PURCHASE_LATE_AMOUNT])
        @JvmStatic @JvmOverloads
        fun call(manager: TransactionManager, amount: Amount?, scheme: Scheme? = null, posReferenceNumber: String? = null, @Require([STORE_CARD]) storeCard: StoreCard? = null, surcharge: Boolean? = null, tipping: Tipping? = null, dcc: Boolean? = null, process: Action.Caller.Process = BLOCKING_UNTIL_REQUEST_WITH_PROCESS, requestCode: Long? = null, callback: CallerCallback<Transaction>): Request {
            // purchaseParametersOf takes its arguments in a different positional order from this
            // method's parameters (dcc, surcharge, tipping, then storeCard).
            return call(manager, purchaseParametersOf(amount, scheme, posReferenceNumber, dcc, surcharge, tipping, storeCard), process, requestCode, callback)
        }

        @Require([PURCHASE, PURCHASE_LATE_AMOUNT])
        @JvmStatic @JvmOverloads
        fun call(manager: TransactionManager, parameters: PurchaseParameters, process: Action.Caller.Process = BLOCKING_UNTIL_REQUEST_WITH_PROCESS, requestCode: Long? = null, callback: CallerCallback<Transaction>): Request {
            return submitRequest(manager, requestCode, process,
                    object : AbstractRequestCallback(validateRequestCode(requestCode, callback), callback) {

                        override fun onSubmit(manager: TransactionManager) {
                            manager.purchase(parameters, object : StateCallback<Transaction>(callback) {
                                // The result is passed on as soon as beforeNotify fires, whatever
                                // the transaction state.
                                override fun beforeNotify(result: Transaction, state: TransactionState) = notifyResult(result)
                                override fun notifyResult(result: Transaction) = callback.onResult(result)
                                // Uses the caller's requestCode, or the manager's job request code
                                // when the caller passed none.
                                override fun notifyError(error: Error) = callback.onError(requestCode ?: manager.jobRequestCodeOf(), error)
                            })
                        }

                    })
        }

    }

}
