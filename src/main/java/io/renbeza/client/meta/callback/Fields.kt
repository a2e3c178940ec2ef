package io.renbeza.client.meta.callback

import android.app.Application
import android.os.PersistableBundle
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import io.renbeza.client.RequestOptions
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.meta.protocol.BundleReader
import org.json.JSONArray
import org.json.JSONObject
import java.util.Currency
import java.util.Locale

typealias OutputBuilder<T> = FieldBuilder<T>

/** Something that writes its fields to a builder. */
interface Options {
    fun <T> writeTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T>
}

/** Options that render themselves; request options write their fields, other options none. */
interface MutableOptions : Options, Output {
    override fun <T> writeTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> =
            (this as? RequestOptions)?.appendTo(builder, alternate, index) ?: builder

    /** Copies the values that are set on these options to [options] and returns [options]. */
    fun copyFrom(options: RequestOptionsImpl): RequestOptionsImpl = (this as RequestOptionsImpl).copyTo(options)
}

/**
 * Collects named fields and renders them as [type]: a bundle, CSV values, or "{name=value, ...}" text.
 * Fields whose value is null are kept only with ifNull.
 */
open class FieldBuilder<T>(val outputType: OutputType<*>, val type: OutputType<T>) {
    constructor(type: OutputType<T>) : this(type, type)

    private val entries = LinkedHashMap<String, Any?>()
    var count = 0
        private set
    val value: T get() = build()

    fun value(): T = build()
    fun finish(): T = build()

    fun field(name: String, value: Any?, ifNull: Boolean = true, alternate: Boolean = false): FieldBuilder<T> = apply {
        if (appendEntry(name, value, ifNull, alternate)) count++
    }
    fun append(name: String, value: Any?, ifNull: Boolean = true, alternate: Boolean = false) = field(name, value, ifNull, alternate)
    fun add(name: String, value: Any?, defaultValues: Boolean = true, getValue: Any? = null) = field(name, value, defaultValues)

    open fun appendEntry(name: String?, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean {
        if (value == null && !ifNull) return false
        entries[name ?: "$count"] = if (value is Options) optionsOutput(value, alternate, null).value else value
        return true
    }

    open fun copy(): FieldBuilder<*> = FieldBuilder(outputType, type)

    fun optionsOutput(value: Options, alternate: Boolean, index: Int?): FieldBuilder<*> = value.writeTo(copy(), alternate, index)

    /** A readable form of amounts, currencies and countries; null for other values. */
    fun display(value: Any): String? = when (value) {
        is Amount -> String.format(Locale.ROOT, "%.${value.currency.defaultFractionDigits.coerceAtLeast(0)}f %s",
                value.minor / Math.pow(10.0, value.currency.defaultFractionDigits.coerceAtLeast(0).toDouble()), value.currency.currencyCode)
        is Currency -> value.getDisplayName(Locale.ROOT)
        is Country -> value.locale().getDisplayCountry(Locale.ROOT)
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    open fun build(): T = when (OutputUtil.delegate(type)) {
        OutputTypes.BUNDLE -> PersistableBundle().also { b -> entries.forEach { (k, v) -> BundleReader.put(b, k, v) } }
        OutputTypes.CSV -> entries.values.joinToString(",") { it?.toString() ?: "" }
        else -> entries.entries.joinToString(", ", "{", "}") { "${it.key}=${it.value}" }
    } as T

    override fun toString() = "$type=$entries"
}

class OutputBuilderText(type: OutputType<String>, val index: Int?) : FieldBuilder<String>(OutputTypes.CSV, type)
class FormatOptions(val index: Int? = null, val indentSize: Int? = null) : FieldBuilder<String>(OutputTypes.STRING, OutputTypes.STRING)
class PersistableBundleOutput : FieldBuilder<PersistableBundle>(OutputTypes.BUNDLE)
class BundleBuilder : FieldBuilder<PersistableBundle>(OutputTypes.BUNDLE)

/** A type derived from [base] for [from]. */
fun outputTypeOf(base: OutputType<String>, from: OutputType<*>): OutputType<String> = OutputType("${from}/${base}", base)

/** Parses JSON text into a JSONObject or JSONArray. */
fun toJsonObject(json: String): Any = if (json.trimStart().startsWith("[")) JSONArray(json) else JSONObject(json)

object OutputHelper {
    fun toJsonObject(json: String): Any = io.renbeza.client.meta.callback.toJsonObject(json)
    fun derive(base: OutputType<String>, from: OutputType<*>) = outputTypeOf(base, from)
    fun <T> defaultOutput(type: OutputType<T>, value: Any?, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T =
            type.defaultOutput(value, alternate, index, logLevel, tag)
}

/** The lock level of request options: 0 all changes, 1 locales and POS data, 2 disposed. */
class LockCounter {
    @Volatile var level = 0
        private set
    fun get() = level
    fun set(level: Int) { this.level = level }
    fun raise(level: Int) = synchronized(this) { if (level > this.level) this.level = level; this.level }
}

/**
 * Texts the Renbeza app shows for the POS, by text id: a string resource, or a text per locale (null for the
 * default locale). Texts longer than [maxLength] are cut.
 */
class LocalisedTextIds(private val application: Application, private val supportedLocales: Set<Locale>, private val defaultLocale: Locale,
                       private val lock: LockCounter, private val maxLength: Int) {
    private val texts = LinkedHashMap<Int, MutableMap<Locale?, String>>()

    val all: Map<Int, Map<Locale?, String>> get() = synchronized(lock) { texts.mapValues { it.value.toMap() } }

    fun set(id: Int, resource: Int?) = set(id, null, resource?.let { application.getString(it) })

    operator fun set(id: Int, locale: Locale?, text: String?) = synchronized(lock) {
        if (lock.level > 1) throw RequestFailure(310, 240, "request options locked: $id").let { io.renbeza.client.FailureException(it) }
        val key = locale?.takeIf { it != defaultLocale }
        if (text == null) texts[id]?.remove(key) else texts.getOrPut(id) { LinkedHashMap() }[key] = text.take(maxLength)
    }

    /** The text for [locale], falling back to the default locale's. */
    operator fun get(id: Int, locale: Locale?): String? = synchronized(lock) { texts[id]?.let { it[locale?.takeIf { l -> l != defaultLocale }] ?: it[null] } }

    fun contains(id: Int) = synchronized(lock) { texts[id]?.isNotEmpty() == true }
    fun ids(): Set<Int> = synchronized(lock) { texts.filterValues { it.isNotEmpty() }.keys.toSet() }
    fun isEmpty() = ids().isEmpty()
    fun copyFrom(other: LocalisedTextIds) = other.all.forEach { (id, byLocale) -> byLocale.forEach { (locale, text) -> set(id, locale, text) } }
    override fun toString() = all.toString()
}

data class LocalizedInfo(val name: String, val names: Map<Locale, String>, val description: String)

object Services {
    data class ServiceEntry(val id: Int, val name: String?, val unexpected: Boolean = false, val main: Boolean = false)
}

object Chunking {
    data class Chunk(val chunk: Int, val start: Int, val end: Int, val last: Boolean, val capped: Boolean)
}

// Invocation facts under the names ActionStats reads them by.
internal fun ActionInvocation<*>.definition() = descriptor
internal fun ActionInvocation<*>.action(): io.renbeza.client.Action<*> = action
internal fun ActionInvocation<*>.operation() = operation
internal fun ActionInvocation<*>.messageType() = messageId
internal fun ActionInvocation<*>.protocol() = protocol ?: io.renbeza.client.meta.protocol.Protocol.CURRENT
internal fun ActionInvocation<*>.argsUsage() = presenceMask
internal fun ActionInvocation<*>.argsDeprecated() = validityMask
internal fun ActionInvocation<*>.isOverridden() = action is DelegatingAction
