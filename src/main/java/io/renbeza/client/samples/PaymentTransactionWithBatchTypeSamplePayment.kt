/*
 * Implements a payment transaction with a fixed amount and an optional scheme; its extra field,
 * batchType, is read only to label the success log lines. onFailure logs the failure with request
 * context. onSuccess chooses among five messages by comparing the requested scheme with the one in
 * the result.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Example of a payment with a specified scheme and payment transaction results
 * printing.
 *
 * @param amount - amount, see [PaymentTransaction.getAmount].
 * @param scheme - requested scheme, see [PaymentTransaction.getScheme].
 * @param logger - logger, used to print, display or log payment transaction
 * results.
 */
internal class PaymentTransactionWithBatchTypeSamplePayment(
    private val amount: Amount,
    private val scheme: Scheme?,
    private val logger: Logger,
    private val batchType: BatchType
) : PaymentTransaction {

    override fun getAmount(): Amount {
        return amount
    }

    override fun getScheme(): Scheme? {
        return scheme
    }

    override fun onFailure(
        manager: Manager<*>,
        request: Request?,
        failure: Failure
    ) {
        // The message gets no failure-code label and no failureMessage suffix. Its single %s is
        // filled by the failure argument, and a null request means no id was obtained.
        val message =
            if (request == null) "Could not get request id for payment: %s"
            else "Could not process payment: $request -> %s"
        logger.invoke(failure.asFailureException(request), message, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {

        // A null scheme leaves the choice to the SDK, and the result's scheme, if any, is logged
        // as the default.
        if (scheme == null) {
            if (result.scheme != null) logger.invoke(
                "Processed payment with batch type %s and default scheme: %s -> %s: %s -> %s",
                batchType,
                request,
                result.store,
                result.scheme,
                result
            )
            else logger.invoke(
                "Processed payment with batch type %s and no scheme (no default): %s -> %s: %s",
                batchType,
                request,
                result.store,
                result
            )
        } else {
            // Example: scheme = NO_SCHEME with a non-null result.scheme gives the "(ignored no
            // scheme)" line. Any scheme other than null or NO_SCHEME gives the "specified scheme"
            // line, whatever result.scheme holds.
            if (scheme == Scheme.NO_SCHEME) {
                if (result.scheme != null) logger.invoke(
                    "Processed payment with batch type %s and default scheme (ignored no scheme): %s -> %s: %s -> %s",
                    batchType,
                    request,
                    result.store,
                    result.scheme,
                    result
                )
                else logger.invoke(
                    "Processed payment with batch type %s and no scheme: %s -> %s: %s",
                    batchType,
                    request,
                    result.store,
                    result
                )
            } else logger.invoke(
                "Processed payment with batch type %s and specified scheme: %s -> %s: %s -> %s",
                batchType,
                request,
                result.store,
                result.scheme,
                result
            )
        }
    }

}
