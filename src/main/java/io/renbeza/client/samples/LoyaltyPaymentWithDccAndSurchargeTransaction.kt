/*
 * Loyalty sample that also builds PurchaseParameters with DCC and surcharge settings, then logs
 * for loyalty, DCC and surcharge whether the acquirer terminal supports each. The scheme, DCC and
 * surcharge constructor values only feed the parameters builder. paymentAmount answers the amount
 * callback, while dccOption and surchargeOption are labels placed in log text and, in onSuccess,
 * compared with "with" and "without" to choose what to report. onCardData checks the card currency
 * against the terminal's supported currencies, and onFailure maps failure codes to reasons.
 */
package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ClientCompatibility.FULL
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
import io.renbeza.client.transaction.PurchaseParameters
import io.renbeza.client.transaction.TransactionRequestOptions

/**
 * The DCC and surcharge flags are nullable and go to the builder as given; only paymentAmount,
 * logger and the two option strings are kept as properties.
 */
class LoyaltyPaymentWithDccAndSurchargeTransaction(private val paymentAmount: Amount, scheme: Scheme, dccEnabled: Boolean?, dccCompatibility: ClientCompatibility?, dccSupportability: ClientCompatibility?, surchargeEnabled: Boolean?, private val logger: Logger, private val dccOption: String, private val surchargeOption: String) : LoyaltyTransaction {

    /**
     * Built once per instance at construction; onCardData later reads parameters.dcc so the DCC
     * settings given here take priority over the request-level ones.
     */
    override val parameters = PurchaseParameters.Builder()
            .amount(paymentAmount).scheme(scheme)
            .dcc(dccEnabled, dccCompatibility, dccSupportability)
            .surcharge(surchargeEnabled)
            .build()

    override fun onAmount(request: Request, @ShortLived loyaltyToken: LoyaltyToken, response: Action.Callback<Amount>) {
        val acquirerAid = loyaltyToken.acquirerAid
        logger("Incoming loyalty token from %s processor: %s -> (%s, %s, %s, %s, %s)", acquirerAid?.let(DomainUtil::getProcessor), request, loyaltyToken.token, loyaltyToken.scheme, loyaltyToken.partialPan, loyaltyToken.aid, acquirerAid)
        // Reply to the amount callback with the payment amount
        a.a(2, paymentAmount, response, request)
    }

    override fun onCardData(request: Request, type: TransactionType, cardData: CardData) {
        val options = request.options() as TransactionRequestOptions
        val acquirerTerminal = cardData.acquirerAid.acquirerTerminal
        val loyalty = acquirerTerminal.loyaltyPolicy
        val dcc = acquirerTerminal.dccPolicy
        val surcharge = acquirerTerminal.surchargePolicy
        val loyaltySupportability = loyalty.supported
        val dccSupportability = dcc.supported
        val surchargeSupportability = surcharge.supported
        // The supported currencies come from the request's terminal capabilities, not from the
        // acquirer terminal.
        val terminalCurrencies = request.capabilities.terminal.supportedCurrencies
        val currency = cardData.cardCurrency
        logger("Card data read in Renbeza app for loyalty payment %s dcc and %s surcharge: %s -> %s: (%s ~ %s): %s", dccOption, surchargeOption, cardData.aid, cardData.acquirerAid, currency ?: "no card currency", terminalCurrencies, cardData)
        // Three outcomes: a missing card currency gives "unknown"; otherwise membership in the
        // terminal currencies gives "supported" or "unsupported". This string is compared again
        // below to choose the with/without wording.
        val currencySupport = currency?.let { c -> if (c in terminalCurrencies) "supported" else "unsupported" } ?: "unknown"
        val loyaltyImplicitOption = options.compatibility
        val loyaltyImplicitApplicability = options.supportability
        // Each DCC setting falls back to the request options only when null; for example, a null
        // dccCompatibility passed to the constructor yields options.compatibility.
        val dccImplicitOption = parameters.dcc.compatibility ?: options.compatibility
        val dccImplicitApplicability = parameters.dcc.supportability ?: options.supportability
        // Loyalty and surcharge have no per-transaction overrides, so they use the request options
        // directly.
        val surchargeImplicitOption = options.compatibility
        val surchargeImplicitApplicability = options.supportability
        // Each feature is checked on its own, so one feature's result never changes another's log;
        // only FULL counts as support, and null is worded "may" rather than "does".
        if (loyaltySupportability == FULL) {
            logger("Payment processor *does* support loyalty, transaction will continue *with%s* loyalty with %s supportability and %s compatibility for %s card currency: %s",
                    if (currencySupport == "supported") "out" else "", loyaltyImplicitApplicability, loyaltyImplicitOption, currencySupport, acquirerTerminal)
        } else {
            logger("Payment processor %s *not* support loyalty, transaction %s because %s supportability is specified: %s",
                    if (loyaltySupportability == null) "may" else "does",
                    if (loyaltyImplicitOption == FULL) if (loyaltySupportability == null) "may fail" else "will fail" else "will continue",
                    loyaltyImplicitOption, acquirerTerminal)
        }
        if (dccSupportability == FULL) {
            logger("Payment processor *does* support dcc, transaction will continue *with%s* dcc with %s supportability and %s compatibility for %s card currency: %s",
                    if (currencySupport == "supported") "out" else "", dccImplicitApplicability, dccImplicitOption, currencySupport, acquirerTerminal)
        } else {
            logger("Payment processor %s *not* support dcc, transaction %s because %s supportability is specified: %s",
                    if (dccSupportability == null) "may" else "does",
                    if (dccImplicitOption == FULL) if (dccSupportability == null) "may fail" else "will fail" else "will continue",
                    dccImplicitOption, acquirerTerminal)
        }
        if (surchargeSupportability == FULL) {
            logger("Payment processor *does* support surcharge, transaction will continue *with* surcharge with %s supportability and %s compatibility: %s",
                    surchargeImplicitApplicability, surchargeImplicitOption, acquirerTerminal)
        } else {
            logger("Payment processor %s *not* support surcharge, transaction %s because %s supportability is specified: %s",
                    if (surchargeSupportability == null) "may" else "does",
                    if (surchargeImplicitOption == FULL) if (surchargeSupportability == null) "may fail" else "will fail" else "will continue",
                    surchargeImplicitOption, acquirerTerminal)
        }
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // A null request has no capabilities to read, so the code lookup happens only in the
        // non-null branch, where code 200 pulls the SDK version from request.capabilities.
        val format = if (request == null) "Could not get request id for loyalty payment $dccOption dcc and $surchargeOption surcharge: %s" else "Could not process loyalty payment $dccOption dcc and $surchargeOption surcharge: $request -> " + when (failure.code) {
            200 -> "incompatible Renbeza SDK: ${request.capabilities.descriptor.sdkVersion}"
            1420 -> "loyalty not available"
            1400 -> "loyalty not supported"
            1398 -> "feature(s) not supported"
            1399 -> "feature(s) not available"
            1700 -> "dcc not supported"
            1720 -> "dcc not available"
            1600 -> "surcharge not supported"
            1620 -> "surcharge not available"
            else -> "other failure"
        } + ": %s"
        // A non-null failure message is appended to whichever format was built; otherwise the
        // plain format is used.
        logger(failure.asFailureException(request), failure.failureMessage?.let { "$format - failure message: $it" } ?: format, failure)
    }

    override fun onSuccess(request: Request, result: Transaction) {
        // A result counts as a loyalty payment only when it carries a loyalty token; this chooses
        // the "loyalty " prefix in the log.
        val isLoyaltyTransaction = result.loyaltyToken != null
        val currency = result.amount.currency
        // convertedCurrency is null when result.dcc or its amount is null, and the comparison
        // below then reports "changed" for any non-null currency.
        val convertedCurrency = result.dcc?.amount?.currency
        // Any option string other than "with" or "without" is logged as ignored; with "with", a
        // null result.dcc means the card holder did not choose DCC.
        val dccFeature = if (dccOption == "with") result.dcc ?: "dcc not chosen by card holder" else if (dccOption == "without") "dcc not enabled" else "dcc ignored"
        // Same rule as for DCC: with "with", a null result.surcharge is reported as no surcharge
        // applied.
        val surchargeFeature = if (surchargeOption == "with") result.surcharge ?: "no surcharge applied" else if (surchargeOption == "without") "surcharge not enabled" else "surcharge ignored"
        logger("Processed %spayment %s dcc with %s currency and %s surcharge: (%s, %s) -> (%s, %s): %s", if (isLoyaltyTransaction) "loyalty " else "", dccOption, if (currency == convertedCurrency) "same" else "changed", surchargeOption, convertedCurrency, currency, dccFeature, surchargeFeature, result)
    }

}
