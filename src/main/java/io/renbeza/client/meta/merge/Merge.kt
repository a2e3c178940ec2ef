/*
 * Models the store and acquirer-terminal configuration and the transaction records that the
 * Renbeza app reports. Each policy class turns the older Boolean enabled flag into a
 * ClientCompatibility when no explicit value is given. AcquirerConfig replaces the base terminal's
 * empty policies with the configured ones and answers how far an action is supported. StoreConfig
 * finds terminals by processor and gathers their usable application ids. TransactionRecord.read
 * builds a record from a bundle keyed by Record, filling in defaults for a missing currency, type,
 * state and date.
 */
package io.renbeza.client.meta.merge

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Entity
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.domain.TransactionTypes
import io.renbeza.client.meta.callback.ErrorInfo
import io.renbeza.client.meta.callback.errorInfoOf
import io.renbeza.client.meta.protocol.BundleReader
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.request.keys.BundleKeys.Record
import io.renbeza.client.meta.status.TransactionOutcome
import io.renbeza.client.transaction.CardTransactionAction
import java.util.Calendar
import java.util.Currency
import java.util.Locale

// Policies of a processor as configured in the Renbeza app. The Boolean "enabled" is what older
// protocols send; the compatibilities are the merged view over several terminals.

class ProcessingPolicy(val processor: PaymentProcessor? = null, val enabled: Boolean? = null, val details: String? = null,
                       val inherited: Boolean = false, supported: ClientCompatibility? = null, val configurability: Boolean = false) {
    /**
     * An explicit supported value wins. Otherwise enabled true maps to FULL and false to NONE, and
     * a null enabled leaves it null; for example, enabled=false with no supported value gives
     * NONE.
     */
    val supported: ClientCompatibility? = supported ?: enabled?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }
}

class RefundPolicy2(val processor: PaymentProcessor? = null, val enabled: Boolean? = null, val configurability: Boolean = false,
                    linked: ClientCompatibility? = null) {
    /**
     * Same fallback rule for linked refunds: explicit value first, then enabled mapped to FULL or
     * NONE.
     */
    val linked: ClientCompatibility? = linked ?: enabled?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }
}

class SurchargePolicy2(val processor: PaymentProcessor? = null, val enabled: Boolean? = null, val inherited: Boolean = false,
                       supported: ClientCompatibility? = null, val cardHolderConfirmation: ClientCompatibility? = null,
                       val configurability: Boolean = false) {
    /**
     * Same fallback rule for supported; cardHolderConfirmation has no fallback and stays as given.
     */
    val supported: ClientCompatibility? = supported ?: enabled?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }
}

class LoyaltyPolicy2(val processor: PaymentProcessor? = null, val enabled: Boolean? = null, val program: String? = null,
                     val details: String? = null, val configurability: Boolean = false, supported: ClientCompatibility? = null) {
    /**
     * Same fallback rule: an explicit supported value, else FULL or NONE from enabled, else null.
     */
    val supported: ClientCompatibility? = supported ?: enabled?.let { if (it) ClientCompatibility.FULL else ClientCompatibility.NONE }
}

/**
 * Unlike the other policies, enabled=false leaves latest null rather than NONE; only true falls
 * back to FULL.
 */
class CancellationPolicy2(val enabled: Boolean? = null, val processor: PaymentProcessor? = null, val inherited: Boolean = false,
                          latest: ClientCompatibility? = null, val interval: Long? = null, val threshold: Threshold? = null,
                          val configurability: Boolean = false) {
    /** Whether only the latest transaction may be cancelled. */
    val latest: ClientCompatibility? = latest ?: enabled?.let { if (it) ClientCompatibility.FULL else null }

    /** A daily cut-off time of day. */
    data class Threshold(val hour: Int, val minute: Int) : Comparable<Threshold> {
        /**
         * Orders by hour, then minute; for example 9:30 comes before 10:00.
         */
        override fun compareTo(other: Threshold) = compareValuesBy(this, other, { it.hour }, { it.minute })
    }

    /**
     * Milliseconds left at [time] to cancel a transaction made at [transactionDate]: the interval from the
     * transaction, capped by the next cut-off; null without either limit.
     */
    fun remainingTime(transactionDate: Long, time: Long): Long? {
        // This becomes negative once the interval has passed and is not clamped. For example, a
        // transaction at 1000 with interval 60000, read at time 70000, gives -9000.
        val byInterval = interval?.let { transactionDate + it - time }
        val byThreshold = threshold?.let {
            // Calendar.getInstance uses the device's default time zone, so the cut-off is a local
            // time of day.
            val cut = Calendar.getInstance().apply {
                timeInMillis = transactionDate; set(Calendar.HOUR_OF_DAY, it.hour); set(Calendar.MINUTE, it.minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                // A cut-off at or before the transaction moves to the next day. A 23:00
                // transaction with a 22:00 cut-off gets the next day's 22:00; a 21:00 transaction
                // gets the same day's 22:00.
                if (timeInMillis <= transactionDate) add(Calendar.DAY_OF_MONTH, 1)
            }
            // Like the interval, this may be negative once the cut-off has passed.
            cut.timeInMillis - time
        }
        // The tighter limit wins. With only one limit, that limit is returned; with neither, the
        // result is null.
        return listOfNotNull(byInterval, byThreshold).minOrNull()
    }
}

/** A terminal of an acquirer with the policies its processor applies. */
open class AcquirerTerminal(val processor: PaymentProcessor, val name: String?, val terminalId: String, val storeId: String,
                            val providerStoreId: String?) {
    /**
     * The base terminal offers no configurability, and its policies carry only the processor, so
     * every compatibility they derive is null.
     */
    open val configurability: ClientCompatibility = ClientCompatibility.NONE
    open val processingPolicy = ProcessingPolicy(processor)
    open val refundPolicy = RefundPolicy2(processor)
    open val cancellationPolicy = CancellationPolicy2(processor = processor)
    open val surchargePolicy = SurchargePolicy2(processor)
    open val loyaltyPolicy = LoyaltyPolicy2(processor)
}

/** The configuration of one acquirer terminal of the store. */
class AcquirerConfig(
    val protocol: Protocol, processor: PaymentProcessor, terminalId: String?, val acquirerTerminal: String?, acquirerStoreId: String?,
    val supported: List<SupportedApplication>, processing: ProcessingPolicy, refund: RefundPolicy2, cancellation: CancellationPolicy2,
    surcharge: SurchargePolicy2, loyalty: LoyaltyPolicy2, val active: Boolean
) : AcquirerTerminal(processor, processor.name, terminalId ?: "N/A", acquirerStoreId ?: "N/A", null) {
    /**
     * A configured terminal is fully configurable, and the policies passed in replace the base
     * terminal's empty ones.
     */
    override val configurability = ClientCompatibility.FULL
    override val processingPolicy = processing
    override val refundPolicy = refund
    override val cancellationPolicy = cancellation
    override val surchargePolicy = surcharge
    override val loyaltyPolicy = loyalty

    fun cancellationPolicy(): CancellationPolicy2 = cancellationPolicy

    /** How far this terminal supports [action]: card transactions need an active terminal that processes. */
    fun supportedAction(action: Action<*>): ClientCompatibility? = when {
        // An inactive terminal supports nothing, non-card actions included.
        !active -> ClientCompatibility.NONE
        // Card transactions follow the processing policy, which is null when it was built with
        // neither supported nor enabled.
        action is CardTransactionAction<*> -> processingPolicy.supported
        else -> ClientCompatibility.FULL
    }
}

data class SessionDescriptor(val id: Long, val processor: PaymentProcessor?, val acquirerStoreId: String?, val isDefault: Boolean)

data class Store(
    val id: Long, val merchantId: String?, val acquirerStores: List<SessionDescriptor>, val name: String, val address: String?,
    val city: String?, val zipCode: String?, val countryCode: String?, val phone: String?, val email: String?,
    val timeZone: String?, val virtual: Boolean
) {
    /**
     * Takes the default session's store id, else the first session's. It is null for an empty
     * list, and a default session whose id is null does not fall back to the others.
     */
    val acquirerStoreId: String? get() = (acquirerStores.firstOrNull { it.isDefault } ?: acquirerStores.firstOrNull())?.acquirerStoreId
}

enum class TerminalStatus { UNKNOWN, INACTIVE, ACTIVE, BLOCKED }

/** The store's terminal: currencies it takes and the acquirer terminals it has. */
class StoreConfig(
    val protocol: Protocol, val terminal: String, val enabled: Boolean, val serialNumber: String?, val store: Store,
    val supportedCurrencies: Collection<Currency>, val configurations: List<AcquirerConfig>, val created: Long?,
    val updated: Long?, val expires: Long?, val status: TerminalStatus
) {
    /**
     * Returns the first configuration for the processor. Every configuration has a non-null
     * processor, so a null argument finds none.
     */
    fun acquirerTerminal(processor: PaymentProcessor?): AcquirerConfig? = configurations.firstOrNull { it.processor == processor }

    /**
     * Flattens all terminals' supported applications, drops those at NONE and keys the rest by
     * aid. When an aid appears on several terminals, the last one wins.
     */
    fun getSupportedApplicationIds(): Map<String, ApplicationId> =
            configurations.flatMap { it.supported }.filter { it.compatibility != ClientCompatibility.NONE }
                    .associate { it.application.aid to it.application }
}

class ApplicationId(id: String, val name: String, val description: String?) : Aid(id)
data class SupportedApplication(val application: ApplicationId, val index: Int, val compatibility: ClientCompatibility)

data class ServiceDescriptor(val id: Int, val name: String?) {
    companion object { fun of(id: Int, name: String?) = ServiceDescriptor(id, name) }
}

data class MergedProcessor(val id: String?, val processor: PaymentProcessor, val name: String?, val acquirerTerminalId: String?, val acquirerStoreId: String?)
data class SchemeToken(val token: String, val scheme: Scheme?)

/** What the card tells once tapped: the processor and scheme that will process the transaction. */
data class TransactionProfile(val processorName: String?, val scheme: Scheme? = null, val aid: String? = null)

data class LoyaltyToken2(val token: String, val scheme: Scheme?, val profile: TransactionProfile? = null) {
    /**
     * Replaces only the profile; token and scheme are kept.
     */
    fun withProfile(profile: TransactionProfile?) = copy(profile = profile)
}

/** Summary of a transaction's processing. */
data class TransactionSummary(
    val requestId: String?, val entity: Entity?, val source: Tier?, val result: Int?, val scheme: Scheme?,
    val receiptToken: String?, val status: Status, val startedAt: Long?, val updatedAt: Long?, val posData: PersistableBundle?
) {
    data class Status(val outcome: TransactionOutcome, val code: Int? = null)

    /**
     * Maps each listed outcome to the transaction state of the same name.
     */
    val state: TransactionState
        get() = when (status.outcome) {
            TransactionOutcome.COMPLETED -> TransactionState.COMPLETED
            TransactionOutcome.DECLINED -> TransactionState.DECLINED
            TransactionOutcome.CANCELLED -> TransactionState.CANCELLED
            TransactionOutcome.FAILED -> TransactionState.FAILED
            TransactionOutcome.PROCESSING -> TransactionState.PROCESSING
        }
}

/** A transaction as the Renbeza app records it. */
data class TransactionRecord(
    val id: String?, val entity: Entity?, val origin: Tier?, val requestId: String?, val posReferenceNumber: String?,
    val terminalId: String?, val batchNumber: String?, val batchType: BatchType?, val auditNumber: String?, val storeId: String?,
    val acquirerId: String?, val acquirerName: String?, val partialPan: String?, val par: String?, val date: Long, val time: Long?,
    val cardStored: Boolean?, val cardToken: CardToken?, val cardKind: String?, val scheme: Scheme?, val type: TransactionType,
    val state: TransactionState, val amount: Amount, val surcharge: Amount?, val tip: Tip?, val currencyCode: String?,
    val cvm: String?, val summary: TransactionSummary?, val posData: PersistableBundle?, val extras: PersistableBundle?
) {
    fun requestId() = requestId
    /**
     * Derived from acquirerName on every call, not stored.
     */
    fun processor(): PaymentProcessor = DomainUtil.getProcessor(acquirerName)
    fun date() = date

    /** The host's response code, when it sent one. */
    fun responseInfo(): ErrorInfo? = (summary?.result ?: extras?.let { BundleReader.get<Int>(it, Record.RESPONSE_CODE) })
            ?.let { errorInfoOf(it, Tier.REMOTE) }

    /**
     * Keeps only a subset of the record's fields, with the processor taken from acquirerName.
     */
    fun toTransaction() = Transaction(requestId, state, type, amount, date, scheme, processor(), posReferenceNumber, terminalId, surcharge, tip)

    companion object {
        /** Reads a record bundle (keys [Record]); null without one. */
        fun read(bundle: PersistableBundle?): TransactionRecord? {
            bundle ?: return null
            // Missing keys read as null.
            fun s(key: String) = bundle.getString(key)
            // A missing currency defaults to "EUR" for both the amount and currencyCode.
            val currency = s(Record.CURRENCY) ?: "EUR"
            // Reading the boxed Integer type lets a missing scheme id stay null instead of
            // becoming 0.
            val schemeId = BundleReader.get(bundle, Record.SCHEME_ID, Int::class.javaObjectType)
            // Only the response code is copied into extras. The record has no summary, so
            // responseInfo can read the code only from extras.
            val extras = PersistableBundle().also { e -> BundleReader.get(bundle, Record.RESPONSE_CODE, Int::class.javaObjectType)?.let { e.putInt(Record.RESPONSE_CODE, it) } }
            // Read records always have entity HOST and origin REMOTE, and the processor string
            // fills both acquirerId and acquirerName. Type and state names are upper-cased with
            // Locale.ROOT before valueOf, so "purchase" matches PURCHASE. A missing type gives
            // PURCHASE, a missing state PROCESSING, a missing date the current time, and a missing
            // amount 0.
            return TransactionRecord(
                s(Record.ID), Entity.HOST, Tier.REMOTE, s(Record.REQUEST_ID), s(Record.POS_REFERENCE), s(Record.TERMINAL_ID),
                s(Record.BATCH_NUMBER), null, s(Record.AUDIT_NUMBER), null, s(Record.PROCESSOR), s(Record.PROCESSOR),
                s(Record.PARTIAL_PAN), null, bundle.getLong(Record.DATE, System.currentTimeMillis()), null, null, null, null,
                schemeId?.let { DomainUtil.schemeOf(it, s(Record.SCHEME_NAME)) },
                s(Record.TYPE)?.let { TransactionTypes.valueOf(it.uppercase(Locale.ROOT)) } ?: TransactionTypes.PURCHASE,
                s(Record.STATE)?.let { TransactionState.valueOf(it.uppercase(Locale.ROOT)) } ?: TransactionState.PROCESSING,
                Amount(bundle.getLong(Record.AMOUNT), currency), null, null, currency, null, null, null, extras)
        }
    }
}
