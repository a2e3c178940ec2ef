/*
 * Runs pending, payment, cancellation, refund and loyalty transactions through a Client and logs
 * what came back, as suspend functions. Each sample reads client.log first and then takes one of
 * two styles. One calls call on client.transactionManager inside a try, where a FailureException
 * becomes a logged message and a null result. The other calls callCatching on the client and
 * destructures the result into a transaction and a failure. Loyalty samples pass an amount handler
 * that gets the request, a card token and a callback and finishes the step through
 * AmountCallbacks.complete; some samples also pass an options handler that edits the request
 * first.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.FailureException
import io.renbeza.client.Tier
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.meta.callback.AmountCallbacks
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.LoyaltyTransactionOnAmount
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.ProcessPendingTransaction
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.RefundParameters
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.call
import io.renbeza.client.transaction.callCatching
import io.renbeza.client.transaction.purchaseParametersOf
import io.renbeza.client.transaction.refundParametersOf

import java.util.Locale

import kotlin.coroutines.coroutineContext

/**
 * Declares no fields, so each function depends only on its arguments and the client's logger and
 * transaction manager.
 */
object ProcessTransactionCallSuspendSamples {

    //
    // PROCESS
    //

    suspend fun processPendingTransactionSample(client: Client, requestId: String? = null, receipt: Tier? = null): Transaction? {
        // The logger is read once so the success and failure paths write to the same place;
        // requestId and receipt are passed on unchanged, and a null requestId is logged as "first"
        // when nothing is found.
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            // A null result is an expected outcome here, meaning nothing was pending, and it is
            // returned as is; failures arrive instead as a FailureException.
            val transaction = ProcessPendingTransaction.Caller.call(transactionManager, requestId, receipt)

            // A null transaction makes the safe call yield null, which falls to the else branch,
            // as does any type other than PURCHASE or REFUND.
            when (transaction?.type) {
                TransactionTypes.PURCHASE -> log("Pending payment transaction processed: %s -> %s", transaction?.requestId, transaction)
                TransactionTypes.REFUND -> log("Pending refund transaction processed: %s -> %s", transaction?.requestId, transaction)
                else -> log("No pending transaction available: %s", requestId ?: "first")
            }

            // The caller gets null both when nothing was pending and, from the catch below, when
            // processing failed.
            return transaction

        } catch (e: FailureException) {

            // The failure carries its own request id, which is logged next to the requestId that
            // was asked for, since the latter may be null.
            val error = e.failure
            log(e, "Could not process pending transaction: %s -> %s", error.requestId, requestId)
            return null

        }
    }

    /**
     * Same flow as processPendingTransactionSample without exceptions: callCatching takes the
     * client itself rather than its transaction manager and hands back a pair.
     */
    suspend fun processPendingTransactionOutcomeSample(client: Client, requestId: String? = null, receipt: Tier? = null): Transaction? {
        val log = client.log

        // Destructuring relies on the component1 and component2 operators imported from the client
        // package; the first part is the transaction, the second the failure, if any.
        val (transaction, failure) = ProcessPendingTransaction.Caller.callCatching(client, requestId, receipt)

        if (failure != null) {
            // On failure the function returns whatever transaction came back with it and skips the
            // type-based logging below.
            log(failure.error, "Could not process pending transaction: %s -> %s", failure.requestId, requestId)
            return transaction
        }

        // Reached only when failure is null; a null transaction here still means no pending
        // transaction and goes to the else branch.
        when (transaction?.type) {
            TransactionTypes.PURCHASE -> log("Pending payment transaction processed: %s -> %s", transaction?.requestId, transaction)
            TransactionTypes.REFUND -> log("Pending refund transaction processed: %s -> %s", transaction?.requestId, transaction)
            else -> log("No pending transaction available: %s", requestId ?: "first")
        }

        return transaction
    }

    //
    // PAYMENT
    //

    suspend fun paymentTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        // Builds purchase parameters from the amount and optional scheme, leaving the other five
        // slots null, and reports which scheme the transaction ended with.
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            // The last null is the slot where paymentTransactionWithReceiptSample passes its
            // options handler, so this request is not adjusted before it runs.
            val transaction = PaymentTransaction.Caller.call(transactionManager, purchaseParametersOf(amount, scheme, null, null, null, null, null), null, null)

            // Three cases: no scheme asked for, Scheme.NO_SCHEME asked for, or a concrete scheme;
            // in the first two a non-null transaction.scheme is reported as a default.
            if (scheme == null) {
                if (transaction.scheme != null) log("Processed payment with default scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                else log("Processed payment with no scheme (no default): %s -> %s: %s", transaction.state, transaction.store, transaction)
            } else if (scheme == Scheme.NO_SCHEME) {
                // Even with NO_SCHEME requested the result can carry a scheme, and that case is
                // logged as the request being ignored in favour of a default.
                if (transaction.scheme != null) log("Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
                else log("Processed payment with no scheme: %s -> %s: %s", transaction.state, transaction.store, transaction)
            } else {
                // With a concrete scheme the result's scheme is logged as it came back, without
                // comparing it to the one requested.
                log("Processed payment with specified scheme: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.scheme, transaction)
            }

            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            // Only the failure's request id is logged with the exception; the amount and scheme
            // asked for are not.
            log(e, "Could not process payment: %s", error.requestId)
            return null

        }
    }

    /**
     * Passes null as the amount, so the parameters fix no amount; logging transaction.amount shows
     * the amount the processed transaction carries.
     */
    suspend fun paymentTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            val transaction = PaymentTransaction.Caller.call(transactionManager, purchaseParametersOf(null, scheme, null, null, null, null, null), null, null)

            // The amount is read from the returned transaction because it is not known before the
            // call.
            log("Processed payment: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process payment: %s", error.requestId)
            return null

        }
    }

    /**
     * The exception-free payment form passes amount and scheme straight to callCatching instead of
     * building purchase parameters.
     */
    suspend fun paymentTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        val (transaction, failure) = PaymentTransaction.Caller.callCatching(client, amount, scheme)

        if (failure != null) {
            // No success message follows; the failure, if any, is logged and the transaction is
            // returned either way.
            log(failure.error, "Could not process payment: %s", failure.requestId)
        }

        return transaction
    }

    /**
     * Passes an options handler as trailing lambda that asks for a local receipt in the card
     * holder's locale, then logs the receipt if the transaction carries one.
     */
    suspend fun paymentTransactionWithReceiptSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            // The handler ignores its first two arguments; options may be null, and the safe calls
            // then make both settings no-ops.
            val transaction = PaymentTransaction.Caller.call(transactionManager, purchaseParametersOf(amount, scheme, null, null, null, null, null), null) { _, _, options ->
                options?.receipt = Tier.LOCAL
                // A Country value is passed here, while the outcome variant below passes
                // java.util.Locale.US to setCardHolderLocale.
                options?.setCardHolderLocale(Country.UnitedStatesOfAmerica, false, true)
            }

            log("Processed payment with localised receipt: %s -> %s: %s", transaction.state, transaction.store, transaction)
            // When transaction.receipt is null neither the locale nor the formatted receipt is
            // logged.
            transaction.receipt?.let { receipt ->
                log("Receipt locale: %s -> %s", receipt.locale, receipt.requestId)
                // The result of receipt.format() is passed to log as its only argument.
                log(receipt.format())
            }
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process payment: %s", error.requestId)
            return null

        }
    }

    /**
     * Outcome form of the receipt sample; on success it logs "no receipt" in place of the locale
     * and the formatted text when the transaction has none.
     */
    suspend fun paymentTransactionWithReceiptOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        val (transaction, failure) = PaymentTransaction.Caller.callCatching(client, amount, scheme) { _, _, options ->
            options?.receipt = Tier.LOCAL
            options?.setCardHolderLocale(Locale.US, false, true)
        }

        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
            // Returns early so the receipt logging below runs only after a successful call.
            return transaction
        }

        // Safe calls are needed because the transaction from callCatching is nullable even without
        // a failure.
        log("Processed payment with localised receipt: %s -> %s: %s", transaction?.state, transaction?.store, transaction)
        val receipt = transaction?.receipt
        log("Receipt locale: %s", receipt?.locale ?: "no receipt")
        log(receipt?.format() ?: "no receipt")
        return transaction
    }

    /**
     * Maps the three-state dcc flag to a word used both to pick the log detail and inside the
     * messages: null gives "ignoring", true "with", false "without".
     */
    suspend fun paymentTransactionWithDccSample(client: Client, amount: Amount, dcc: Boolean? = true): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            val transactionManager = client.transactionManager
            // dcc goes into the fourth slot of purchaseParametersOf and the scheme slot is null,
            // so no scheme is requested.
            val transaction = PaymentTransaction.Caller.call(transactionManager, purchaseParametersOf(amount, null, null, dcc, null, null, null), null, null)

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            // Compares the currency of the charged amount with that of the dcc amount; for example
            // a EUR amount with a dcc amount in USD is logged as "changed", while equal currencies
            // give "same".
            val differentDcc = amountCurrency != dccCurrency
            // Branches on the word rather than the Boolean: for "with" the transaction's dcc is
            // logged, or a note that the card holder did not choose it when null; "without" and
            // "ignoring" log fixed notes whatever the transaction holds.
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            log("Processed payment %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            // The dcc word is part of the message so failures can be told apart by the mode
            // requested.
            log(e, "Could not payment refund %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

    /**
     * Same as paymentTransactionWithDccSample, but builds the parameters with
     * PurchaseParameters.Builder, which takes a supportability value alongside dcc.
     */
    suspend fun paymentTransactionWithDccPurchaseParametersSample(client: Client, amount: Amount, dcc: Boolean? = true, supportability: ClientCompatibility? = null): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            // Only amount and dcc are set on the builder, so the scheme stays unset as in the
            // purchaseParametersOf variant.
            val purchaseParameters = PurchaseParameters.Builder().amount(amount).dcc(dcc, supportability).build()
            val transactionManager = client.transactionManager
            // This overload takes the built parameters alone, with no options handler.
            val transaction = PaymentTransaction.Caller.call(transactionManager, purchaseParameters)

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            val differentDcc = amountCurrency != dccCurrency
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            log("Processed payment %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not payment refund %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

    /**
     * Cancels a transaction by requestId with an optional locale; both may be null and are passed
     * on unchanged.
     */
    suspend fun cancelTransactionSample(client: Client, requestId: String? = null, locale: Locale? = null): Transaction? {
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            val transaction = CancelTransaction.Caller.call(transactionManager, requestId, locale)

            // The returned transaction is read without safe calls, so on this path call yields a
            // non-null Transaction whenever it does not throw.
            log("Processed cancellation: %s -> %s: %s", transaction.state, transaction.store, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            // Logs the failure's request id beside the requestId asked for.
            log(e, "Could not process payment: %s -> %s", error.requestId, requestId)
            return null

        }
    }

    /**
     * Exception-free cancellation; a failure is logged and whatever transaction came with it is
     * returned.
     */
    suspend fun cancelTransactionOutcomeSample(client: Client, requestId: String? = null, locale: Locale? = null): Transaction? {
        val log = client.log

        val (transaction, failure) = CancelTransaction.Caller.callCatching(client, requestId, locale)

        if (failure != null) {
            log(failure.error, "Could not process payment: %s -> %s", failure.requestId, requestId)
            return transaction
        }

        // Reached only without a failure; safe calls still guard against a null transaction.
        log("Processed cancellation: %s -> %s: %s", transaction?.state, transaction?.store, transaction)
        return transaction
    }

    //
    // REFUND
    //

    suspend fun refundTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        // Refund counterpart of paymentTransactionSample; refund parameters are built from the
        // amount and optional scheme with their two other slots null.
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            val transaction = RefundTransaction.Caller.call(transactionManager, refundParametersOf(amount, scheme, null, null), null, null)

            log("Processed refund: %s -> %s: %s", transaction.state, transaction.store, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process refund: %s", error.requestId)
            return null

        }
    }

    /**
     * Refund with no amount in its parameters; the amount the refund ended with is read back from
     * the transaction for the log.
     */
    suspend fun refundTransactionLateAmountSample(client: Client, scheme: Scheme? = null): Transaction? {
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            val transaction = RefundTransaction.Caller.call(transactionManager, refundParametersOf(null, scheme, null, null), null, null)

            log("Processed refund: %s -> %s: %s -> %s", transaction.state, transaction.store, transaction.amount, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process refund: %s", error.requestId)
            return null

        }
    }

    /**
     * Outcome refund: the failure is logged when present and the transaction is returned in both
     * cases.
     */
    suspend fun refundTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        val (transaction, failure) = RefundTransaction.Caller.callCatching(client, amount, scheme)

        if (failure != null) {
            log(failure.error, "Could not process payment: %s", failure.requestId)
        }

        return transaction
    }

    /**
     * Puts the dcc choice in the fourth slot of refundParametersOf; the same word mapping and
     * currency comparison as the payment dcc sample decide what is logged.
     */
    suspend fun refundTransactionWithDccSample(client: Client, amount: Amount, dcc: Boolean? = true): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            val transactionManager = client.transactionManager
            // The scheme slot is null here, unlike refundTransactionSample.
            val transaction = RefundTransaction.Caller.call(transactionManager, refundParametersOf(amount, null, null, dcc), null, null)

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            val differentDcc = amountCurrency != dccCurrency
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            log("Processed refund %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process refund %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

    /**
     * Builder form of refundTransactionWithDccSample; supportability is handed to
     * RefundParameters.Builder together with dcc.
     */
    suspend fun refundTransactionWithDccRefundParametersSample(client: Client, amount: Amount, dcc: Boolean? = true, supportability: ClientCompatibility? = null): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            val refundParameters = RefundParameters.Builder().amount(amount).dcc(dcc, supportability).build()
            val transactionManager = client.transactionManager
            // The overload taking only the built parameters is used, with no further arguments.
            val transaction = RefundTransaction.Caller.call(transactionManager, refundParameters)

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            val differentDcc = amountCurrency != dccCurrency
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            log("Processed refund %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process refund %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

    //
    // LOYALTY
    //

    suspend fun loyaltyTransactionSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        // Runs a loyalty transaction whose amount handler receives the request, a card token and a
        // callback, and finishes the loyalty step through AmountCallbacks.complete.
        val log = client.log
        try {

            val transactionManager = client.transactionManager
            // LoyaltyTransactionOnAmount wraps the lambda; the two nulls before it leave those
            // slots unset, and the parameters carry only amount and scheme.
            val transaction = LoyaltyTransaction.Caller.call(transactionManager, purchaseParametersOf(amount, scheme, null, null, null, null, null), null, null, LoyaltyTransactionOnAmount { request, token, callback ->
                val loyaltyTransaction = request.action() as LoyaltyTransaction

                // The cast of request.action() above throws ClassCastException if the action is
                // not a LoyaltyTransaction; the log lists the token value, scheme, partialPan, aid
                // and acquirerAid.
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                // Completes the loyalty step with the amount of the transaction being processed
                AmountCallbacks.complete(2, loyaltyTransaction.amount, callback, request)
            })

            // Success is logged with the final state and store once call returns.
            log("Processed loyalty payment: %s -> %s: %s", transaction.state, transaction.store, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process loyalty payment: %s", error.requestId)
            return null

        }
    }

    /**
     * Same loyalty flow, but call takes amount and scheme directly with a trailing handler, and
     * the coroutine context is logged before the call and again inside the handler so the two can
     * be compared.
     */
    suspend fun loyaltyTransactionSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)

        try {

            val transactionManager = client.transactionManager
            // This overload takes amount and scheme in place of built purchase parameters.
            val transaction = LoyaltyTransaction.Caller.call(transactionManager, amount, scheme) { request, token, callback ->
                val loyaltyTransaction = request.action() as LoyaltyTransaction

                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)

                // Suspend handling
                log("Coroutine context after 'LoyaltyTransaction.callCatching': %s", coroutineContext)
                // The step is completed with the amount on the request's loyalty transaction, not
                // with the amount argument.
                log("Will complete loyalty transaction with specified amount: '%s'", loyaltyTransaction.amount)

                AmountCallbacks.complete(2, loyaltyTransaction.amount, callback, request)
            }

            log("Processed loyalty payment: %s -> %s: %s", transaction.state, transaction.store, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process loyalty payment: %s", error.requestId)
            return null

        }
    }

    /**
     * Exception-free loyalty sample; its handler passes 0 as the first argument of
     * AmountCallbacks.complete where the call-based samples pass 2.
     */
    suspend fun loyaltyTransactionOutcomeSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        // onAmount is given by name because it follows optional arguments that keep their
        // defaults.
        val (transaction, failure) = LoyaltyTransaction.Caller.callCatching(client, amount, scheme, onAmount = LoyaltyTransactionOnAmount { request, token, callback ->
            val loyaltyTransaction = request.action() as LoyaltyTransaction

            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            // Completes the loyalty step with the amount of the transaction being processed
            AmountCallbacks.complete(0, loyaltyTransaction.amount, callback, request)
        })

        // The transaction is returned whether or not a failure was logged.
        if (failure != null) {
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /**
     * Outcome form of loyaltyTransactionSuspendSample, with the handler given to callCatching as a
     * trailing lambda.
     */
    suspend fun loyaltyTransactionOutcomeSuspendSample(client: Client, amount: Amount, scheme: Scheme? = null): Transaction? {
        val log = client.log

        log("Coroutine context before 'LoyaltyTransaction.callCatching': %s", coroutineContext)

        val (transaction, failure) = LoyaltyTransaction.Caller.callCatching(client, amount, scheme) { request, token, callback ->
            val loyaltyTransaction = request.action() as LoyaltyTransaction

            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)

            // Suspend handling
            log("Coroutine context after 'LoyaltyTransaction.callCatching': %s", coroutineContext)
            // As in the call-based form, the amount comes from the request's loyalty transaction.
            log("Will complete loyalty transaction with specified amount: '%s'", loyaltyTransaction.amount)

            AmountCallbacks.complete(0, loyaltyTransaction.amount, callback, request)
        }

        if (failure != null) {
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /**
     * Adds an options handler that narrows the application ids used for card selection, then
     * completes the loyalty step with the amount argument itself rather than the one on the
     * request.
     */
    suspend fun loyaltyTransactionWithApplicationIdsAndCardSelectionSample(client: Client, amount: Amount, scheme: Scheme? = null, applicationIds: Collection<Aid>? = null): Transaction? {
        val log = client.log

        // options is passed by name and the amount handler as trailing lambda; options stay
        // untouched when options or its applicationIds is null.
        val (transaction, failure) = LoyaltyTransaction.Caller.callCatching(client, amount, scheme, options = RequestHandlerOnTransactionRequestOptions { _, _, options ->
            if (options != null) {
                // Kept so it can be halved and logged beside the new value.
                val localApplicationIds = options.applicationIds
                if (localApplicationIds != null) {
                    // A non-empty applicationIds argument wins; null or empty falls to a shuffled
                    // copy of the local list cut to half its size. With 5 local ids, 5 / 2 is 2,
                    // so two random ids are used; with one id the division gives 0 and an empty
                    // list is set.
                    options.applicationIds = when {
                        // Specific application ids will be used
                        !applicationIds.isNullOrEmpty() -> applicationIds
                        // Half of the local application ids will be used
                        else -> localApplicationIds.shuffled() // randomize order
                                .subList(0, localApplicationIds.size / 2) // use half of the application ids
                    }

                    // Go directly to card selection mode upfront
                    options.cardSelection = true

                    // cardSelection is switched on only inside this branch, so it keeps its value
                    // when the options held no application ids.
                    log("Using application ids for card selection mode upfront: %s -> %s", options.applicationIds, localApplicationIds)
                }
            }

        }) { request, token, callback ->
            log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
            // Completes with the outer amount, so this handler never reads the request's action.
            AmountCallbacks.complete(0, amount, callback, request)
        }

        if (failure != null) {
            log(failure.error, "Could not process loyalty payment: %s", failure.requestId)
        }

        return transaction
    }

    /**
     * Loyalty with both a scheme and a dcc choice in the purchase parameters; the result is
     * reported with the same dcc word mapping and currency comparison as the payment samples.
     */
    suspend fun loyaltyTransactionWithDccSample(client: Client, amount: Amount, scheme: Scheme? = null, dcc: Boolean? = true): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            val transactionManager = client.transactionManager
            // dcc fills the fourth slot of purchaseParametersOf, and the handler completes with
            // the loyalty transaction's amount.
            val transaction = LoyaltyTransaction.Caller.call(transactionManager, purchaseParametersOf(amount, scheme, null, dcc, null, null, null), null, null, LoyaltyTransactionOnAmount { request, token, callback ->
                val loyaltyTransaction = request.action() as LoyaltyTransaction

                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                // Completes the loyalty step with the amount of the transaction being processed
                AmountCallbacks.complete(2, loyaltyTransaction.amount, callback, request)
            })

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            val differentDcc = amountCurrency != dccCurrency
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            // The message names the dcc mode, whether the currency changed, both currencies and
            // the dcc detail.
            log("Processed loyalty payment %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process loyalty payment %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

    /**
     * Builder form of loyaltyTransactionWithDccSample; amount, scheme and dcc with supportability
     * are set on PurchaseParameters.Builder.
     */
    suspend fun loyaltyTransactionWithDccPurchaseParametersSample(client: Client, amount: Amount, scheme: Scheme? = null, dcc: Boolean? = true, supportability: ClientCompatibility? = null): Transaction? {
        val log = client.log

        val dcc2 = when (dcc) {
            null -> "ignoring"
            true -> "with"
            false -> "without"
        }
        try {

            val purchaseParameters = PurchaseParameters.Builder().amount(amount).scheme(scheme).dcc(dcc, supportability).build()
            val transactionManager = client.transactionManager
            // onAmount is named because the overload's other optional arguments keep their
            // defaults.
            val transaction = LoyaltyTransaction.Caller.call(transactionManager, purchaseParameters, onAmount = LoyaltyTransactionOnAmount { request, token, callback ->
                val loyaltyTransaction = request.action() as LoyaltyTransaction

                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                // Completes the loyalty step with the amount of the transaction being processed
                AmountCallbacks.complete(2, loyaltyTransaction.amount, callback, request)
            })

            val amountCurrency = transaction.amount.currency
            val dccCurrency = transaction.dcc?.amount?.currency
            val differentDcc = amountCurrency != dccCurrency
            val optionDcc = when (dcc2) {
                "with" -> transaction.dcc ?: "dcc not chosen by card holder"
                "without" -> "dcc not enabled"
                else -> "dcc ignored"
            }

            // Logged only when call returns, with the same dcc detail as the purchaseParametersOf
            // form.
            log("Processed loyalty payment %s dcc with %s currency: (%s, %s) -> %s: %s", dcc2, if (differentDcc) "changed" else "same", dccCurrency, amountCurrency, optionDcc, transaction)
            return transaction

        } catch (e: FailureException) {

            val error = e.failure
            log(e, "Could not process loyalty payment %s dcc: %s", dcc2, error.requestId)
            return null

        }
    }

}
