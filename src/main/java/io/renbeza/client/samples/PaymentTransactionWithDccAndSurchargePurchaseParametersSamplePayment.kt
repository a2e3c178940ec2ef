/*
 * Implements a payment transaction that passes amount, dcc and surcharge settings as one
 * PurchaseParameters object, built at construction, and then logs predictions and outcomes for
 * both features. onCardData reads the acquirer terminal's dcc and surcharge policies and the card
 * and terminal currencies, then logs whether each feature is expected to apply, fail or continue
 * without it. onFailure maps selected failure codes to labels, and onSuccess reports the dcc
 * currency change and the surcharge. The amount, dcc and surcharge arguments are read only while
 * building parameters and are not kept as fields.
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
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.TransactionRequestOptions

/**
 * Example of a payment with DCC and surcharge purchase parameters.
 * @param amount - amount, see [PurchaseParameters.Builder.amount].
 * @param dcc - dcc, see [PurchaseParameters.Builder.dcc].
 * @param dccCompatibility - DCC compatibility, see
 * [PurchaseParameters.Builder.dcc].
 * @param dccSupportability - DCC supportability, see
 * [PurchaseParameters.Builder.dcc].
 * @param surcharge - surcharge, see [PurchaseParameters.Builder.surcharge].
 * @param logger - logger, used to print, display or log DCC and surcharge information.
 */
internal class PaymentTransactionWithDccAndSurchargePurchaseParametersSamplePayment(
    amount: Amount,
    dcc: Boolean?,
    dccCompatibility: ClientCompatibility?,
    dccSupportability: ClientCompatibility?,
    surcharge: Boolean?,
    private val logger: Logger,
    private val dccChoice: String,
    private val surchargeChoice: String
) : PaymentTransaction {

    /**
     * Built once per instance, so every getParameters call returns the same object. The dcc flag,
     * compatibility and supportability go in together through one dcc call, and each may be null.
     */
    private val parameters: PurchaseParameters = PurchaseParameters.Builder()
        .amount(amount)
        .dcc(dcc, dccCompatibility, dccSupportability)
        .surcharge(surcharge)
        .build()

    override fun getParameters(): PurchaseParameters {
        return parameters
    }

    override fun onCardData(
        request: Request,
        type: TransactionType,
        cardData: CardData
    ) {

        // Each !! is a precondition: missing request options, acquirer AID, acquirer terminal,
        // capabilities or terminal currency list throw before anything is logged.
        val requestOptions = (request.options() as TransactionRequestOptions?)!!
        val acquirerTerminal = cardData.acquirerAid!!.acquirerTerminal!!
        val dccSupport = acquirerTerminal.dccPolicy.supported
        val surchargeSupport = acquirerTerminal.surchargePolicy.supported
        val terminalCurrencies = request.capabilities!!.terminal.supportedCurrencies!!
        val cardCurrency = cardData.cardCurrency
        logger.invoke(
            "Card data read in Renbeza app for payment %s dcc and %s surcharge: %s -> %s: (%s ~ %s): %s",
            dccChoice,
            surchargeChoice,
            cardData.aid,
            cardData.acquirerAid,
            cardCurrency ?: "no card currency",
            terminalCurrencies,
            cardData
        )

        // Gives "unknown" when the card has no currency, otherwise "supported" or "unsupported"
        // depending on whether the terminal currencies contain it.
        val currencySupport =
            if (cardCurrency == null) "unknown" else if (terminalCurrencies.contains(
                    cardCurrency
                )
            ) "supported" else "unsupported"

        // Values set on the purchase parameters take priority, and a null value falls back to the
        // request options. Example: a null dcc compatibility with a request compatibility of FULL
        // gives FULL here.
        val dccCompatability = parameters.dcc.compatibility ?: requestOptions.compatibility
        val dccSupportability = parameters.dcc.supportability ?: requestOptions.supportability

        // FULL processor support predicts that dcc continues, printing *without* when the terminal
        // already supports the card currency. Otherwise the prediction depends on the dcc
        // supportability chosen above: FULL gives "will fail", or "may fail" when the processor
        // policy is null, and anything else gives "will continue".
        if (dccSupport == ClientCompatibility.FULL) logger.invoke(
            "Payment processor *does* support dcc, transaction will continue *with%s* dcc with %s supportability and %s compatibility for %s card currency: %s",
            if (currencySupport == "supported") "out" else "",
            dccSupportability,
            dccCompatability,
            currencySupport,
            acquirerTerminal
        )
        else logger.invoke(
            "Payment processor %s *not* support dcc, transaction %s because %s supportability and %s compatibility are applicable: %s",
            if (dccSupport == null) "may" else "does",
            if (dccSupportability == ClientCompatibility.FULL) if (dccSupport == null) "may fail" else "will fail" else "will continue",
            dccSupportability,
            dccCompatability,
            acquirerTerminal
        )

        // The surcharge prediction follows the same rules but reads supportability and
        // compatibility directly from the request options, not from the purchase parameters.
        if (surchargeSupport == ClientCompatibility.FULL) logger.invoke(
            "Payment processor *does* support surcharge, transaction will continue *with* surcharge with %s supportability and %s compatibility: %s",
            requestOptions.supportability,
            requestOptions.compatibility,
            acquirerTerminal
        )
        else logger.invoke(
            "Payment processor %s *not* support surcharge, transaction %s because %s supportability and %s compatibility are applicable: %s",
            if (surchargeSupport == null) "may" else "does",
            if (requestOptions.supportability == ClientCompatibility.FULL) if (surchargeSupport == null) "may fail" else "will fail" else "will continue",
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
        // Failure codes absent from the when print "other failure". Both message forms end in one
        // %s for the failure argument, and any failure message is appended after it.
        var message =
            if (request == null) "Could not get request id for payment $dccChoice dcc and $surchargeChoice surcharge: %s"
            else "Could not process payment $dccChoice dcc and $surchargeChoice surcharge: $request -> ${
                when (failure.code) {
                    200 -> "incompatible Renbeza SDK: ${request.capabilities.descriptor.sdkVersion}"
                    1398 -> "feature(s) not supported"
                    1399 -> "feature(s) not available"
                    1700 -> "dcc not supported"
                    1720 -> "dcc not available"
                    1600 -> "surcharge not supported"
                    1620 -> "surcharge not available"
                    else -> "other failure"
                }
            }: %s"
        failure.failureMessage?.let {
            message += " - failure message: $it"
        }
        logger.invoke(failure.asFailureException(request), message, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {

        // let runs on the possibly null currency, so a missing dcc or dcc currency gives false, as
        // does a currency equal to the amount's. Example: an amount in one currency and a dcc
        // amount in another gives "changed".
        val dccChanged = result.dcc?.amount?.currency.let { it != null && it != result.amount.currency }
        val dccInfo = when (dccChoice) {
            "with" -> result.dcc ?: "dcc not chosen by card holder"
            "without" -> "dcc not enabled"
            else -> "dcc ignored"
        }
        // For "with", the result's surcharge is printed, or "no surcharge applied" when it is
        // null; dccInfo above follows the same pattern.
        val surchargeInfo = when (surchargeChoice) {
            "with" -> result.surcharge ?: "no surcharge applied"
            "without" -> "surcharge not enabled"
            else -> "surcharge ignored"
        }
        logger.invoke(
            "Processed payment %s dcc with %s currency and %s surcharge: (%s, %s) -> (%s, %s): %s",
            dccChoice,
            if (dccChanged) "changed" else "same",
            surchargeChoice,
            result.dcc?.amount?.currency,
            result.amount.currency,
            dccInfo, surchargeInfo,
            result
        )

    }

}
