/*
 * Loyalty sample that also logs the application IDs from the request options and reports how the
 * card's locales fared. onAmount logs the token details together with the applicationIds, then
 * answers the amount callback with the constructor amount. onCardData sorts cardLocales into one
 * of five cases and logs that with the card-holder locale and application IDs, then logs whether
 * the terminal's loyalty policy is FULL. onFailure logs without the failure message, and onSuccess
 * logs the result's aid along with any loyalty token.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CardData
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.g.a
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.TransactionRequestOptions

class LoyaltyPaymentWithApplicationIdsTransaction(override val amount: Amount, override val scheme: Scheme, private val logger: Logger) : LoyaltyTransaction {

    override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, response: Action.Callback<Amount>) {
        // The cast fails with ClassCastException for any other options type; it is needed to reach
        // applicationIds.
        val options = request.options() as TransactionRequestOptions
        val acquirerAid = loyaltyToken.acquirerAid
        logger("Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s) -> %s", acquirerAid?.let(DomainUtil::getProcessor), request, loyaltyToken.token, loyaltyToken.scheme, loyaltyToken.partialPan, loyaltyToken.aid, acquirerAid, options.applicationIds)
        // Reply to the amount callback with the payment amount
        a.a(2, amount, response, request)
    }

    override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
        val options = request.options() as TransactionRequestOptions

        val cardLocales = cardData.cardLocales

        // A null locale value marks a card locale that is not supported
        val cardLanguageResult = when {
            cardLocales == null -> "card locales not available"
            cardLocales.isEmpty() -> "no card locales"
            // Worked case: locales {a=x, b=null} fail the all test but pass any, so the "some"
            // branch is taken; {a=null} fails both and falls through to else.
            cardLocales.values.all { it != null } -> "all card locales supported, using ${DomainUtil.supportedCardLocale(cardData)} from ${DomainUtil.supportedCardLocales(cardData)}"
            cardLocales.values.any { it != null } -> "some card locales supported, using ${DomainUtil.supportedCardLocale(cardData)} from $cardLocales"
            else -> "all card locales unsupported: $cardLocales"
        }

        // %d receives the map size, or 0 when cardLocales is null, so null and empty show the same
        // count here.
        logger("Card data read in Renbeza app: %s -> %s: %s -> %s (%d) -> %s: %s", cardData.aid, cardData.acquirerAid, cardData, cardLanguageResult, cardLocales?.size ?: 0, options.cardHolderLocale, options.applicationIds)
        val acquirerTerminal = cardData.acquirerAid.acquirerTerminal
        val policy = acquirerTerminal.loyaltyPolicy.supported
        val option = options.compatibility
        val applicable = options.compatibility
        // As in the plain sample, only a FULL loyalty policy counts as support; a null policy is
        // worded "may" and any other value "does".
        if (policy == ClientCompatibility.FULL) {
            logger("Payment processor *does* support loyalty, transaction will continue with %s supportability and %s compatibility: %s",
                applicable, option, acquirerTerminal)
        } else {
            logger("Payment processor %s *not* support loyalty, transaction %s because %s supportability and %s compatibility are applicable: %s",
                if (policy == null) "may" else "does",
                if (applicable == ClientCompatibility.FULL) if (policy == null) "may fail" else "will fail" else "will continue",
                applicable, option, acquirerTerminal)
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        val format = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
        // Unlike the plain sample, failureMessage is not appended here; only the format and the
        // failure are logged.
        logger(failure.asFailureException(request), format, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        logger("Processed loyalty payment with aid: %s -> %s: %s -> %s", request, result.aid, result.store, result)
        val loyaltyToken = result.loyaltyToken
        // A null loyalty token is logged as "not available", keyed by the result's aid.
        logger("Loyalty token for %s: %s", result.aid, loyaltyToken ?: "not available")
    }

}
