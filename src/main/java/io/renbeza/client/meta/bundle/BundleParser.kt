/*
 * Turns PersistableBundle payloads into the client's domain objects: sessions, acquirer terminals,
 * schemes, acquirer configurations with their policies and application lists, store
 * configurations, localized texts and stores, plus helpers that map failures to ErrorInfo. Readers
 * nest: readStore uses readAcquirerStores and readSession, parseStoreConfig uses readTerminals,
 * readTerminal and the policy readers, and its legacy branch uses readDescriptor and
 * readApplicationId. List-valued entries go through one repeated walk that sizes the list, reads
 * optional paging metadata and parses each indexed item. A null Logger2 selects strict
 * ParseMode.FULL, where one bad item fails the list, while a logger selects PARTIAL, where bad
 * items are counted, logged and skipped. Several readers compare the Protocol against protocol
 * thresholds to choose between older and newer layouts.
 */
package io.renbeza.client.meta.bundle

import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.ClientUtil
import io.renbeza.client.Failure
import io.renbeza.client.Tier
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.TerminalUtil
import io.renbeza.client.meta.api.schema.LocalizedInfoKeys
import io.renbeza.client.meta.api.schema.entity.AcquirerConfigKeys
import io.renbeza.client.meta.api.schema.entity.AcquirerKeys
import io.renbeza.client.meta.api.schema.entity.AcquirerStoreKeys
import io.renbeza.client.meta.api.schema.entity.ApplicationIdKeys
import io.renbeza.client.meta.api.schema.entity.CommonKeys
import io.renbeza.client.meta.api.schema.entity.ListKeys
import io.renbeza.client.meta.api.schema.entity.PolicyKeys
import io.renbeza.client.meta.api.schema.entity.SchemeKeys
import io.renbeza.client.meta.api.schema.entity.ServiceDescriptorKeys
import io.renbeza.client.meta.api.schema.entity.StoreKeys
import io.renbeza.client.meta.api.schema.entity.SupportedApplicationKeys
import io.renbeza.client.meta.api.schema.entity.TerminalInfoKeys
import io.renbeza.client.meta.api.schema.legacy.LegacyKeys
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.ErrorInfo
import io.renbeza.client.meta.callback.LocalizedInfo
import io.renbeza.client.meta.callback.errorInfoOf
import io.renbeza.client.meta.h.LogMessage
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.merge.AcquirerConfig
import io.renbeza.client.meta.merge.AcquirerTerminal
import io.renbeza.client.meta.merge.ApplicationId
import io.renbeza.client.meta.merge.CancellationPolicy2
import io.renbeza.client.meta.merge.LoyaltyPolicy2
import io.renbeza.client.meta.merge.ProcessingPolicy
import io.renbeza.client.meta.merge.RefundPolicy2
import io.renbeza.client.meta.merge.ServiceDescriptor
import io.renbeza.client.meta.merge.SessionDescriptor
import io.renbeza.client.meta.merge.Store
import io.renbeza.client.meta.merge.StoreConfig
import io.renbeza.client.meta.merge.SupportedApplication
import io.renbeza.client.meta.merge.SurchargePolicy2
import io.renbeza.client.meta.merge.TerminalStatus
import io.renbeza.client.meta.protocol.BundleException
import io.renbeza.client.meta.protocol.Ordering
import io.renbeza.client.meta.protocol.PagedList
import io.renbeza.client.meta.protocol.ParseMode
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.read
import io.renbeza.client.meta.protocol.readItem
import io.renbeza.client.meta.protocol.readRequired
import io.renbeza.client.meta.protocol.readRequiredPair
import io.renbeza.client.meta.protocol.readValue
import io.renbeza.client.meta.util.sameElements

import java.util.Currency
import java.util.Locale

const val CODE_100 = 100

const val CODE_101 = 101

const val CODE_110 = 110

const val CODE_120 = 120

const val CODE_200 = 200

const val CODE_320 = 320

const val CODE_450 = 450

const val CODE_470 = 470

const val CODE_480 = 480

const val CODE_481 = 481

const val CODE_490 = 490

const val CODE_500 = 500

const val CODE_510 = 510

const val CODE_520 = 520

const val CODE_600 = 600

const val CODE_999 = 999

/**
 * Returns a LogMarshaller typed as Unmarshaller; the logger defaults to the client's own log, so
 * callers pass one only to override it.
 */
fun newLogMarshaller(client: ClientContext, log: Logger2 = client.log): Unmarshaller = LogMarshaller(client, log)

/**
 * Same default as newLogMarshaller: without an explicit logger the HeaderMarshaller writes to
 * client.log.
 */
fun newHeaderMarshaller(client: ClientContext, log: Logger2 = client.log): BundleMarshaller =
    HeaderMarshaller(client, log)

/**
 * Reads one acquirer store entry into a SessionDescriptor owned by the given store id; unlike the
 * tolerant readers below it never returns null and throws BundleException instead, which lets the
 * loop in readAcquirerStores count or rethrow each failing item.
 */
fun readSession(data: PersistableBundle?, protocol: Protocol, id: Long): SessionDescriptor {
    // Null and empty bundles are both rejected, with no cause attached since nothing was read.
    if (data == null || data.isEmpty) throw BundleException(protocol, data, null, null)
    return try {
        val stateToken = readRequired(data, AcquirerStoreKeys.processor, protocol)
        // The processor token from the bundle is resolved to a PaymentProcessor through the
        // default TypeResolver before the descriptor is built.
        val acquirerId = TypeResolver.Default.valueOf(PaymentProcessor::class.java, stateToken)
        val initializedKds = readRequired(data, AcquirerStoreKeys.acquirerStoreId, protocol)
        val deviceManagedTerminal = readRequired(data, AcquirerStoreKeys.isDefault, protocol)
        SessionDescriptor(id, acquirerId, initializedKds, deviceManagedTerminal)
    } catch (t: Throwable) {
        // Every failure, including a missing required key or an unresolvable processor, is
        // rewrapped so the caller sees one BundleException carrying the offending bundle.
        throw BundleException(protocol, data, null, t)
    }
}

/**
 * Builds an AcquirerTerminal from an acquirer bundle, returning null for null or empty input and,
 * after logging when a logger is given, for any parse failure. The terminalId and acquirerStoreId
 * arguments are only used by the older-protocol branch.
 */
fun readDescriptor(
    data: PersistableBundle?,
    terminalId: String?,
    acquirerStoreId: String?,
    protocol: Protocol,
    log: Logger2?
): AcquirerTerminal? =
    if (data == null || data.isEmpty) null
    else try {
        val name = read(data, AcquirerKeys.name)
        // From acquirerStoresProtocol on, the bundle itself must carry terminal and store ids;
        // readRequired throws if either is missing, which ends in the null result below.
        if (protocol >= acquirerStoresProtocol) {
            val acquirerId = read(data, AcquirerKeys.processor)
            val acquirer = TypeResolver.Default.valueOf(PaymentProcessor::class.java, acquirerId)
            val terminal = readRequired(data, AcquirerKeys.terminalId, protocol)
            val storeId = readRequired(data, CommonKeys.storeId, protocol)
            val providerStoreId = read(data, AcquirerKeys.providerStoreId)
            AcquirerTerminal(acquirer, name, terminal, storeId, providerStoreId)
        } else {
            // Older layout: the processor name comes from the bundle, else from the processor
            // TerminalUtil derives from terminalId, else from the acquirer's display name, tried
            // in that order.
            val acquirerId = read(data, AcquirerKeys.processor) ?: TerminalUtil.processor(terminalId)
                ?.name ?: name
            val acquirer = TypeResolver.Default.valueOf(PaymentProcessor::class.java, acquirerId)
            // A missing display name falls back to the resolved processor's name, so the terminal
            // has a name on this branch.
            @Suppress("NAME_SHADOWING") val name = name ?: acquirer.name
            // Ids the caller could not supply become the literal N/A rather than null.
            val terminal = terminalId ?: "N/A"
            val storeId = acquirerStoreId ?: "N/A"
            val providerStoreId = read(data, AcquirerKeys.providerStoreId) ?: "N/A"
            AcquirerTerminal(acquirer, name, terminal, storeId, providerStoreId)
        }
    } catch (t: Throwable) {
        // The failure is logged at level 6 with the bundle and the throwable, then swallowed so a
        // broken acquirer entry yields null instead of an exception.
        log?.logFailure(
            6, t,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            data, t
        )
        null
    }

/**
 * Reads a card scheme. With optional set, a missing id is treated as Scheme.NO_SCHEME; without it
 * the id is required. Both a NO_SCHEME id and any failure give null.
 */
fun readScheme(
    data: PersistableBundle?,
    protocol: Protocol,
    log: Logger2?,
    optional: Boolean = false
): Scheme? =
    if (data == null || data.isEmpty) null
    else try {
        val id: Int =
            if (optional) read(data, SchemeKeys.id) ?: Scheme.NO_SCHEME.id
            else readRequired(data, SchemeKeys.id, protocol)
        // Example: optional true and no id entry give NO_SCHEME.id here, so the result is null
        // rather than a scheme looked up by DomainUtil.
        if (id == Scheme.NO_SCHEME.id) null
        else DomainUtil.schemeOf(id, read(data, SchemeKeys.name))
    } catch (t: Throwable) {
        log?.logFailure(
            6, t,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            data, t
        )
        null
    }

/**
 * A ClientFailure carries its own error, which is snapshotted; any other Failure becomes an
 * ErrorInfo with its code negated, e.g. code 7 becomes -7, and its origin kept.
 */
fun Failure.toErrorInfo(): ErrorInfo =
    if (this is ClientFailure) response.error.snapshot()
    else errorInfoOf(-code, origin)

/**
 * Prefers the detailed error over the plain one. For a ClientFailure a null detail returns null at
 * once, so the int fallback is not reached, and a detail code of 0 counts as no detail. For other
 * failures a null or zero detailedCode counts as none, and otherwise the code is negated as in
 * toErrorInfo.
 */
fun Failure.toErrorInfoOrNull(int: Int? = null): ErrorInfo? {
    val info = if (this is ClientFailure) {
        val detail = response.detail ?: return null
        if (detail.code == 0) null else detail.snapshot()
    } else {
        val code = detailedCode
        if (code == null) null
        else if (code == 0) null
        else errorInfoOf(-code, origin)
    }
    // Only when no detail was found does the optional int become a LOCAL-tier ErrorInfo; with no
    // int the result stays null.
    return info ?: if (int == null) null else errorInfoOf(int, Tier.LOCAL)
}

/**
 * Parses one acquirer configuration: processor, ids, active flag, its supported application list
 * and five policies. Returns null for null or empty input and for any failure, which is logged
 * when a logger is given. Without a logger one broken application makes the list throw, and that
 * lands in the catch below, so the whole configuration becomes null.
 */
fun readTerminal(data: PersistableBundle?, protocol: Protocol, log: Logger2?): AcquirerConfig? {
    if (data != null && !data.isEmpty) {
        try {
            // resolveType maps the processor name to a PaymentProcessor; it is needed before the
            // policies, which each take the processor.
            val processor = resolveType(read(data, AcquirerConfigKeys.processor), PaymentProcessor::class.java)
            var terminalId = read(data, AcquirerConfigKeys.terminalId)
            val acquirerTerminalId = read(data, AcquirerConfigKeys.acquirerTerminalId)
            val acquirerStoreId = read(data, AcquirerConfigKeys.acquirerStoreId)
            val active = readRequired(data, AcquirerConfigKeys.active, protocol)
            val bundle = read(data, AcquirerConfigKeys.applications)
            // Without a log any broken entry fails the whole list, with one it is skipped and logged.
            val mode = if (log == null) ParseMode.FULL else ParseMode.PARTIAL
            var applications: List<SupportedApplication>? = null
            if (bundle != null) {
                // The item count comes from an explicit s entry when present, otherwise from the
                // number of entries in the bundle; items are then read by index from 0 up to that
                // count.
                val size = readValue(bundle, "s", Int::class.java) ?: bundle.size()
                // Paging metadata is built only when a count entry exists; without it the result
                // is a plain list.
                val count = read(bundle, ListKeys.count)
                val meta = if (count != null) {
                    val offset = read(bundle, ListKeys.offset) ?: 0
                    val limit = read(bundle, ListKeys.limit)
                    // When no end flag is stored, the list counts as ended once offset reaches
                    // limit, e.g. offset 20 with limit 20 gives true, and no limit gives false.
                    val end = read(bundle, ListKeys.end) ?: (limit != null && offset >= limit)
                    val partial = read(bundle, ListKeys.partial) ?: false
                    val consistent = read(bundle, ListKeys.consistent) ?: true
                    // An ordering index outside the Ordering constants throws inside values()[it]
                    // and becomes null instead of failing the list.
                    val ordering = read(bundle, ListKeys.ordering)?.let {
                        try {
                            Ordering.values()[it]
                        } catch (e: Exception) {
                            null
                        }
                    }
                    PagedList.Meta(count, offset, limit, partial, end, ordering, consistent)
                } else {
                    null
                }
                val items = ArrayList<SupportedApplication>(size)
                applications = items
                var failed = 0
                for (index in 0 until size) {
                    try {
                        // readSupportedApplication throws rather than returning null, so every bad
                        // entry, empty ones included, reaches the catch.
                        items.add(readSupportedApplication(readItem(bundle, index), protocol, log))
                    } catch (t: Throwable) {
                        if (mode == ParseMode.FULL) {
                            // Strict mode aborts the whole list, tagging the exception with the
                            // item's index, e.g. [3].
                            throw BundleException(protocol, bundle, "[$index]", t)
                        }
                        // Partial mode counts the failure for the paging metadata and summary,
                        // logs it at level 5 and moves on to the next index.
                        failed++
                        log?.logFailure(
                            5, t,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            bundle, index, t
                        )
                    }
                }
                // Without metadata an empty result is reported as null, so the fallback below
                // substitutes an empty list; with metadata the list is kept even when empty, and
                // the failed count is recorded on the metadata before wrapping.
                if (meta == null) {
                    if (items.isEmpty()) {
                        applications = null
                    }
                } else {
                    meta.markFailed(failed)
                    applications = PagedList(items, meta)
                }
                // One level-6 summary of how many items failed, with the metadata or else the
                // size, is written only when something failed and that level is enabled.
                if (log != null && failed > 0 && log.isLoggable(6)) {
                    // Formatting errors are swallowed so a logging problem cannot fail the parse.
                    val summary: LogMessage? = try {
                        log.format(
                            "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                            failed, meta ?: size
                        )
                    } catch (t: Throwable) {
                        null
                    }
                    if (summary is LogMessage) {
                        log.write(log.tag(), 6, summary)
                    } else if (summary != null) {
                        log.writeFormatted(log.tag(), 6, summary)
                    }
                }
            }
            // A missing or empty application list becomes a fresh empty list, so AcquirerConfig
            // receives a non-null list.
            val supported = applications ?: newEmptyList()
            // Up to and including acquirerStoresProtocol the acquirer terminal id takes the place
            // of terminalId and the separate acquirer terminal slot is N/A; on later protocols
            // both ids are kept as read.
            val acquirerTerminal: String?
            if (protocol <= acquirerStoresProtocol) {
                acquirerTerminal = "N/A"
                terminalId = acquirerTerminalId
            } else {
                acquirerTerminal = acquirerTerminalId
            }
            // Each policy reader substitutes an empty bundle for a missing one and throws
            // BundleException on a bad one, which the catch below turns into a null configuration.
            val processing = readProcessingPolicy(read(data, AcquirerConfigKeys.processing), protocol, processor)
            val refund = readRefundPolicy(read(data, AcquirerConfigKeys.refund), protocol, processor)
            val cancellation =
                readCancellationPolicy(read(data, AcquirerConfigKeys.cancellation), protocol, processor)
            val surcharge = readSurchargePolicy(read(data, AcquirerConfigKeys.surcharge), protocol, processor)
            val loyalty = readLoyaltyPolicy(read(data, AcquirerConfigKeys.loyalty), protocol, processor)
            return AcquirerConfig(
                protocol, processor, terminalId, acquirerTerminal, acquirerStoreId, supported,
                processing, refund, cancellation, surcharge, loyalty, active
            )
        } catch (t: Throwable) {
            // Any failure above, including a strict-mode list failure, is logged here at level 6
            // and falls through to return null.
            log?.logFailure(
                6, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
    }
    return null
}

/**
 * Builds the loyalty policy from three optional entries; missing or empty input is read as an
 * empty bundle, so each entry is simply absent instead of the call failing.
 */
fun readLoyaltyPolicy(data: PersistableBundle?, protocol: Protocol, processor: PaymentProcessor): LoyaltyPolicy2 {
    val source = if (data == null || data.isEmpty) PersistableBundle() else data
    try {
        return LoyaltyPolicy2(
            processor,
            read(source, PolicyKeys.loyalty),
            read(source, PolicyKeys.loyaltyProgram),
            read(source, PolicyKeys.loyaltyDetails),
            false
        )
    } catch (t: Throwable) {
        // Errors from the read calls or the constructor are rethrown as BundleException carrying
        // the bundle actually read.
        throw BundleException(protocol, source, null, t)
    }
}

/**
 * Null compatibility gives null, FULL gives strict parsing, and every other value gives PARTIAL.
 */
fun parseMode(compatibility: ClientCompatibility?): ParseMode? = compatibility.toParseMode()

/**
 * Each call returns a new ArrayList with zero initial capacity.
 */
fun <T> newEmptyList(): List<T> = ArrayList(0)

/**
 * Reads a store's acquirer stores as SessionDescriptors, each tagged with the given store id.
 * Returns null for null input, and also when no items were read and no paging metadata exists,
 * which lets readStore apply its default.
 */
fun readAcquirerStores(
    data: PersistableBundle?,
    protocol: Protocol,
    id: Long,
    log: Logger2?
): List<SessionDescriptor>? {
    // Same strictness rule as the other lists: no logger means one bad entry throws out of this
    // function.
    val mode = if (log == null) ParseMode.FULL else ParseMode.PARTIAL
    if (data == null) {
        return null
    }
    // An empty bundle without an s entry gives a size of 0, so the loop does nothing and, with no
    // count, the result is null.
    val size = readValue(data, "s", Int::class.java) ?: data.size()
    val count = read(data, ListKeys.count)
    val meta = if (count != null) {
        val offset = read(data, ListKeys.offset) ?: 0
        val limit = read(data, ListKeys.limit)
        val end = read(data, ListKeys.end) ?: (limit != null && offset >= limit)
        val partial = read(data, ListKeys.partial) ?: false
        val consistent = read(data, ListKeys.consistent) ?: true
        val ordering = read(data, ListKeys.ordering)?.let {
            try {
                Ordering.values()[it]
            } catch (e: Exception) {
                null
            }
        }
        PagedList.Meta(count, offset, limit, partial, end, ordering, consistent)
    } else {
        null
    }
    val items = ArrayList<SessionDescriptor>(size)
    var list: List<SessionDescriptor>? = items
    var failed = 0
    for (index in 0 until size) {
        try {
            // readSession throws for a null or empty item, so such gaps count as failures here
            // rather than being skipped.
            items.add(readSession(readItem(data, index), protocol, id))
        } catch (t: Throwable) {
            if (mode == ParseMode.FULL) {
                // In strict mode the BundleException escapes to the caller; readStore's catch then
                // drops the whole store.
                throw BundleException(protocol, data, "[$index]", t)
            }
            failed++
            log?.logFailure(
                5, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                data, index, t
            )
        }
    }
    // A present count keeps an empty PagedList instead of null, so readStore's fallback only
    // applies when paging data is absent.
    if (meta == null) {
        if (items.isEmpty()) {
            list = null
        }
    } else {
        meta.markFailed(failed)
        list = PagedList(items, meta)
    }
    // The summary matches readTerminal's: one level-6 line with the failure count and the metadata
    // or size.
    if (log != null && failed > 0 && log.isLoggable(6)) {
        val summary: LogMessage? = try {
            log.format(
                "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                failed, meta ?: size
            )
        } catch (t: Throwable) {
            null
        }
        if (summary is LogMessage) {
            log.write(log.tag(), 6, summary)
        } else if (summary != null) {
            log.writeFormatted(log.tag(), 6, summary)
        }
    }
    return list
}

/**
 * Passes every argument unchanged to parseStoreConfig.
 */
fun readStoreConfig(
    data: PersistableBundle?,
    protocol: Protocol,
    store: Store?,
    supportedCurrencies: Collection<Currency>,
    log: Logger2?
): Pair<StoreConfig?, Int>? = parseStoreConfig(data, protocol, store, supportedCurrencies, log)

/**
 * Builds the refund policy from one optional entry, treating missing input as an empty bundle so
 * the value is just absent.
 */
fun readRefundPolicy(data: PersistableBundle?, protocol: Protocol, processor: PaymentProcessor): RefundPolicy2 {
    val source = if (data == null || data.isEmpty) PersistableBundle() else data
    try {
        return RefundPolicy2(processor, read(source, PolicyKeys.refund), false)
    } catch (t: Throwable) {
        throw BundleException(protocol, source, null, t)
    }
}

/**
 * Service descriptor with a required id and optional name; null or empty input and any failure
 * give null, failures being logged when a logger exists.
 */
fun readServiceDescriptor(data: PersistableBundle?, protocol: Protocol, log: Logger2?): ServiceDescriptor? =
    if (data == null || data.isEmpty) null
    else try {
        ServiceDescriptor.of(
            readRequired(data, ServiceDescriptorKeys.id, protocol),
            read(data, ServiceDescriptorKeys.name)
        )
    } catch (t: Throwable) {
        log?.logFailure(
            6, t,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            data, t
        )
        null
    }

/**
 * Maps compatibility to a parse mode; only exactly FULL is strict, so NONE or any other value
 * parses partially.
 */
fun ClientCompatibility?.toParseMode(): ParseMode? =
    when (this) {
        null -> null
        ClientCompatibility.FULL -> ParseMode.FULL
        else -> ParseMode.PARTIAL
    }

/**
 * Builds a StoreConfig paired with a status code, or returns null for null or empty input and for
 * any failure. Each protocol branch fills a seven-slot list, in order serial number, created,
 * updated, expires, status, enabled and configurations, which is then unpacked by position. The
 * code is 2 only when the legacy branch found no applications, and 0 otherwise. The StoreConfig
 * itself is null when there are no configurations or no store, while the code is still returned.
 */
fun parseStoreConfig(
    data: PersistableBundle?,
    protocol: Protocol,
    store: Store?,
    supportedCurrencies: Collection<Currency>,
    log: Logger2?
): Pair<StoreConfig?, Int>? {
    if (data != null && !data.isEmpty) {
        try {
            var terminalId = read(data, LegacyKeys.terminalId)
            // Stays N/A unless a terminal id is left at the end; the legacy branch clears
            // terminalId, so there this default is kept.
            var terminal = "N/A"
            val code: Int
            val values: List<Any?>
            if (protocol >= acquirerStoresProtocol) {
                // Newer protocols nest terminal details in a terminalInfo bundle; each slot read
                // from it is null when that bundle is missing.
                val info = read(data, LegacyKeys.terminalInfo)
                terminalId = if (protocol >= terminalInfoProtocol) {
                    info?.let { read(it, TerminalInfoKeys.terminalId) }
                } else {
                    terminalId?.hashCode()?.toString()
                }
                // The configurations slot is filled by readTerminals, which returns an empty list
                // rather than null, so on this branch only a missing store leaves the StoreConfig
                // null.
                values = listOf(
                    info?.let { read(it, TerminalInfoKeys.serialNumber) },
                    info?.let { read(it, TerminalInfoKeys.created) },
                    info?.let { read(it, TerminalInfoKeys.updated) },
                    info?.let { read(it, TerminalInfoKeys.expires) },
                    info?.let { read(it, TerminalInfoKeys.status) },
                    info?.let { read(it, TerminalInfoKeys.enabled) },
                    readTerminals(info?.let { read(it, TerminalInfoKeys.configurations) }, protocol, log)
                )
                code = 0
            } else if (terminalId == null) {
                // A legacy payload without a terminal id yields all-null slots, so configurations
                // is null and the pair is (null, 0).
                values = listOf(null, null, null, null, null, null, null)
                code = 0
            } else {
                // Older protocols carry a single acquirer, so one configuration is built from it.
                val acquirer = read(data, LegacyKeys.acquirer)
                // The store's acquirer store id is handed to readDescriptor, which uses it only
                // for older protocols.
                val acquirerStoreId = store?.acquirerStoreId
                // A missing or unreadable acquirer bundle makes readDescriptor return null, and
                // the processor then falls back to the one resolved from UNKNOWN.
                val processor = readDescriptor(acquirer, terminalId, acquirerStoreId, protocol, log)?.processor
                    ?: resolveType("UNKNOWN", PaymentProcessor::class.java)
                val bundle = read(data, LegacyKeys.applications)
                // Same rule as the other lists, written the other way round: a logger enables
                // partial parsing.
                val mode = if (log != null) ParseMode.PARTIAL else ParseMode.FULL
                var applications: List<SupportedApplication>? = null
                if (bundle != null) {
                    val size = readValue(bundle, "s", Int::class.java) ?: bundle.size()
                    val count = read(bundle, ListKeys.count)
                    val meta = if (count != null) {
                        val offset = read(bundle, ListKeys.offset) ?: 0
                        val limit = read(bundle, ListKeys.limit)
                        val end = read(bundle, ListKeys.end) ?: (limit != null && offset >= limit)
                        val partial = read(bundle, ListKeys.partial) ?: false
                        val consistent = read(bundle, ListKeys.consistent) ?: true
                        val ordering = read(bundle, ListKeys.ordering)?.let {
                            try {
                                Ordering.values()[it]
                            } catch (e: Exception) {
                                null
                            }
                        }
                        PagedList.Meta(count, offset, limit, partial, end, ordering, consistent)
                    } else {
                        null
                    }
                    val items = ArrayList<SupportedApplication>(size)
                    applications = items
                    var failed = 0
                    for (index in 0 until size) {
                        try {
                            // Legacy entries are bare application ids; each becomes a
                            // SupportedApplication with its list index as position and FULL
                            // compatibility.
                            val application = readApplicationId(readItem(bundle, index), protocol, log)
                            // readApplicationId returns null for null, empty or bad items instead
                            // of throwing, so those are skipped without counting as failures.
                            if (application != null) {
                                items.add(SupportedApplication(application, index, ClientCompatibility.FULL))
                            }
                        } catch (t: Throwable) {
                            if (mode == ParseMode.FULL) {
                                throw BundleException(protocol, bundle, "[$index]", t)
                            }
                            failed++
                            log?.logFailure(
                                5, t,
                                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                                bundle, index, t
                            )
                        }
                    }
                    if (meta == null) {
                        if (items.isEmpty()) {
                            applications = null
                        }
                    } else {
                        meta.markFailed(failed)
                        applications = PagedList(items, meta)
                    }
                    if (log != null && failed > 0 && log.isLoggable(6)) {
                        val summary: LogMessage? = try {
                            log.format(
                                "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                                failed, meta ?: size
                            )
                        } catch (t: Throwable) {
                            null
                        }
                        if (summary is LogMessage) {
                            log.write(log.tag(), 6, summary)
                        } else if (summary != null) {
                            log.writeFormatted(log.tag(), 6, summary)
                        }
                    }
                }
                // No application list at all, meaning no bundle or an empty one without paging
                // metadata, is reported as code 2 with an empty list.
                val supported: List<SupportedApplication>
                if (applications == null) {
                    supported = emptyList()
                    code = 2
                } else {
                    supported = applications
                    code = 0
                }
                // The NETS flag selects the defaults for all five legacy policies, since this
                // branch reads no policy bundles; only the loyalty value is read, from the legacy
                // loyalty entry.
                val isNets = processor == PaymentProcessors.NETS
                // Store id fallback order: the store's acquirer store id, then its numeric id as
                // text, then N/A when no store was passed.
                val storeId = store?.acquirerStoreId ?: store?.id?.toString() ?: "N/A"
                val config = AcquirerConfig(
                    protocol, processor, terminalId, "N/A", storeId, supported,
                    ProcessingPolicy(processor, isNets, inherited = false),
                    RefundPolicy2(processor, isNets, false),
                    CancellationPolicy2(isNets, processor, false),
                    SurchargePolicy2(processor, if (isNets) null else false, isNets),
                    LoyaltyPolicy2(processor, isNets, read(data, LegacyKeys.loyalty), null, !isNets),
                    true
                )
                // Enabled is set to true and the single configuration goes in the last slot;
                // terminalId is cleared so the StoreConfig terminal stays N/A while the id lives
                // in the AcquirerConfig.
                values = listOf(null, null, null, null, null, true, listOf(config))
                terminalId = null
            }
            // The as? casts turn a slot of the wrong type into null instead of throwing.
            val serialNumber = values[0] as? String
            val created = values[1] as? Long
            val updated = values[2] as? Long
            val expires = values[3] as? Long
            val status = values[4] as? Int
            val enabled = values[5] as? Boolean
            @Suppress("UNCHECKED_CAST")
            val configurations = values[6] as? List<AcquirerConfig>
            // Status is shifted by one into TerminalStatus, so -1 maps to the first constant and 0
            // to the second; a value out of range, or a missing one, gives UNKNOWN.
            val terminalStatus = if (status != null) {
                (try {
                    TerminalStatus.values()[status + 1]
                } catch (t: Throwable) {
                    null
                }) ?: TerminalStatus.UNKNOWN
            } else {
                TerminalStatus.UNKNOWN
            }
            // A null store means no StoreConfig, but the code computed above is still returned in
            // the pair.
            val config = if (configurations == null || store == null) {
                null
            } else {
                if (terminalId != null) {
                    terminal = terminalId
                }
                // enabled == true treats a missing enabled flag as disabled.
                val result = StoreConfig(
                    protocol, terminal, enabled == true, serialNumber, store, supportedCurrencies,
                    configurations, created, updated, expires, terminalStatus
                )
                // The processors listed on the store are compared with those found in the built
                // configuration; a mismatch only logs a level-5 line and the result is still
                // returned.
                val expected = store.acquirerStores.map { it.processor }
                val actual = TerminalUtil.processors(result)
                if (!sameElements(expected, actual) && log != null && log.isLoggable(5)) {
                    val message: LogMessage? = try {
                        log.format(
                            "Configured store has unexpected processors: (%s, %s) -> %s !~ %s",
                            store.id, store.name, expected, actual
                        )
                    } catch (t: Throwable) {
                        null
                    }
                    if (message is LogMessage) {
                        log.append(log.tag(), 5, message)
                    } else if (message != null) {
                        log.appendFormatted(log.tag(), 5, message)
                    }
                }
                result
            }
            return config to code
        } catch (t: Throwable) {
            // Any failure, including a strict-mode list error or readTerminals throwing, is logged
            // at level 6 and gives a null pair rather than an exception.
            log?.logFailure(
                6, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
    }
    return null
}

/**
 * Strict reader for one supported application: null or empty input, a missing or unreadable
 * application id, or a missing index or supported flag all throw BundleException.
 * readApplicationId logs and returns null on its own errors, so those become the exception naming
 * the application key.
 */
fun readSupportedApplication(data: PersistableBundle?, protocol: Protocol, log: Logger2?): SupportedApplication {
    if (data == null || data.isEmpty) throw BundleException(protocol, data, null, null)
    try {
        val key = SupportedApplicationKeys.application
        val application = readApplicationId(read(data, key), protocol, log)
            ?: throw BundleException(protocol, data, key?.key, null)
        val index = readRequired(data, SupportedApplicationKeys.index, protocol)
        // The supported flag becomes FULL when true and NONE when false.
        val compatibility =
            if (readRequired(data, SupportedApplicationKeys.supported, protocol)) ClientCompatibility.FULL
            else ClientCompatibility.NONE
        return SupportedApplication(application, index, compatibility)
    } catch (t: Throwable) {
        // The inner BundleException is wrapped again here, so callers see this bundle with the
        // nested one as cause.
        throw BundleException(protocol, data, null, t)
    }
}

/**
 * Builds the cancellation policy from one optional entry, with missing input read as an empty
 * bundle.
 */
fun readCancellationPolicy(
    data: PersistableBundle?,
    protocol: Protocol,
    processor: PaymentProcessor
): CancellationPolicy2 {
    val source = if (data == null || data.isEmpty) PersistableBundle() else data
    try {
        val cancellation = read(source, PolicyKeys.cancellation)
        return CancellationPolicy2(cancellation, processor, false)
    } catch (t: Throwable) {
        throw BundleException(protocol, source, null, t)
    }
}

/**
 * Builds the surcharge policy the same way from one optional surcharge entry.
 */
fun readSurchargePolicy(data: PersistableBundle?, protocol: Protocol, processor: PaymentProcessor): SurchargePolicy2 {
    val source = if (data == null || data.isEmpty) PersistableBundle() else data
    try {
        return SurchargePolicy2(processor, read(source, PolicyKeys.surcharge), false)
    } catch (t: Throwable) {
        throw BundleException(protocol, source, null, t)
    }
}

/**
 * Reads a list of acquirer configurations through readTerminal and never returns null: null input,
 * or an empty result without paging metadata, gives a new empty list. readTerminal logs and
 * returns null for a bad entry instead of throwing, so the catch below only sees errors from
 * readItem.
 */
fun readTerminals(data: PersistableBundle?, protocol: Protocol, log: Logger2?): List<AcquirerConfig> {
    val mode = if (log == null) ParseMode.FULL else ParseMode.PARTIAL
    var list: List<AcquirerConfig>? = null
    if (data != null) {
        val size = readValue(data, "s", Int::class.java) ?: data.size()
        val count = read(data, ListKeys.count)
        val meta = if (count != null) {
            val offset = read(data, ListKeys.offset) ?: 0
            val limit = read(data, ListKeys.limit)
            val end = read(data, ListKeys.end) ?: (limit != null && offset >= limit)
            val partial = read(data, ListKeys.partial) ?: false
            val consistent = read(data, ListKeys.consistent) ?: true
            val ordering = read(data, ListKeys.ordering)?.let {
                try {
                    Ordering.values()[it]
                } catch (e: Exception) {
                    null
                }
            }
            PagedList.Meta(count, offset, limit, partial, end, ordering, consistent)
        } else {
            null
        }
        val items = ArrayList<AcquirerConfig>(size)
        list = items
        var failed = 0
        for (index in 0 until size) {
            try {
                val config = readTerminal(readItem(data, index), protocol, log)
                // A null configuration, whether from an empty entry or a swallowed parse failure,
                // is dropped without counting as failed.
                if (config != null) {
                    items.add(config)
                }
            } catch (t: Throwable) {
                if (mode == ParseMode.FULL) {
                    throw BundleException(protocol, data, "[$index]", t)
                }
                failed++
                log?.logFailure(
                    5, t,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                    data, index, t
                )
            }
        }
        if (meta == null) {
            if (items.isEmpty()) {
                list = null
            }
        } else {
            meta.markFailed(failed)
            list = PagedList(items, meta)
        }
        if (log != null && failed > 0 && log.isLoggable(6)) {
            var summary: LogMessage? = null
            try {
                summary = log.format(
                    "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                    failed, meta ?: size
                )
            } catch (t: Throwable) {
            }
            if (summary is LogMessage) {
                log.write(log.tag(), 6, summary)
            } else if (summary != null) {
                log.writeFormatted(log.tag(), 6, summary)
            }
        }
    }
    return list ?: newEmptyList()
}

/**
 * Builds the processing policy from two optional entries, with missing input read as an empty
 * bundle.
 */
fun readProcessingPolicy(data: PersistableBundle?, protocol: Protocol, processor: PaymentProcessor): ProcessingPolicy {
    val source = if (data == null || data.isEmpty) PersistableBundle() else data
    try {
        return ProcessingPolicy(
            processor,
            read(source, PolicyKeys.processing),
            read(source, PolicyKeys.processingDetails),
            false
        )
    } catch (t: Throwable) {
        throw BundleException(protocol, source, null, t)
    }
}

/**
 * Reads an application id whose id and name are required together through readRequiredPair, plus
 * an optional description; null, empty or bad input gives null, logged at level 6 when a logger
 * exists.
 */
fun readApplicationId(data: PersistableBundle?, protocol: Protocol, log: Logger2?): ApplicationId? =
    if (data == null || data.isEmpty) null
    else try {
        val (id, name) = readRequiredPair(data, ApplicationIdKeys.id, ApplicationIdKeys.name, protocol)
        ApplicationId(id, name, read(data, ApplicationIdKeys.description))
    } catch (t: Throwable) {
        log?.logFailure(
            6, t,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            data, t
        )
        null
    }

/**
 * Reads a localized name and description with a map of names per locale. Returns null for null or
 * empty input and, without any logging, for any failure, including a strict-mode error in the
 * names list.
 */
fun readLocalizedInfo(data: PersistableBundle?, protocol: Protocol, log: Logger2?): LocalizedInfo? {
    if (data != null && !data.isEmpty) {
        try {
            val name = readRequired(data, LocalizedInfoKeys.name, protocol)
            val description = readRequired(data, LocalizedInfoKeys.description, protocol)
            // Entries are (priority, locale, text) triples.
            var entries: Collection<Triple<Int, Locale, String>>?
            if (protocol < localizedNamesProtocol) {
                // Older protocols carry a single localized name.
                val locale = Locale.forLanguageTag(readRequired(data, LocalizedInfoKeys.languageTag, protocol))
                val text = readRequired(data, LocalizedInfoKeys.text, protocol)
                // With one entry, its fixed priority has no effect on the sort below.
                entries = listOf(Triple(-30, locale, text))
            } else {
                // From localizedNamesProtocol on, the names list is required; each item carries
                // its own priority, language tag and text.
                val bundle: PersistableBundle? = readRequired(data, LocalizedInfoKeys.names, protocol)
                val mode = if (log == null) ParseMode.FULL else ParseMode.PARTIAL
                if (bundle != null) {
                    val size = readValue(bundle, "s", Int::class.java) ?: bundle.size()
                    val count = read(bundle, ListKeys.count)
                    val meta = if (count != null) {
                        val offset = read(bundle, ListKeys.offset) ?: 0
                        val limit = read(bundle, ListKeys.limit)
                        val end = read(bundle, ListKeys.end) ?: (limit != null && offset >= limit)
                        val partial = read(bundle, ListKeys.partial) ?: false
                        val consistent = read(bundle, ListKeys.consistent) ?: true
                        val ordering = read(bundle, ListKeys.ordering)?.let {
                            try {
                                Ordering.values()[it]
                            } catch (e: Exception) {
                                null
                            }
                        }
                        PagedList.Meta(count, offset, limit, partial, end, ordering, consistent)
                    } else {
                        null
                    }
                    val items = ArrayList<Triple<Int, Locale, String>>(size)
                    var failed = 0
                    for (index in 0 until size) {
                        try {
                            val item = readItem(bundle, index)
                            // A null item is skipped without counting as a failure; an item
                            // missing any of its three keys throws and is handled by mode.
                            if (item != null) {
                                val locale =
                                    Locale.forLanguageTag(readRequired(item, LocalizedInfoKeys.languageTag, protocol))
                                val text = readRequired(item, LocalizedInfoKeys.text, protocol)
                                items.add(Triple(readRequired(item, LocalizedInfoKeys.priority, protocol), locale, text))
                            }
                        } catch (t: Throwable) {
                            // In strict mode this escapes to the outer empty catch, so the whole
                            // LocalizedInfo becomes null.
                            if (mode == ParseMode.FULL) {
                                throw BundleException(protocol, bundle, "[$index]", t)
                            }
                            failed++
                            log?.logFailure(
                                5, t,
                                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                                bundle, index, t
                            )
                        }
                    }
                    if (meta == null) {
                        // An empty list without metadata becomes null here; a PagedList is kept,
                        // but an empty one is cleared by the check below.
                        entries = if (items.isEmpty()) null else items
                    } else {
                        meta.markFailed(failed)
                        entries = PagedList(items, meta)
                    }
                    if (log != null && failed > 0 && log.isLoggable(6)) {
                        val summary: LogMessage? = try {
                            log.format(
                                "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                                failed, meta ?: size
                            )
                        } catch (t: Throwable) {
                            null
                        }
                        if (summary is LogMessage) {
                            log.write(log.tag(), 6, summary)
                        } else if (summary != null) {
                            log.writeFormatted(log.tag(), 6, summary)
                        }
                    }
                } else {
                    entries = null
                }
            }
            // Missing or empty names fall back to a one-entry map from English to the plain name.
            if (entries == null || entries.isEmpty()) {
                entries = null
            }
            // Highest priority first, so the map keeps that order.
            val names = entries?.sortedBy { -it.first }?.associate { it.second to it.third }
            // For example entries with priorities 1, 3 and 2 appear in names in the order 3, 2, 1.
            return LocalizedInfo(name, names ?: mapOf(Locale.ENGLISH to name), description)
        } catch (t: Throwable) {
        }
    }
    return null
}

/**
 * Reads a store with its acquirer stores; returns null for null or empty input and for any
 * failure, which is logged when a logger exists.
 */
fun readStore(data: PersistableBundle?, protocol: Protocol, log: Logger2?): Store? {
    var store: Store? = null
    if (data != null && !data.isEmpty) {
        try {
            // The required id is converted to Long and is also the owner id of every acquirer
            // store read below.
            val id = readRequired(data, StoreKeys.id, protocol).toLong()
            val name = readRequired(data, StoreKeys.name, protocol)
            val acquirerStores: List<SessionDescriptor>
            if (protocol >= acquirerStoresProtocol) {
                // A null from readAcquirerStores, meaning no list or no items without paging
                // metadata, is replaced by one default SessionDescriptor for the store id, whose
                // slots readSession fills from the processor and acquirer store id keys are null
                // and whose slot filled from isDefault is true.
                acquirerStores = readAcquirerStores(read(data, StoreKeys.acquirerStores), protocol, id, log)
                    ?: run {
                        log?.log(6, "Missing acquirer stores, defaulting to store id: %s -> %s", id, name)
                        listOf(SessionDescriptor(id, null, null, true))
                    }
            } else {
                // Older protocols carry one acquirer store id on the store; if it is missing the
                // failure is logged and null is used, rather than dropping the store.
                val acquirerStoreId = try {
                    readRequired(data, StoreKeys.acquirerStoreId, protocol)
                } catch (t: Throwable) {
                    log?.logFailure(6, t, "Missing acquirer store id, defaulting to store id: %s -> %s", id, name)
                    null
                }
                acquirerStores = listOf(SessionDescriptor(id, null, acquirerStoreId, true))
            }
            val merchantId = read(data, StoreKeys.merchantId)
            // Address, city, zip code and country code are required; any one missing sends the
            // whole store to the catch and a null result.
            val address = readRequired(data, StoreKeys.address, protocol)
            val city = readRequired(data, StoreKeys.city, protocol)
            val zipCode = readRequired(data, StoreKeys.zipCode, protocol)
            val countryCode = readRequired(data, StoreKeys.countryCode, protocol)
            // virtual defaults to false; phone and email pass through
            // ClientUtil.nullIfNotAvailable before being stored.
            val virtual = read(data, StoreKeys.virtual) ?: false
            val phone = ClientUtil.nullIfNotAvailable(read(data, StoreKeys.phone))
            val email = ClientUtil.nullIfNotAvailable(read(data, StoreKeys.email))
            val timeZone = read(data, StoreKeys.timeZone)
            store = Store(
                id, merchantId, acquirerStores, name, address, city, zipCode, countryCode,
                phone, email, timeZone, virtual
            )
        } catch (t: Throwable) {
            // The failure is logged at level 6 and the store stays null.
            log?.logFailure(
                6, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                data, t
            )
        }
    }
    return store
}
