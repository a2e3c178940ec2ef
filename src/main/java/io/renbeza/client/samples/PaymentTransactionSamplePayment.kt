/*
 * Implements a payment transaction that supplies a fixed amount and an optional scheme, then logs
 * what the SDK reports back. onCardData classifies the card's locale map and logs it with the card
 * identifiers and the card holder locale from the request options. onFailure logs the failure with
 * request context. onSuccess picks one of five messages by comparing the requested scheme with the
 * scheme in the result.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionRequestOptions

/**
 * Example of a payment with a specified scheme and payment transaction results
 * printing.
 *
 * @param amount - amount, see [PaymentTransaction.getAmount].
 * @param scheme - requested scheme, see [PaymentTransaction.getScheme].
 * @param logger - logger, used to print, display or log payment transaction
 * results.
 */
internal class PaymentTransactionSamplePayment(
    private val amount: Amount,
    private val scheme: Scheme?,
    private val logger: Logger
) : PaymentTransaction {

    override fun getAmount(): Amount {
        return amount
    }

    override fun getScheme(): Scheme? {
        return scheme
    }

    override fun onCardData(
        request: Request,
        type: TransactionType,
        cardData: CardData
    ) {
        // The locale map may be null. A null map, an empty map, a map whose values are all null,
        // one with no null values and a mixed one each yield a different message.
        val cardLocales = cardData.cardLocales
        val message =
            cardLocales?.let {
                if (it.isEmpty()) {
                    "no card locales"
                } else {
                    // A null value marks an unsupported locale. Example: {a=X, b=null} has one
                    // non-null value and one null value, so it reaches the "some card locales
                    // supported" branch.
                    it.values.any { locale -> locale != null }.let { hasSupported ->
                        if (!hasSupported) {
                            "all card locales unsupported: $it"
                        } else {
                            // The locale chosen for use comes from DomainUtil, which receives the
                            // whole cardData rather than the map.
                            if (it.values.none { locale -> locale == null }) "all card locales supported, using ${
                                DomainUtil.supportedCardLocale(
                                    cardData
                                )
                            } from ${
                                DomainUtil.supportedCardLocales(
                                    cardData
                                )
                            }"
                            else "some card locales supported, using ${
                                DomainUtil.supportedCardLocale(
                                    cardData
                                )
                            } from $it"

                        }
                    }
                }
            } ?: "card locales not available"

        // The size column prints 0 for a null map. The cast requires the request options to be
        // TransactionRequestOptions and throws otherwise.
        logger.invoke(
            "Card data read in Renbeza app: %s -> %s: %s -> %s (%d) -> %s",
            cardData.aid,
            cardData.acquirerAid,
            cardData,
            message,
            cardLocales?.size ?: 0,
            (request.options() as TransactionRequestOptions).cardHolderLocale
        )
    }

    override fun onFailure(
        manager: Manager<*>,
        request: Request?,
        failure: Failure
    ) {
        // A null request means no id was obtained, so the message cannot name it. Both variants
        // leave one %s for the failure argument.
        var message =
            if (request == null) "Could not get request id for payment: %s"
            else "Could not process payment: $request -> %s"
        // The failure message, when present, is appended after the placeholder.
        failure.failureMessage?.let {
            message += " - failure message: $it"
        }
        logger.invoke(failure.asFailureException(request), message, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {

        // A null requested scheme leaves the choice to the SDK. A non-null result scheme is
        // reported as the default; otherwise the payment is reported as having no scheme.
        if (scheme == null) {
            if (result.scheme != null) logger.invoke(
                "Processed payment with default scheme: %s -> %s: %s -> %s",
                request,
                result.store,
                result.scheme,
                result
            )
            else logger.invoke(
                "Processed payment with no scheme (no default): %s -> %s: %s",
                request,
                result.store,
                result
            )
        } else {
            // NO_SCHEME asks explicitly for none, and if the result still has a scheme the log
            // marks the request as ignored. Any other requested scheme is logged as specified,
            // without checking that result.scheme matches it.
            if (scheme == Scheme.NO_SCHEME) {
                if (result.scheme != null) logger.invoke(
                    "Processed payment with default scheme (ignored no scheme): %s -> %s: %s -> %s",
                    request,
                    result.store,
                    result.scheme,
                    result
                )
                else logger.invoke(
                    "Processed payment with no scheme: %s -> %s: %s",
                    request,
                    result.store,
                    result
                )
            } else logger.invoke(
                "Processed payment with specified scheme: %s -> %s: %s -> %s",
                request,
                result.store,
                result.scheme,
                result
            )
        }
    }

}
