/*
 * Implements a loyalty transaction that supplies a fixed amount, an optional scheme and an
 * optional dcc flag through its getters, and reports each callback through the logger. When a
 * loyalty token arrives in onAmount, it is logged and the stored amount is sent back through
 * AmountCallbacks. The outcome then arrives in onFailure or onSuccess. Both build their text
 * around dccChoice: "with" and "without" get specific wording, and any other value is reported as
 * ignored.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.callback.AmountCallbacks
import io.renbeza.client.transaction.LoyaltyTransaction

/**
 * Example of a loyalty payment with dynamic currency conversion (DCC).
 *
 * @param amount - amount, see [LoyaltyTransaction.getAmount].
 * @param scheme - scheme, see [LoyaltyTransaction.getScheme].
 * @param dcc - dcc, see [LoyaltyTransaction.getDcc].
 * @param logger - logger, used to print, display or log loyalty token and
 * transaction results.
 */
internal class LoyaltyTransactionWithDccSampleLoyaltyPayment(
    private val amount: Amount,
    private val scheme: Scheme?,
    private val dcc: Boolean?,
    private val logger: Logger,
    private val dccChoice: String
) : LoyaltyTransaction {

    override fun getAmount(): Amount {
        return amount
    }

    override fun onAmount(
        request: Request,
        @ShortLived loyaltyToken: LoyaltyToken,
        callback: Action.Callback<Amount>
    ) {

        // The processor is looked up only when the token carries an acquirer AID; otherwise null
        // is printed in its place.
        logger.invoke(
            "Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s)",
            loyaltyToken.acquirerAid?.let { DomainUtil.getProcessor(it) },
            request,
            loyaltyToken.token,
            loyaltyToken.scheme,
            loyaltyToken.partialPan,
            loyaltyToken.aid,
            loyaltyToken.acquirerAid
        )

        // Replies with the amount given at construction, so nothing read from the token changes
        // what is passed back.
        AmountCallbacks.respond(2, amount, callback, request)
    }

    override fun getScheme(): Scheme? {
        return scheme
    }

    override fun getDcc(): Boolean? {
        return dcc
    }

    override fun onFailure(
        manager: Manager<*>,
        request: Request?,
        failure: Failure
    ) {
        // failure.code is mapped to a label only when request is non-null, and codes absent from
        // the when become "other failure". Both forms end in one %s, which the failure argument
        // fills.
        var message =
            if (request == null) "Could not get request id for loyalty payment $dccChoice dcc: %s"
            else "Could not process loyalty payment $dccChoice dcc: $request -> ${
                when (failure.code) {
                    200 -> "incompatible Renbeza SDK: ${request.capabilities.descriptor.sdkVersion}"
                    1398 -> "feature(s) not supported"
                    1400 -> "loyalty not supported"
                    1700 -> "dcc not supported"
                    else -> "other failure"
                }
            }: %s"
        failure.failureMessage?.let {
            message += " - failure message: $it"
        }
        logger.invoke(failure.asFailureException(request), message, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        // True whenever the result carries a loyalty token, which adds the "loyalty " prefix to
        // the log line.
        val loyalty = result.loyaltyToken?.let { true } ?: false
        val dccChanged = result.amount.currency != result.dcc?.amount?.currency
        // For "with", the result's dcc object is printed, or a note that the card holder did not
        // choose it when it is null.
        val dccInfo = when (dccChoice) {
            "with" -> result.dcc ?: "dcc not chosen by card holder"
            "without" -> "dcc not enabled"
            else -> "dcc ignored"
        }
        logger.invoke(
            "Processed %spayment %s dcc with %s currency: (%s, %s) -> %s: %s",
            if (loyalty) "loyalty " else "",
            dccChoice,
            if (dccChanged) "changed" else "same",
            result.dcc?.amount?.currency,
            result.amount.currency,
            dccInfo,
            result
        )
    }

}
