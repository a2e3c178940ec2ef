/*
 * Holds the payment values the client passes around: amounts in minor units, schemes, processors,
 * policies, transactions, and the integrator identity with its builder. Lookups by code ignore
 * case. Country.of accepts alpha-2 or alpha-3 codes, Currencies uppercases the code before asking
 * java.util.Currency, and DomainUtil maps processor names onto the shared NETS and UNKNOWN
 * constants. Integrator.Builder collects the fields, and build checks that an id and a secret were
 * set, filling in a Kotlin environment and the PRODUCTION target when they were not given.
 */
package io.renbeza.client.domain

import io.renbeza.client.ClientCompatibility
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.merge.StoreConfig
import java.util.Currency
import java.util.Locale

/** An amount in minor units of its currency, e.g. 1250 EUR is 12.50 EUR. */
data class Amount(val minor: Long, val currency: Currency) {
    /**
     * Throws IllegalArgumentException from Currency.getInstance for an unknown ISO 4217 code;
     * "eur" works because Currencies.of uppercases it first.
     */
    constructor(minor: Long, currencyCode: String) : this(minor, Currencies.of(currencyCode))
    /**
     * Prints minor units, not a decimal: Amount(1250, "EUR") shows as "1250 EUR".
     */
    override fun toString() = "$minor ${currency.currencyCode}"
}

data class Scheme(val id: Int, val name: String?) {
    companion object {
        /** No particular scheme: the card decides. */
        @JvmField val NO_SCHEME = Scheme(0, "N/A")
    }
}

open class Aid(val aid: String) {
    /**
     * Equality and hash use only the aid string, so two instances, even of different subclasses,
     * compare equal when their aid matches.
     */
    override fun equals(other: Any?) = other is Aid && other.aid == aid
    override fun hashCode() = aid.hashCode()
    override fun toString() = aid
}

enum class BatchType { AUTOMATIC, MANUAL }

enum class Country(val alpha2: String, val alpha3: String, val numeric: Int, val language: String) {
    Denmark("DK", "DNK", 208, "da"), UnitedStatesOfAmerica("US", "USA", 840, "en");

    /**
     * Builds for example da_DK for Denmark, a locale with a country, which Currency.getInstance
     * needs in order to give DKK.
     */
    fun locale(): Locale = Locale(language, alpha2)
    fun currency(): Currency = Currency.getInstance(locale())

    companion object {
        // Compares the code with alpha-2 and alpha-3 ignoring case, so "dk", "DNK" and "Dnk" all
        // give Denmark; a null or unknown code gives null.
        fun of(code: String?): Country? = values().firstOrNull { it.alpha2.equals(code, true) || it.alpha3.equals(code, true) }
    }
}

object Currencies {
    /**
     * Unlike of, an unknown or null code gives null instead of throwing.
     */
    fun get(code: String?): Currency? = code?.let { runCatching { Currency.getInstance(it.uppercase(Locale.ROOT)) }.getOrNull() }
    fun of(code: String): Currency = Currency.getInstance(code.uppercase(Locale.ROOT))
}

data class PaymentProcessor(val name: String) { override fun toString() = name }

object PaymentProcessors {
    @JvmField val NETS = PaymentProcessor("NETS")
    @JvmField val UNKNOWN = PaymentProcessor("UNKNOWN")
}

data class PaymentServiceProvider(val id: String, val name: String?)
data class CardToken(val token: String, val provider: PaymentServiceProvider?)
data class Tip(val amount: Amount, val employeeReference: String? = null)

data class DccPolicy(val derived: Boolean, val supported: ClientCompatibility?, val processor: PaymentProcessor? = null)
data class SurchargePolicy(val derived: Boolean, val supported: ClientCompatibility?, val cardHolderConfirmation: ClientCompatibility?, val processor: PaymentProcessor? = null)
data class LoyaltyPolicy(val derived: Boolean, val supported: ClientCompatibility?, val processor: PaymentProcessor? = null)
data class RefundPolicy(val derived: Boolean, val linked: ClientCompatibility?, val processor: PaymentProcessor? = null)
/**
 * Deadline keeps hour and minute as plain ints with no range check, so values such as 25 and 70
 * are accepted as given.
 */
data class CancellationPolicy(val derived: Boolean, val latest: ClientCompatibility?, val deadline: Deadline?, val interval: Number?, val processor: PaymentProcessor? = null) {
    data class Deadline(val hour: Int, val minute: Int)
}

/** Transaction states; a final state no longer changes. */
enum class TransactionState(val final: Boolean) {
    /**
     * Only PROCESSING is non-final.
     */
    PROCESSING(false), COMPLETED(true), DECLINED(true), CANCELLED(true), FAILED(true)
}
typealias TransactionStates = TransactionState

enum class TransactionTypes { PURCHASE, REFUND }
typealias TransactionType = TransactionTypes

/** A payment transaction as processed by the Renbeza app. */
data class Transaction(
    val requestId: String?,
    val state: TransactionState,
    val type: TransactionType,
    val amount: Amount,
    val date: Long,
    val scheme: Scheme? = null,
    val processor: PaymentProcessor? = null,
    val posReferenceNumber: String? = null,
    val terminalId: String? = null,
    val surcharge: Amount? = null,
    val tip: Tip? = null
)

object DomainUtil {
    /**
     * An empty or null name gives UNKNOWN, and any case of "nets" gives the shared NETS constant.
     * Any other name becomes a new uppercased processor, so "acme" turns into
     * PaymentProcessor("ACME"); as a data class it still equals any other processor with that
     * name.
     */
    @JvmStatic fun getProcessor(name: String?): PaymentProcessor = when {
        name.isNullOrEmpty() -> PaymentProcessors.UNKNOWN
        name.equals(PaymentProcessors.NETS.name, true) -> PaymentProcessors.NETS
        else -> PaymentProcessor(name.uppercase(Locale.ROOT))
    }
    /**
     * An id of 0 always gives the NO_SCHEME constant whatever name is passed, so Scheme(0, "N/A")
     * is the one form of no scheme.
     */
    @JvmStatic fun schemeOf(id: Int, name: String?): Scheme = if (id == Scheme.NO_SCHEME.id) Scheme.NO_SCHEME else Scheme(id, name)
    /**
     * Matches the enum names ignoring case; a null or unmatched name gives null.
     */
    @JvmStatic fun batchTypeOf(name: String?): BatchType? = BatchType.values().firstOrNull { it.name.equals(name, true) }
}

object TerminalUtil {
    /** A terminal id of the form "PROCESSOR:id" names its processor. */
    fun processor(terminalId: String?): PaymentProcessor? =
            terminalId?.substringBefore(':', "")?.takeIf { it.isNotEmpty() }?.let { DomainUtil.getProcessor(it) }
    /**
     * One entry per configuration, in order, with duplicates kept.
     */
    fun processors(config: StoreConfig): List<PaymentProcessor> = config.configurations.map { it.processor }
}

/** Where the integrating app runs; [appId] identifies the app installation. */
open class IntegratorEnvironment(val description: String, val appId: Any?) {
    class KotlinEnvironment(description: String, appId: Any?) : IntegratorEnvironment(description, appId)
    class JavaEnvironment(description: String, appId: Any?) : IntegratorEnvironment(description, appId)
    class MauiEnvironment(description: String, appId: Any?) : IntegratorEnvironment(description, appId)
    class XamarinEnvironment(description: String, appId: Any?) : IntegratorEnvironment(description, appId)

    /**
     * Derives the type from the runtime class: JavaEnvironment gives "java", XamarinEnvironment
     * gives "xamarin", and DiscoveryEnvironment gives "discovery".
     */
    fun environmentType(): String = javaClass.simpleName.removeSuffix("Environment").lowercase(Locale.ROOT)
    override fun toString() = "${environmentType()}:$description"
}

class DiscoveryEnvironment(description: String, appId: Any?) : IntegratorEnvironment(description, appId)

/** The integrator of the POS app: its id, merchant, secret and environment, and the Renbeza targets it uses. */
class Integrator(
    val id: String,
    val merchant: String?,
    val secret: CharArray,
    val environment: IntegratorEnvironment,
    val target: RenbezaTarget,
    val targetApps: List<RenbezaTargetApp>?,
    val label: String?
) {
    /** The host apps to bind to: the given ones, or the Renbeza app for the target. */
    val apps: List<RenbezaTargetApp>
        get() = targetApps?.takeIf { it.isNotEmpty() } ?: listOf(RenbezaTargetApp(RenbezaTargetApp.HOST_PACKAGE, target))

    /**
     * The secret is left out, so printing an integrator does not show it.
     */
    override fun toString() = "Integrator($id, $merchant, $environment, $target, $label)"

    class Builder {
        private var id: String? = null
        private var merchant: String? = null
        private var secret: CharArray? = null
        private var environment: IntegratorEnvironment? = null
        /**
         * PRODUCTION unless target() is called.
         */
        private var target = RenbezaTarget.PRODUCTION
        private var targetApps: List<RenbezaTargetApp>? = null
        private var label: String? = null

        fun id(id: String, merchant: String?) = apply { this.id = id; this.merchant = merchant }
        fun secret(secret: CharArray) = apply { this.secret = secret }
        fun javaEnvironment(description: String, appId: Any?) = apply { environment = IntegratorEnvironment.JavaEnvironment(description, appId) }
        fun label(label: String?) = apply { this.label = label }
        fun target(target: RenbezaTarget) = apply { this.target = target }

        /**
         * Throws IllegalArgumentException with "!id" or "!secret" when those were not set. A
         * missing environment becomes a KotlinEnvironment with an empty description. targetApps
         * has no setter in this builder, so it stays null and apps falls back to the host package.
         */
        fun build(): Integrator = Integrator(
                requireNotNull(id) { "!id" }, merchant, requireNotNull(secret) { "!secret" },
                environment ?: IntegratorEnvironment.KotlinEnvironment("", null), target, targetApps, label)
    }
}
