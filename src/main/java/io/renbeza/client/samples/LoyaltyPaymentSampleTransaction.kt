/*
 * Sample loyalty transaction that passes a fixed amount and scheme to the SDK and otherwise only
 * logs what the SDK reports. When a loyalty token arrives, onAmount logs the token's details and
 * answers the amount callback with the constructor amount. onCardData logs whether the acquirer
 * terminal's loyalty policy is FULL, and onFailure or onSuccess logs the outcome. The only state
 * is the three constructor values, which every callback reads but none changes.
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

/**
 * amount and scheme meet the LoyaltyTransaction contract straight from the constructor; logger
 * receives every message built here.
 */
class LoyaltyPaymentSampleTransaction(override val amount: Amount, override val scheme: Scheme, private val logger: Logger) : LoyaltyTransaction {

    override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, response: Action.Callback<Amount>) {
        val acquirerAid = loyaltyToken.acquirerAid
        // acquirerAid may be null; the safe call then logs null as the processor instead of
        // calling DomainUtil.getProcessor.
        logger("Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s)", acquirerAid?.let(DomainUtil::getProcessor), request, loyaltyToken.token, loyaltyToken.scheme, loyaltyToken.partialPan, loyaltyToken.aid, acquirerAid)
        // Reply to the amount callback with the payment amount
        a.a(2, amount, response, request)
    }

    override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
        // The cast throws ClassCastException if the request options are not
        // TransactionRequestOptions.
        val options = request.options() as TransactionRequestOptions
        logger("Card data read in Renbeza app: %s -> %s: %s", cardData.aid, cardData.acquirerAid, cardData)
        val acquirerTerminal = cardData.acquirerAid.acquirerTerminal
        val policy = acquirerTerminal.loyaltyPolicy.supported
        val option = options.compatibility
        val applicable = options.compatibility
        // Only a FULL loyalty policy counts as support; any other value, including null, takes the
        // else branch.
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
        // A null request has nothing to embed, so a separate format is used; otherwise the
        // request's string form is baked into the format and only the failure fills %s.
        val format = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
        // A non-null failure message is appended to the format; when it is null, the Elvis
        // operator keeps the plain format.
        logger(failure.asFailureException(request), failure.failureMessage?.let { "$format - failure message: $it" } ?: format, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        logger("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, result.scheme, result.store, result)
        val loyaltyToken = result.loyaltyToken
        // A successful result may carry no loyalty token, so null is logged as "not available".
        logger("Loyalty token: %s", loyaltyToken ?: "not available")
    }

}
