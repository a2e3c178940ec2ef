/*
 * Holds transaction request options on Android behind a shared lock, and the lock's level decides
 * which setters still accept changes. Scalar options live in nullable backing fields. The two
 * localised text tables are created lazily on first access and share the same lock. copyFrom
 * pushes only the options that are set here into another instance, and lock with deep set uses it
 * to produce a copy. The companion functions feed every option into an OutputBuilder, so the
 * bundle, display, JSON log and debug forms list the same fields and read the text tables without
 * creating them.
 */
package io.renbeza.client.meta.transaction

import android.app.Application
import android.os.PersistableBundle
import io.renbeza.client.Tier
import io.renbeza.client.domain.Aid
import io.renbeza.client.domain.BatchType
import io.renbeza.client.meta.callback.BundleBuilder
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.FormatOptions
import io.renbeza.client.meta.callback.JsonOutput
import io.renbeza.client.meta.callback.LocalisedTextIds
import io.renbeza.client.meta.callback.OutputBuilder
import io.renbeza.client.meta.callback.RequestOptionsImpl
import io.renbeza.client.meta.format.oneLiner
import io.renbeza.client.meta.log.Logger
import io.renbeza.client.meta.request.RequestId
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.Collections
import java.util.Locale

/**
 * Request options with purpose-built getters and setters.
 */
open class AndroidTransactionOptions(
    private val application: Application,
    /** Supported locales. */
    private val supportedLocales: Set<Locale>,
    private val defaultPosLocale: Locale,
    requestId: RequestId,
    logger: Logger? = null,
) : RequestOptionsImpl(requestId, logger), TransactionRequestOptions {

    // region Options fields

    private var _applicationIds: Collection<Aid> = emptySet()
    /**
     * A null value in these fields means the option was never set. copyFrom skips such fields, and
     * the getters return null, except receipt, which reads as Tier.REMOTE.
     */
    private var _cardSelection: Boolean? = null
    private var _batchType: BatchType? = null
    private var _amountIsoCodes: Boolean? = null
    private var _receipt: Tier? = null
    /**
     * overrideLocale and defaultLocale2 together back cardHolderLocale. Example: with override de
     * and default de, overrideLocale() returns null and cardHolderLocale reads de; with override
     * fr and default de, both return fr.
     */
    private var overrideLocale: Locale? = null
    private var defaultLocale2: Locale? = null

    // endregion

    // region Mutable backing object fields

    private var _appTexts: LocalisedTextIds? = null

    /**
     * Both tables stay null until first read through appTexts or appTitles. An untouched options
     * object therefore carries no tables, and copyFrom and the formatters can tell unset from
     * empty.
     */
    private var _appTitles: LocalisedTextIds? = null

    // endregion

    // region Mutable backing object getters

    override val appTexts: LocalisedTextIds
        get() = synchronized(lock) {
            // The null check and the creation happen under one lock, so concurrent first reads
            // share a single table. The table is built with the same lock, so its own updates are
            // serialised with these options.
            _appTexts ?: LocalisedTextIds(application, supportedLocales, defaultPosLocale, lock, 256).also { _appTexts = it }
        }

    override val appTitles: LocalisedTextIds
        get() = synchronized(lock) {
            _appTitles ?: LocalisedTextIds(application, supportedLocales, defaultPosLocale, lock, 128).also { _appTitles = it }
        }

    /**
     * @return the app texts, or null if not created yet.
     */
    fun appTextsOrNull(): LocalisedTextIds? = synchronized(lock) { _appTexts }

    /**
     * @return the app titles, or null if not created yet.
     */
    fun appTitlesOrNull(): LocalisedTextIds? = synchronized(lock) { _appTitles }

    // endregion

    // region Mutable object setters

    /**
     * Sets the app text for [id].
     */
    override fun setAppText(id: Int, text: Int?) = apply {
        // Reading appTexts here creates the table if needed, so any setter call, even with a null
        // text, leaves a non-null table behind.
        appTexts.set(id, text)
    }

    /**
     * Sets the app text for [id] and [locale].
     */
    override fun setAppText(id: Int, text: String?, locale: Locale?) = apply {
        appTexts.set(id, locale, text)
    }

    /**
     * Sets the app title for [id].
     */
    override fun setAppTitle(id: Int, title: Int?) = apply {
        appTitles.set(id, title)
    }

    /**
     * Sets the app title for [id] and [locale].
     */
    override fun setAppTitle(id: Int, title: String?, locale: Locale?) = apply {
        appTitles.set(id, locale, title)
    }

    /**
     * @return the override locale, or null if it equals the default locale.
     */
    fun overrideLocale(): Locale? =
        overrideLocale.takeUnless { it == defaultLocale2 }

    fun defaultLocale2(): Locale? = defaultLocale2

    /**
     * These plain setters do not take the lock and skip the lock level check that the
     * cardHolderLocale setter applies.
     */
    fun setOverrideLocale(l: Locale?) { overrideLocale = l }
    fun setDefaultLocale2(l: Locale?) { defaultLocale2 = l }

    // endregion

    // region TransactionRequestOptions builders

    override fun lock(level: Int, deep: Boolean) = lock.raise(level).let {
        // This raises this object's lock level first. With deep set, it returns whatever copyFrom
        // yields for a freshly built instance with the same application and locales; otherwise it
        // returns this object itself.
        if (deep) copyFrom(AndroidTransactionOptions(application, supportedLocales, defaultPosLocale, identity))
        else this
    }

    /**
     * Only options set here are copied into the object returned by the base copyFrom. Empty
     * applicationIds, null fields, an unset receipt and missing or empty text tables leave the
     * target's values alone. Each assignment runs through the target's setters, so a target with a
     * raised lock level can throw on a differing value.
     */
    override fun copyFrom(options: RequestOptionsImpl): AndroidTransactionOptions =
        (super.copyFrom(options) as AndroidTransactionOptions).also { r ->
            if (applicationIds.isNotEmpty()) r.applicationIds = applicationIds
            if (cardSelection != null) r.cardSelection = cardSelection
            if (_receipt != null) r.receipt = receipt
            // The override is read through overrideLocale(), so an override equal to
            // defaultLocale2 is not copied as an override.
            if (overrideLocale() != null) r.overrideLocale = overrideLocale()
            if (defaultLocale2 != null) r.defaultLocale2 = defaultLocale2
            if (amountIsoCodes != null) r.amountIsoCodes = amountIsoCodes
            // r.appTitles and r.appTexts create the target's table only when there is something to
            // copy.
            if (_appTitles?.isEmpty() == false) r.appTitles.copyFrom(appTitles)
            if (_appTexts?.isEmpty() == false) r.appTexts.copyFrom(appTexts)
            if (batchType != null) r.batchType = batchType
        }

    // endregion

    // region TransactionRequestOptions getters

    override var amountIsoCodes: Boolean?
        get() = synchronized(lock) { _amountIsoCodes }
        set(value) {
            // Lock levels 0 and 1 accept any value here. Above that, assigning the current value
            // does nothing and a different one raises failure code 310. Example: at level 2,
            // changing null to true throws, while assigning true over true passes.
            val lock = this.lock
            val current = _amountIsoCodes
            synchronized(lock) {
                if (lock.level <= 1) {
                    _amountIsoCodes = value
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    /**
     * This is writable only at level 0 or below. The value is stored as an unmodifiable copy made
     * with toSet, so duplicates collapse and later changes to the caller's collection are not
     * seen.
     */
    override var applicationIds: Collection<Aid>
        get() = synchronized(lock) { _applicationIds }
        set(value) {
            val lock = this.lock
            val current = _applicationIds
            synchronized(lock) {
                if (lock.level <= 0) {
                    _applicationIds = Collections.unmodifiableSet(value.toSet())
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    /**
     * batchType, cardSelection and receipt follow the same rule as applicationIds: only level 0 or
     * below accepts a change.
     */
    override var batchType: BatchType?
        get() = synchronized(lock) { _batchType }
        set(value) {
            val lock = this.lock
            val current = _batchType
            synchronized(lock) {
                if (lock.level <= 0) {
                    _batchType = value
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    /**
     * This reads the override unless it equals defaultLocale2, otherwise defaultLocale2. Writes go
     * only to the override and stay allowed up to level 1.
     */
    override var cardHolderLocale: Locale?
        get() = synchronized(lock) { overrideLocale() ?: defaultLocale2 }
        set(value) {
            val lock = this.lock
            // At a raised level, the comparison is against overrideLocale(), so assigning null
            // while the override equals the default counts as unchanged.
            val current = overrideLocale()
            synchronized(lock) {
                if (lock.level <= 1) {
                    overrideLocale = value
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    override var cardSelection: Boolean?
        get() = synchronized(lock) { _cardSelection }
        set(value) {
            val lock = this.lock
            val current = _cardSelection
            synchronized(lock) {
                if (lock.level <= 0) {
                    _cardSelection = value
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    /**
     * An unset receipt reads as Tier.REMOTE and compares as REMOTE when locked. Assigning REMOTE
     * at a raised level is therefore accepted without storing it.
     */
    override var receipt: Tier
        get() = synchronized(lock) { _receipt ?: Tier.REMOTE }
        set(value) {
            val lock = this.lock
            val current = _receipt ?: Tier.REMOTE
            synchronized(lock) {
                if (lock.level <= 0) {
                    _receipt = value
                    return
                }
                if (value != current) {
                    ClientFailure(code = 310, reason = 240, message = "request options locked: $value != $current")
                        .raiseFailureException()
                }
            }
        }

    /**
     * Both deprecated properties map to entry 100 of their table in the current cardHolderLocale.
     * They log a warning only when the value read or written is non-null, and even a read creates
     * the table.
     */
    @Deprecated("Please use appTexts")
    override var appText: String?
        get() = appTexts[100, cardHolderLocale]?.also { logger?.w("Request option is deprecated: '%s' = %s", "appText", it) }
        set(value) { appTexts[100, cardHolderLocale] = value?.also { logger?.w("Request option is deprecated: '%s' = %s", "appText", it) } }

    @Deprecated("Please use appTitles")
    override var appTitle: String?
        get() = appTitles[100, cardHolderLocale]?.also { logger?.w("Request option is deprecated: '%s' = %s", "appTitle", it) }
        set(value) { appTitles[100, cardHolderLocale] = value?.also { logger?.w("Request option is deprecated: '%s' = %s", "appTitle", it) } }

    // endregion

    // region TransactionRequestOptions formatting

    override fun <T> addFields(o: OutputBuilder<T>, alternate: Boolean, indent: Int?): OutputBuilder<T> =
        addFields(o, this, alternate, indent)

    /**
     * Each formatter delegates to a companion function that takes the options explicitly.
     */
    override fun shortString(): String =
        summarize(this)

    override fun toDebugString(alternate: Boolean): String =
        debugString(this, alternate)

    override fun toDisplayString(alternate: Boolean, indent: Int?): String =
        toDisplayString(this, alternate, indent)

    override fun toLogString(alternate: Boolean): String =
        toLogString(this, alternate)

    override fun toBundle(alternate: Boolean): PersistableBundle =
        toBundle(this, alternate)

    // endregion

    companion object {

        /**
         * Create a [PersistableBundle] from [TransactionRequestOptions].
         */
        private fun toBundle(options: AndroidTransactionOptions, alternate: Boolean): PersistableBundle =
            addFields(BundleBuilder(), options, alternate).build()

        // The short form carries only compatibility and switchBackTimeout, and debugString with
        // alternate set returns exactly this.
        fun summarize(options: AndroidTransactionOptions): String =
            options.oneLiner("TransactionRequestOptions", options.compatibility, options.switchBackTimeout)

        // Base fields come first, then this class's fields. The text tables are read through the
        // OrNull accessors so formatting never creates them, and only those two entries pass
        // alternate on to append.
        private fun <T> addFields(o: OutputBuilder<T>, options: AndroidTransactionOptions, alternate: Boolean, indent: Int? = null): OutputBuilder<T> =
            RequestOptionsImpl.addFields(o, options, alternate, indent)
                .append("cardHolderLocale", options.cardHolderLocale, false)
                .append("applicationIds", options.applicationIds, false)
                .append("cardSelection", options.cardSelection, false)
                .append("batchType", options.batchType, false)
                .append("receipt", options.receipt, false)
                .append("amountIsoCodes", options.amountIsoCodes, false)
                .append("appTitles", options.appTitlesOrNull()?.all, false, alternate)
                .append("appTexts", options.appTextsOrNull()?.all, false, alternate)

        private fun toDisplayString(options: AndroidTransactionOptions, alternate: Boolean, indent: Int?): String =
             addFields(FormatOptions(indentSize = indent), options, alternate, indent).build()

        private fun toLogString(options: AndroidTransactionOptions, alternate: Boolean): String =
             addFields(JsonOutput(), options, alternate).build()

        // Without alternate, the one-liner adds the locales, ids, flags, receipt, the resumed
        // activity's class name, the text tables and posData after the two summary values.
        fun debugString(options: AndroidTransactionOptions, alternate: Boolean): String =
            if (alternate) summarize(options)
            else with(options) {
                oneLiner(
                    "TransactionRequestOptions",
                    compatibility,
                    switchBackTimeout,

                    appLocale,
                    cardHolderLocale,
                    applicationIds,
                    cardSelection,
                    batchType,


                    receipt,
                    activityToResume?.className,
                    appTitlesOrNull(),
                    appTextsOrNull(),
                    posData,
                )
            }

    }

}
