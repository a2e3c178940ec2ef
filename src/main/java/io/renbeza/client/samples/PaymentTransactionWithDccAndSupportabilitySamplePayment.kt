/*
 * Implements a payment transaction that requests a fixed amount with an optional dcc flag and
 * reports how dcc is expected to play out. onCardData compares the card currency with the
 * terminal's supported currencies, and the processor's dcc policy with the request's
 * supportability and compatibility, then logs a prediction. onFailure maps selected failure codes
 * to labels. onSuccess reports whether the final amount currency differs from the dcc currency,
 * and dccChoice only shapes the wording.
 */
package io.renbeza.client.samples

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.Transaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionRequestOptions

/**
 * Example of a payment with DCC compatibility and supportability parameters.
 * @param amount - amount, see [PaymentTransaction.getAmount].
 * @param dcc - dcc, see [PaymentTransaction.getDcc].
 * @param logger - logger, used to print, display or log DCC information.
 */
internal class PaymentTransactionWithDccAndSupportabilitySamplePayment(
    private val amount: Amount,
    private val dcc: Boolean?,
    private val logger: Logger,
    private val dccChoice: String
) : PaymentTransaction {

    override fun getAmount(): Amount {
        return amount
    }

    override fun getDcc(): Boolean? {
        return dcc
    }

    override fun onCardData(
        request: Request,
        type: TransactionType,
        cardData: CardData
    ) {

        // Each !! here is a precondition: missing request options, acquirer AID, acquirer
        // terminal, capabilities or supported currencies throw a NullPointerException before
        // anything is logged.
        val requestOptions = (request.options() as TransactionRequestOptions?)!!
        val acquirerTerminal = cardData.acquirerAid!!.acquirerTerminal!!
        val dccSupport = acquirerTerminal.dccPolicy.supported
        val terminalCurrencies = request.capabilities!!.terminal.supportedCurrencies!!
        val cardCurrency = cardData.cardCurrency
        logger.invoke(
            "Card data read in Renbeza app for payment %s dcc: %s -> %s: (%s ~ %s): %s",
            dccChoice,
            cardData.aid,
            cardData.acquirerAid,
            cardCurrency ?: "no card currency",
            terminalCurrencies,
            cardData
        )

        // There are three outcomes: "unknown" when the card has no currency, otherwise "supported"
        // or "unsupported" depending on whether the terminal list contains it.
        val currencySupport =
            if (cardCurrency == null) "unknown" else if (terminalCurrencies.contains(
                    cardCurrency
                )
            ) "supported" else "unsupported"

        // With FULL processor support, a "supported" card currency prints *without* and any other
        // prints *with*. Otherwise the prediction depends on supportability: FULL predicts "will
        // fail", or "may fail" when the policy is null, and any other value predicts "will
        // continue".
        if (dccSupport == ClientCompatibility.FULL) logger.invoke(
            "Payment processor *does* support dcc, transaction will continue *with%s* dcc with %s supportability and %s compatibility for %s card currency: %s",
            if (currencySupport == "supported") "out" else "",
            requestOptions.supportability,
            requestOptions.compatibility,
            currencySupport,
            acquirerTerminal
        )
        else logger.invoke(
            "Payment processor %s *not* support dcc, transaction %s because %s supportability and %s compatibility are applicable: %s",
            if (dccSupport == null) "may" else "does",
            if (requestOptions.supportability == ClientCompatibility.FULL) if (dccSupport == null) "may fail" else "will fail" else "will continue",
            requestOptions.supportability,
            requestOptions.compatibility,
            acquirerTerminal
        )

    }

    override fun onFailure(
        manager: Manager<*>,
        request: Request?,
        failure: Failure
    ) {
        // Codes outside the when fall to "other failure". request.capabilities is read only in the
        // non-null branch.
        var message =
            if (request == null) "Could not get request id for payment $dccChoice dcc: %s"
            else "Could not process payment $dccChoice dcc: $request -> ${
                when (failure.code) {
                    200 -> "incompatible Renbeza SDK: ${request.capabilities.descriptor.sdkVersion}"
                    1398 -> "feature(s) not supported"
                    1399 -> "feature(s) not available"
                    1700 -> "dcc not supported"
                    1720 -> "dcc not available"
                    else -> "other failure"
                }
            }: %s"
        failure.failureMessage?.let {
            message += " - failure message: $it"
        }
        logger.invoke(failure.asFailureException(request), message, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        // This needs a dcc result: a null dcc is reported as "same" currency instead of being
        // compared with null.
        val dccChanged = result.dcc != null && result.amount.currency != result.dcc?.amount?.currency
        val dccInfo = when (dccChoice) {
            "with" -> result.dcc ?: "dcc not chosen by card holder"
            "without" -> "dcc not enabled"
            else -> "dcc ignored"
        }
        logger.invoke(
            "Processed payment %s dcc with %s currency: (%s, %s) -> %s: %s",
            dccChoice,
            if (dccChanged) "changed" else "same",
            result.dcc?.amount?.currency,
            result.amount.currency,
            dccInfo,
            result
        )
    }

}
