/*
 * Holds the options of one request behind a three-level lock and renders them as text, bundle,
 * JSON or CSV. Each property read and write synchronizes on lockState. A setter applies the value
 * when the level allows it. Otherwise it accepts only a value equal to the current one and raises
 * a request failure for any change. lock() sets the level and can return a fresh copy built
 * through copyTo, whose setters go through the copy's own lock state. The output methods share
 * companion helpers that list the fields in a fixed order.
 */
package io.renbeza.client.meta.callback

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import io.renbeza.client.RequestOptions
import io.renbeza.client.meta.bundle.BundleBuilder
import io.renbeza.client.meta.log.Logger
import io.renbeza.client.meta.request.RequestId
import io.renbeza.client.meta.util.Lockable
import io.renbeza.client.meta.util.toObjectString
import java.util.Locale

open class RequestOptionsImpl(
        val identity: RequestId, // identity of this request
        protected val logger: Logger? = null
) : RequestOptions, MutableOptions, Lockable {

    // requestId

    override val requestId: String = identity.name

    // lock state: 0 allows all changes, 1 only posData, locales and resumedDeadline, 2 means disposed

    val lockState = LockCounter()

    // synchronized mutable fields

    private var activity: ComponentName? = null
    /**
     * Starts as false rather than null, so copyTo passes it on unless it was explicitly set to
     * null.
     */
    private var defaulted: Boolean? = false
    private var requestToken: String? = null
    /**
     * Backing value of posData; it is replaced by the posData setter and filled lazily by
     * posData(key, value).
     */
    private var popData: PersistableBundle? = null
    /**
     * Cached writer over the current popData bundle; it is dropped whenever popData is replaced by
     * a different instance.
     */
    private var posDataBuilder: BundleBuilder? = null
    /**
     * Kept apart from defaultAppLocale so that an explicit value equal to the default is treated
     * as unset by getExplicitAppLocale.
     */
    private var explicitAppLocale: Locale? = null
    private var defaultAppLocale: Locale? = null
    private var requestPosLocale: Locale? = null
    private var deadline: Long? = null
    private var requestTimeout: Long? = null
    private var requestCompatibility: ClientCompatibility? = null
    private var requestSupportability: ClientCompatibility? = null
    private var updates: Boolean? = null

    // deprecated mutable fields

    override var processingUpdates: Boolean?
        get() = synchronized(lockState) { deprecated("processingUpdates", updates) }
        set(v) = synchronized(lockState) {
            // At level 0 the value is stored; at any higher level the same value is a no-op and a
            // different one throws, so repeating an existing value after locking is harmless.
            when (lockState.get() <= 0) {
                true -> updates = deprecated("processingUpdates", v)
                else -> if (v != updates) throwUnmodifiable(v, updates)
            }
        }

    override var activityToResume: ComponentName?
        get() = synchronized(lockState) { activity }
        set(v) = synchronized(lockState) {
            when (lockState.get() <= 0) {
                true -> activity = v
                else -> if (v != activity) throwUnmodifiable(v, activity)
            }
        }

    fun getDefaulted(): Boolean? {
        return synchronized(lockState) {
            defaulted
        }
    }

    fun setDefaulted(value: Boolean?) {
        synchronized(lockState) {
            when (lockState.get() <= 0) {
                true -> defaulted = value
                else -> if (value != defaulted) throwUnmodifiable(value, defaulted)
            }
        }
    }

    override var compatibility: ClientCompatibility?
        get() = synchronized(lockState) { requestCompatibility }
        set(v) = synchronized(lockState) {
            when (lockState.get() <= 0) {
                // Values ordered below PARTIAL are raised to PARTIAL, so the getter can return a
                // different value than was set; a later equal-value check after locking compares
                // against the raised value.
                true -> requestCompatibility = v?.coerceAtLeast(ClientCompatibility.PARTIAL)
                else -> if (v != requestCompatibility) throwUnmodifiable(v, requestCompatibility)
            }
        }

    override var supportability: ClientCompatibility?
        get() = synchronized(lockState) { requestSupportability }
        set(v) = synchronized(lockState) {
            when (lockState.get() <= 0) {
                true -> requestSupportability = v
                else -> if (v != requestSupportability) throwUnmodifiable(v, requestSupportability)
            }
        }

    override var switchBackTimeout: Long?
        get() = synchronized(lockState) { requestTimeout }
        set(v) = synchronized(lockState) {
            when (lockState.get() <= 0) {
                true -> requestTimeout = v
                else -> if (v != requestTimeout) throwUnmodifiable(v, requestTimeout)
            }
        }

    override var token: String?
        get() = synchronized(lockState) { requestToken }
        set(v) = synchronized(lockState) {
            when (lockState.get() <= 0) {
                true -> requestToken = v
                else -> if (v != requestToken) throwUnmodifiable(v, requestToken)
            }
        }

    override var appData: PersistableBundle?
        get() = deprecated("appData", posData)
        set(v) {
            // Forwards to posData and logs the deprecated use, so lock rules and the builder reset
            // follow posData.
            posData = deprecated("appData", v)
        }

    /**
     * Writes one key into the position bundle, creating the bundle and its builder on first use.
     * This is allowed up to level 1 and throws once disposed.
     */
    override fun posData(key: String, value: Any?): RequestOptionsImpl {
        synchronized(lockState) {
            val v = posData
            when (lockState.get() <= 1) {
                true -> {
                    // Assigning through the posData setter nulls the builder because the instance
                    // changed, so the builder created next wraps this new bundle.
                    val bundle = v ?: PersistableBundle().also {
                        posData = it
                    }
                    (posDataBuilder ?: BundleBuilder(bundle).also {
                        posDataBuilder = it
                    }).set(key, value)
                }
                else -> throwUnmodifiable(value, v)
            }
        }
        // Returns this so calls can be chained.
        return this
    }

    override var posData: PersistableBundle?
        get() = synchronized(lockState) { popData }
        set(v) = synchronized(lockState) {
            if (lockState.get() <= 1) {
                // Only a different bundle instance invalidates the builder; reassigning the same
                // instance keeps it writing into that bundle.
                if (popData !== v) {
                    posDataBuilder = null
                }
                popData = v
            } else if (v != popData) throwUnmodifiable(v, popData)
        }

    override var posLocale: Locale?
        get() = synchronized(lockState) { requestPosLocale }
        set(v) = synchronized(lockState) {
            if (lockState.get() <= 1) {
                requestPosLocale = v
            } else if (v != requestPosLocale) throwUnmodifiable(v, requestPosLocale)
        }

    override var resumedDeadline: Long?
        get() = synchronized(lockState) { deadline }
        set(v) = synchronized(lockState) {
            if (lockState.get() <= 1) {
                deadline = v
            } else if (v != deadline) throwUnmodifiable(v, deadline)
        }

    override var appLocale: Locale?
        get() = synchronized(lockState) { getExplicitAppLocale() ?: defaultAppLocale }
        set(v) = synchronized(lockState) {
            // Comparison when locked uses the effective locale. With default en and no explicit
            // value, setting en at level 2 is accepted and setting fr throws.
            if (lockState.get() <= 1) {
                explicitAppLocale = v
            } else if (v != (getExplicitAppLocale() ?: defaultAppLocale)) throwUnmodifiable(v, getExplicitAppLocale() ?: defaultAppLocale)
        }

    // default appLocale

    fun setAppLocaleRaw(locale: Locale?) {
        // Bypasses both the lock check and the lockState monitor, like setDefaultLocale; copyTo
        // relies on this to move locales regardless of the target's level.
        explicitAppLocale = locale
    }

    // the explicit appLocale, or null when it equals the default one
    fun getExplicitAppLocale(): Locale? {
        // Example: explicit en and default en gives null here, so appLocale falls back to the
        // default and copyTo skips the explicit value.
        return if (explicitAppLocale == defaultAppLocale) null else explicitAppLocale
    }

    fun setDefaultLocale(locale: Locale?) {
        defaultAppLocale = locale
    }

    fun getDefaultLocale(): Locale? {
        return defaultAppLocale
    }

    fun <T> deprecated(name: String, value: T): T {
        val log = logger
        // Logs only when a logger exists, the value is non-null and level 5 is enabled. A failing
        // format call is swallowed, so logging never changes the returned value.
        if (log != null && value != null && log.isEnabled(5)) {
            val message = try {
                log.format("Request option is deprecated: '%s' = %s", name, value)
            } catch (e: Throwable) {
                null
            }
            if (message != null) {
                log.write(log.tag(), 5, message)
            }
        }
        return value
    }

    /**
     * Raises a RequestFailure with code 310 and sub-code 240. The message carries the rejected
     * value and the current one.
     */
    private fun throwUnmodifiable(value: Any?, current: Any?): Nothing =
            RequestFailure(code = 310, subCode = 240, message = "request options locked: $value != $current")
                    .raiseFailureException()

    // locked

    open fun lock(level: Int, copy: Boolean = false): RequestOptionsImpl {
        // The level is set before any copy, so this instance is locked even when a copy is
        // returned.
        lockState.set(level)
        // The copy gets the same identity but no logger, and it receives the values through
        // copyTo.
        return if (copy) copyTo(RequestOptionsImpl(identity)) else this
    }

    /**
     * Copies only non-null values, so fields already set on the target stay when the source has
     * null; each assignment goes through the target's setters and may throw if the target is
     * locked.
     */
    open fun copyTo(options: RequestOptionsImpl): RequestOptionsImpl {
        if (activityToResume !== null) {
            options.activityToResume = activityToResume
        }
        if (getDefaulted() !== null) {
            options.setDefaulted(getDefaulted())
        }
        if (compatibility !== null) {
            options.compatibility = compatibility
        }
        if (supportability !== null) {
            options.supportability = supportability
        }
        if (token !== null) {
            options.token = token
        }
        // Copies the explicit locale only when it differs from the default; the raw setters skip
        // the target's lock checks.
        if (getExplicitAppLocale() !== null) {
            options.setAppLocaleRaw(getExplicitAppLocale())
        }
        if (defaultAppLocale !== null) {
            options.setDefaultLocale(defaultAppLocale)
        }
        if (posLocale !== null) {
            options.posLocale = posLocale
        }
        if (switchBackTimeout !== null) {
            options.switchBackTimeout = switchBackTimeout
        }
        if (posData !== null) {
            options.posData = posData
        }
        // Copied even when null, overwriting the target; the getter logs a deprecation whenever
        // the value is non-null.
        options.processingUpdates = processingUpdates
        return options
    }

    // immutable

    final override fun immutable(): Boolean {
        // True only at level 2; levels 0 and 1 still allow some changes.
        return synchronized(this) {
            disposed
        }
    }

    // disposed

    override val disposed: Boolean
        get() = lockState.get() == 2

    // output

    open fun text(alternate: Boolean): String = toText(this, alternate)

    open fun shortString(): String = toShortString(this)

    open fun bundle(alternate: Boolean): PersistableBundle = toBundle(this, alternate)

    open fun json(alternate: Boolean): String = toJson(this, alternate)

    open fun csv(alternate: Boolean, index: Int?): String = toCsv(this, alternate, index)

    override fun <T> appendTo(builder: FieldBuilder<T>, alternate: Boolean, index: Int?): FieldBuilder<T> =
            builder.fields(this, alternate, index)

    @Suppress("UNCHECKED_CAST")
    final override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T {
        // Chooses the renderer from the delegated type; the unchecked casts assume each
        // OutputTypes constant expects the value type its branch produces.
        return when (OutputUtil.delegate(type)) {
            OutputTypes.STRING -> text(alternate) as T
            OutputTypes.SHORT_STRING -> shortString() as T
            OutputTypes.JSON -> json(alternate) as T
            // Builds the JSON string through a nested toOutput call and then converts it, so
            // JSON_OBJECT always matches the JSON output.
            OutputTypes.JSON_OBJECT -> toJsonObject(toOutput(outputTypeOf(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV -> csv(alternate, index) as T
            OutputTypes.BUNDLE -> bundle(alternate) as T
            else -> type.defaultOutput(this, alternate, index, logLevel, tag) as T
        }
    }

    override fun toString() = text(false)

    companion object {

        private fun toText(options: RequestOptionsImpl, alternate: Boolean): String {
            return when (alternate) {
                // The alternate form is the short string with compatibility, supportability and
                // switchBackTimeout only; otherwise the locale, the activity class name and
                // posData are added.
                true -> toShortString(options)
                else -> options.toObjectString("RequestOptions",
                        options.compatibility, options.supportability, options.switchBackTimeout,
                        options.appLocale, options.activityToResume?.className, options.posData)
            }
        }

        private fun toShortString(options: RequestOptionsImpl): String {
            return options.toObjectString("RequestOptions",
                    options.compatibility, options.supportability, options.switchBackTimeout)
        }

        private fun toBundle(options: RequestOptionsImpl, alternate: Boolean): PersistableBundle {
            return PersistableBundleOutput().fields(options, alternate).value()
        }

        private fun toJson(options: RequestOptionsImpl, alternate: Boolean): String {
            return JsonOutput().fields(options, alternate).value()
        }

        private fun toCsv(options: RequestOptionsImpl, alternate: Boolean, index: Int?): String {
            // Passes index to both FormatOptions and fields, so the CSV output uses the caller's
            // index.
            return FormatOptions(index = index).fields(options, alternate, index).value()
        }

        fun <T> FieldBuilder<T>.fields(options: RequestOptionsImpl, alternate: Boolean, index: Int? = null): FieldBuilder<T> {
            // requestId is always written first. Only posData receives the alternate flag.
            // activityToResume, resumedDeadline and the deprecated fields are not part of these
            // outputs.
            return field("requestId", options.requestId)
                    .field("compatibility", options.compatibility, false)
                    .field("supportability", options.supportability, false)
                    .field("token", options.token, false)
                    .field("switchBackTimeout", options.switchBackTimeout, false)
                    .field("posData", options.posData, false, alternate)
                    .field("posLocale", options.posLocale, false)
                    .field("appLocale", options.appLocale, false)
        }
    }
}
