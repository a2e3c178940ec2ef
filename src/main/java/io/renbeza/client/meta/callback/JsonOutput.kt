/*
 * Serializes named values into one JSON object held in a StringBuilder. appendEntry handles each
 * field: it opens the object with a brace for the first entry, or adds a comma after that, and
 * hands off to appendValue. appendValue gets the complete fragment from toJsonValue before it
 * writes to the buffer, and it retries once on ConcurrentModificationException. toJsonValue
 * dispatches on the runtime type, renders domain, Android and JDK types as nested objects, and
 * recurses for members, collections, arrays, maps and bundles; toJsonArray handles the list-like
 * values. build closes the object, so it comes after the last entry.
 */
package io.renbeza.client.meta.callback

import android.content.ComponentName
import android.os.Build
import android.os.PersistableBundle
import io.renbeza.client.ClientUtil
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.DccPolicy
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.RefundPolicy
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.SurchargePolicy
import io.renbeza.client.domain.Tip
import io.renbeza.client.meta.common.ElapsedTime
import io.renbeza.client.meta.common.NamedValue
import io.renbeza.client.meta.h.JsonEscaper
import io.renbeza.client.meta.merge.MergedProcessor
import io.renbeza.client.meta.merge.SchemeToken
import io.renbeza.client.meta.state.StateMapper
import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The first superclass argument fixes the format as OutputTypes.JSON, while the caller's type is
 * passed separately and reused by copy.
 */
internal class JsonOutput(
    type: OutputType<String> = OutputTypes.JSON,
    json: StringBuilder? = null
) : FieldBuilder<String>(OutputTypes.JSON, type) {

    /**
     * When a builder is passed to the constructor, entries are appended to that same instance, so
     * the caller sees the text grow; otherwise a fresh, empty builder is used.
     */
    @JvmField
    val json: StringBuilder = json ?: StringBuilder()

    /**
     * Returns true only if characters were added. A null or unavailable value with ifNull false
     * renders to an empty string and is dropped, together with its name and separator.
     */
    override fun appendEntry(name: String?, value: Any?, ifNull: Boolean, alternate: Boolean): Boolean {
        // The prefix choice depends on the superclass count: while it is zero the fragment opens
        // the object, so the first kept entry gives {"a":1 and later ones add ,"b":2.
        return appendValue(name = name, value = value, prefix = if (count == 0) "{" else ",", quote = value is CharSequence, ifNull = ifNull, alternate = alternate, retry = false)
    }

    /**
     * The copy keeps the output type but starts with a new empty buffer, so none of the text built
     * so far is carried over.
     */
    override fun copy(): JsonOutput {
        return JsonOutput(type = type)
    }

    /**
     * Elements are always rendered with ifNull true, so a null element becomes the literal null
     * and array positions are kept. For example, listOf(1, null) yields [1,null].
     */
    fun toJsonArray(value: Iterable<*>, ifNull: Boolean, alternate: Boolean): CharSequence? {
        val sb = StringBuilder()
        sb.append("[")
        // Each element gets an empty prefix when it is first and a comma otherwise, and its index
        // is passed on for nested Options or Output values.
        value.forEachIndexed { index, next ->
            sb.append(toJsonValue(name = null, value = next, alternate = alternate, index = index, prefix = if (index == 0) "" else ",", quote = next is CharSequence, ifNull = true))
        }
        // A length of 1 means only the opening bracket is there, that is, the iterable was empty.
        // It then yields [] when ifNull is true; otherwise null, which the callers turn into an
        // empty result that omits the field.
        if (sb.length > 1 || ifNull) sb.append(']')
        else return null
        return sb
    }

    /**
     * Throws a concurrent modification exception if a collection, map or bundle value is modified while being converted.
     */
    fun toJsonValue(name: String?, value: Any?, alternate: Boolean = false, index: Int? = null, prefix: String = ",", quote: Boolean = value is CharSequence, ifNull: Boolean = true): String {
        // The branches are tested in order and the first match wins. For example, a String that
        // ClientUtil.notAvailable flags is quoted as is, before the later CharSequence branch that
        // escapes text. Each early return "" skips the name and prefix as well, so the whole field
        // disappears.
        val output: Any? = when {
            // With ifNull false a null value produces nothing at all, not even the "name": part;
            // with ifNull true it produces the bare literal null.
            value == null -> if (ifNull) "null" else return ""
            value is String && ClientUtil.notAvailable(value) -> if (ifNull) "\"$value\"" else return ""
            value is Options -> optionsOutput(value, alternate, index).value
            // A nested builder contributes its finished value, serialized again with quoting off
            // so that its text is not wrapped in extra quotes.
            value is FieldBuilder<*> -> toJsonValue(name = null, value = value.value, alternate = alternate, index = index, prefix = "", quote = false, ifNull = true)
            value is Output -> value.toOutput(outputType, alternate, index)
            // The exception is turned into its toString text and passed through again, so it
            // arrives at the CharSequence branch and comes out escaped.
            value is Throwable -> toJsonValue(name = null, value = "$value", alternate = alternate, index = index, prefix = "", quote = true, ifNull = ifNull)
            value is Country -> {
                val string = buildString {
                    append("{")
                    append("\"").append("alpha2").append("\":").append("\"").append(value.alpha2).append("\"").append(",")
                    append("\"").append("alpha3").append("\":").append("\"").append(value.alpha3).append("\"").append(",")
                    // The numeric code is written without quotes, so it is a JSON number, while
                    // both alphabetic codes are quoted.
                    append("\"").append("numeric").append("\":").append(value.numeric).append(",")
                    append("\"").append("language").append("\":").append(toJsonValue(name = null, value = value.language, alternate = false, index = null, prefix = "", quote = false, ifNull = true))
                    // The display field is added only when display returns a non-null text, so it
                    // is always last and needs a leading comma.
                    display(value)?.also { json -> append(",").append("\"").append("display").append("\":").append(JsonEscaper.escape(json)) }
                    append("}")
                }
                string
            }
            value is Currency -> {
                val string = buildString {
                    append("{")
                    append("\"").append("code").append("\":").append("\"").append(value.currencyCode).append("\"")
                    // Currency.getNumericCode is only available from API 24, and the strict
                    // greater-than against M (API 23) means the field appears only on those
                    // versions.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        value.numericCode.also { numeric -> append(",").append("\"").append("numeric").append("\":").append(numeric) }
                    }
                    display(value)?.also { json -> append(",").append("\"").append("display").append("\":").append(JsonEscaper.escape(json)) }
                    append("}")
                }
                string
            }
            value is Date -> {
                buildString {
                    append("{")
                    // The epoch milliseconds are written raw, then the same instant formatted by
                    // ElapsedTime.Format, then Date.toString in the device's default zone,
                    // escaped.
                    append("\"").append("time").append("\":").append(value.time).append(",")
                    append("\"").append("timeUtc").append("\":").append("\"").append(ElapsedTime.Format.format(value)).append("\"").append(",")
                    append("\"").append("timeLocal").append("\":").append(JsonEscaper.escape(value.toString()))
                    display(value)?.also { json -> append(",").append("\"").append("display").append("\":").append(JsonEscaper.escape(json)) }
                    append("}")
                }
            }
            value is TimeZone -> {
                val string = buildString {
                    append("{")
                    append("\"").append("id").append("\":").append("\"").append(value.id).append("\"")
                    // TimeZone.observesDaylightTime needs API 24, so older devices get only the
                    // id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val observesDaylightTime = value.observesDaylightTime()
                        append(",").append("\"").append("observesDaylightTime").append("\":").append(observesDaylightTime)
                    }
                    display(value)?.also { json -> append(",").append("\"").append("display").append("\":").append(JsonEscaper.escape(json)) }
                    append("}")
                }
                string
            }
            value is Amount -> {
                val string = buildString {
                    append("{")
                    // The minor units are written as a bare number; the currency goes through
                    // toJsonValue so that it gets the same nested form as a standalone currency
                    // value.
                    append("\"").append("value").append("\":").append(value.minor).append(",")
                    append("\"").append("currency").append("\":").append(toJsonValue(name = null, value = value.currency, alternate = false, index = null, prefix = "", quote = false, ifNull = true))
                    display(value)?.also { json -> append(",").append("\"").append("display").append("\":").append("\"").append(json).append("\"") }
                    append("}")
                }
                string
            }
            value is Tip -> {
                val string = buildString {
                    append("{")
                    append("\"").append("amount").append("\":").append(toJsonValue(null, value.amount, false, null, "", false, true))
                    // The employee reference is added only when it is non-null, which keeps the
                    // object valid with just the amount.
                    value.employeeReference?.also { json -> append(",").append("\"").append("employeeReference").append("\":").append(JsonEscaper.escape(json)) }
                    append("}")
                }
                string
            }
            value is MergedProcessor -> {
                val string = buildString {
                    append("{")
                    // The id part carries its own trailing separator when available.
                    append(ClientUtil.ifAvailable(value.id) { id -> "\"id\":\"$id\"," } ?: "")
                    append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    // The name is repeated only when it carries information, meaning it is
                    // available and differs from the processor's own name.
                    if (ClientUtil.available(value.name) && value.name != value.processor.name) append(",").append("\"").append("name").append("\":").append("\"").append(value.name).append("\"")
                    if (ClientUtil.available(value.acquirerTerminalId)) append(",").append("\"").append("acquirerTerminalId").append("\":").append("\"").append(value.acquirerTerminalId).append("\"")
                    if (ClientUtil.available(value.acquirerStoreId)) append(",").append("\"").append("acquirerStoreId").append("\":").append("\"").append(value.acquirerStoreId).append("\"")
                    append("}")
                }
                string
            }
            value is DccPolicy -> {
                val string = buildString {
                    append("{")
                    append("\"").append("derived").append("\":").append(value.derived)
                    // On a null supported value, let is skipped and null.toString() gives the text
                    // null, so the field becomes a JSON null rather than a quoted string.
                    append(",").append("\"").append("supported").append("\":").append(value.supported?.let { "\"$it\"" }.toString())
                    // The processor is included only in the alternate form, so the default output
                    // of each policy omits it.
                    if (alternate && value.processor != null) {
                        append(",").append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    }
                    append("}")
                }
                string
            }
            value is SurchargePolicy -> {
                val string = buildString {
                    append("{")
                    append("\"").append("derived").append("\":").append(value.derived)
                    append(",").append("\"").append("supported").append("\":").append(value.supported?.let { "\"$it\"" }.toString())
                    // The confirmation is nested through toJsonValue and left out completely when
                    // it is null.
                    if (value.cardHolderConfirmation != null) {
                        append(",").append("\"").append("cardHolderConfirmation").append("\":").append(toJsonValue(null, value.cardHolderConfirmation, false, null, "", false, true))
                    }
                    if (alternate && value.processor != null) {
                        append(",").append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    }
                    append("}")
                }
                string
            }
            value is LoyaltyPolicy -> {
                val string = buildString {
                    append("{")
                    append("\"").append("derived").append("\":").append(value.derived)
                    append(",").append("\"").append("supported").append("\":").append(value.supported?.let { "\"$it\"" }.toString())
                    if (alternate && value.processor != null) {
                        append(",").append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    }
                    append("}")
                }
                string
            }
            value is RefundPolicy -> {
                val string = buildString {
                    append("{")
                    append("\"").append("derived").append("\":").append(value.derived)
                    // Same null handling as supported above: a missing linked value becomes the
                    // JSON literal null.
                    append(",").append("\"").append("linked").append("\":").append(value.linked?.let { "\"$it\"" }.toString())
                    if (alternate && value.processor != null) {
                        append(",").append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    }
                    append("}")
                }
                string
            }
            value is CancellationPolicy -> {
                val string = buildString {
                    append("{")
                    append("\"").append("derived").append("\":").append(value.derived)
                    append(",").append("\"").append("latest").append("\":").append(value.latest?.let { "\"$it\"" }.toString())
                    // The deadline goes through the CancellationPolicy.Deadline branch below and
                    // comes out as an hour/minute object.
                    value.deadline?.also { deadline ->
                        append(",").append("\"").append("deadline").append("\":").append(toJsonValue(name = null, value = deadline, alternate = false, index = null, prefix = "", quote = false, ifNull = true))
                    }
                    // The interval is widened with toLong before writing, so it always prints as a
                    // whole number, and it is skipped when null.
                    value.interval?.toLong()?.also { interval -> append(",").append("\"").append("interval").append("\":").append(interval) }
                    if (alternate && value.processor != null) {
                        append(",").append("\"").append("processor").append("\":").append("\"").append(value.processor).append("\"")
                    }
                    append("}")
                }
                string
            }
            value is CancellationPolicy.Deadline -> {
                buildString {
                    append("{")
                    append("\"").append("hour").append("\":").append(value.hour).append(",")
                    append("\"").append("minute").append("\":").append(value.minute)
                    append("}")
                }
            }
            value is BatchType -> {
                val string = buildString {
                    // A batch type is rendered as a quoted string of its toString, not as an
                    // object.
                    append("\"").append(value).append("\"")
                }
                string
            }
            value is Chunking.Chunk -> {
                buildString {
                    append("{")
                    // All five chunk fields are written unquoted, and the last two are booleans.
                    append("\"").append("chunk").append("\":").append(value.chunk).append(",")
                    append("\"").append("start").append("\":").append(value.start).append(",")
                    append("\"").append("end").append("\":").append(value.end).append(",")
                    append("\"").append("last").append("\":").append(value.last).append(",")
                    append("\"").append("capped").append("\":").append(value.capped)
                    append("}")
                }
            }
            value is Services.ServiceEntry -> {
                buildString {
                    append("{")
                    append("\"").append("id").append("\":").append(value.id).append(",")
                    append("\"").append("name").append("\":").append(toJsonValue(null, value.name, false, null, "", false, true))
                    // The unexpected and main flags are written only when true, so a plain entry
                    // has just id and name.
                    if (value.unexpected) append(",").append("\"").append("unexpected").append("\":").append(true)
                    if (value.main) append(",").append("\"").append("main").append("\":").append(true)
                    append("}")
                }
            }
            value is Scheme -> {
                val string = buildString {
                    append("{")
                    append("\"").append("id").append("\":").append(value.id)
                    // The name is left out when ClientUtil.notAvailable reports it, leaving an
                    // object with only the numeric id.
                    if (!ClientUtil.notAvailable(value.name)) append(",").append("\"").append("name").append("\":").append("\"").append(value.name).append("\"")
                    append("}")
                }
                string
            }
            value is ElapsedTime -> {
                buildString {
                    append("{")
                    // Each of the three times is wrapped in a Date, so it expands to the full
                    // time/timeUtc/timeLocal object of the Date branch.
                    append("\"").append("server").append("\":").append(toJsonValue(null, Date(value.serverTime()), false, null, "", false, true)).append(",")
                    append("\"").append("device").append("\":").append(toJsonValue(null, Date(value.deviceTime()), false, null, "", false, true)).append(",")
                    append("\"").append("estimated").append("\":").append(toJsonValue(null, Date(value.estimatedTime()), false, null, "", false, true)).append(",")
                    append("\"").append("timeZone").append("\":").append(toJsonValue(null, value.timeZone(), false, null, "", false, true)).append(",")
                    // The skew is written raw as the last field, with no trailing comma.
                    append("\"").append("skew").append("\":").append(value.skew())
                    append("}")
                }
            }
            value is RenbezaTargetApp -> {
                buildString {
                    append("{")
                    append("\"").append("packageName").append("\":").append("\"").append(value.packageName).append("\"").append(",")
                    append("\"").append("target").append("\":").append("\"").append(value.target).append("\"").append(",")
                    append("\"").append("app").append("\":").append("\"").append(value.app).append("\"")
                    // Both name and variant are emitted only when the variant is available;
                    // otherwise the object ends after app.
                    if (!ClientUtil.notAvailable(value.variant)) {
                        append(",").append("\"").append("name").append("\":").append("\"").append(value.name).append("\"").append(",")
                        append("\"").append("variant").append("\":").append("\"").append(value.variant).append("\"")
                    }
                    append("}")
                }
            }
            value is Locale -> {
                buildString {
                    append("{")
                    append("\"").append("country").append("\":").append("\"").append(value.country).append("\"").append(",")
                    append("\"").append("language").append("\":").append("\"").append(value.language).append("\"")
                    append("}")
                }
            }
            // The Entry object holds only its non-null parts: both null gives the literal null,
            // and a single null part leaves out that key.
            value is StateMapper.Entry -> {
                val entryName = value.name()
                val entryValue = value.value()
                when {
                    entryName == null && entryValue == null -> "null"
                    entryName == null -> buildString {
                        append("{")
                        append("\"").append("value").append("\":").append("\"").append(entryValue).append("\"").append("}")
                    }
                    entryValue == null -> buildString {
                        append("{")
                        append("\"").append("name").append("\":").append("\"").append(entryName).append("\"").append("}")
                    }
                    else -> buildString {
                        append("{")
                        append("\"").append("name").append("\":").append("\"").append(entryName).append("\"").append(",")
                        append("\"").append("value").append("\":").append("\"").append(entryValue).append("\"").append("}")
                    }
                }
            }
            value is PaymentServiceProvider -> {
                val string = buildString {
                    append("{")
                    append("\"").append("id").append("\":").append("\"").append(value.id).append("\"")
                    if (!ClientUtil.notAvailable(value.name)) append(",").append("\"").append("name").append("\":").append("\"").append(value.name).append("\"")
                    append("}")
                }
                string
            }
            value is CardToken -> {
                val string = buildString {
                    append("{")
                    append("\"").append("token").append("\":").append("\"").append(value.token).append("\"").append(",")
                    append("\"").append("provider").append("\":").append(toJsonValue(name = null, value = value.provider, alternate = false, index = null, prefix = "", quote = false, ifNull = true))
                    append("}")
                }
                string
            }
            value is SchemeToken -> {
                val string = buildString {
                    append("{")
                    append("\"").append("token").append("\":").append("\"").append(value.token).append("\"").append(",")
                    append("\"").append("scheme").append("\":").append(toJsonValue(name = null, value = value.scheme, alternate = false, index = null, prefix = "", quote = false, ifNull = true))
                    append("}")
                }
                string
            }
            value is Pair<*, *> -> {
                val string = buildString {
                    // Each part is built only for a non-null component, and each component goes
                    // through toJsonValue. For example, Pair("a", 1) gives {"name":"a","value":1}
                    // and Pair(null, 1) gives {"value":1}.
                    val namePart = value.first?.run { "\"name\":" + toJsonValue(null, this, false, null, "", false, true) }
                    val valuePart = value.second?.run { "\"value\":" + toJsonValue(null, this, false, null, "", false, true) }
                    when {
                        // When both components are null the result is the bare literal null rather
                        // than an empty object.
                        value.first == null && value.second == null -> append("null")

                        value.first == null -> {
                            append("{")
                            append(valuePart)
                            append("}")
                        }
                        value.second == null -> {
                            append("{")
                            append(namePart)
                            append("}")
                        }
                        else -> {
                            append("{")
                            append(namePart).append(",")
                            append(valuePart)
                            append("}")
                        }
                    }
                }
                string
            }
            value is ComponentName -> {
                buildString {
                    append("{")
                    append("\"").append("packageName").append("\":").append("\"").append(value.packageName).append("\"").append(",")
                    append("\"").append("className").append("\":").append("\"").append(value.className).append("\"")
                    append("}")
                }
            }
            // NamedValue, enums and classes are each reduced to their name in quotes, without
            // escaping.
            value is NamedValue -> "\"" + value.name + "\""
            value is Enum<*> -> "\"" + value.name + "\""
            value is Class<*> -> "\"" + value.name + "\""
            // A null from toJsonArray means the collection was empty and ifNull was false, so the
            // non-local return drops the field.
            value is Collection<*> -> toJsonArray(value, ifNull, alternate) ?: return ""
            // Object and primitive arrays are boxed through asList so that the single toJsonArray
            // path covers all of them.
            value is Array<*> -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is IntArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is LongArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is ByteArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is ShortArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is DoubleArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is CharArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is BooleanArray -> toJsonArray(value.asList(), ifNull, alternate) ?: return ""
            value is Map<*, *> -> {
                buildString {
                    // Every key is turned into a string with toString, and the first entry carries
                    // the opening brace as its prefix. For example, mapOf(1 to "x", 2 to null)
                    // becomes {"1":"x","2":null}.
                    value.entries.forEachIndexed { index, entry ->
                        val key = entry.key.toString()
                        val entryValue = entry.value
                        append(
                            toJsonValue(
                                name = key,
                                value = entryValue,
                                alternate = alternate,
                                index = index,
                                prefix = if (index == 0) "{" else ",",
                                quote = entryValue is CharSequence,
                                ifNull = true
                            )
                        )
                    }
                    // An empty buffer here means the map had no entries. It then gives {} when
                    // ifNull is true; otherwise the return inside the inline buildString leaves
                    // toJsonValue with an empty result.
                    if (isNotEmpty()) append('}') else if (ifNull) append("{}") else return ""
                }
            }
            value is PersistableBundle -> {
                buildString {
                    // Values come from PersistableBundle.get. They are rendered with quote false,
                    // but string values still reach the CharSequence branch and are escaped there.
                    value.keySet().forEachIndexed { index, key ->
                        append(
                            toJsonValue(
                                name = key,
                                value = value.get(key),
                                alternate = alternate,
                                index = index,
                                prefix = if (index == 0) "{" else ",",
                                quote = false,
                                ifNull = true
                            )
                        )
                    }
                    // Same empty rule as for maps: no keys gives {} or drops the field, depending
                    // on ifNull.
                    if (isNotEmpty()) append('}') else if (ifNull) append("{}") else return ""
                }
            }
            // Text is escaped by JsonEscaper, and the result is used as the complete JSON value,
            // in the same way as the display fields above.
            value is CharSequence -> JsonEscaper.escape(value)
            // For any other type, quote wraps the toString form in quotes without escaping;
            // otherwise the value falls through and is appended raw, as with numbers and booleans.
            quote -> buildString { append('"').append(value).append('"') }
            else -> value
        }

        return buildString {
            // An unnamed value gets only its prefix; a named one becomes prefix, quoted name and
            // colon. For example, prefix ",", name "n" and value 5 give ,"n":5.
            if (name == null) append(prefix)
            else append(prefix).append("\"").append(name).append("\":")
            append(output)
        }
    }

    /**
     * Recovers from a concurrent modification exception by retrying once.
     */
    fun appendValue(name: String?, value: Any?, prefix: String, quote: Boolean, ifNull: Boolean, alternate: Boolean, retry: Boolean): Boolean {

        // The length before the append is recorded so that the return value can tell whether this
        // call added anything.
        val length = json.length
        try {
            // toJsonValue builds the complete fragment before the append. A modification exception
            // during conversion therefore leaves the buffer unchanged, and the retry cannot write
            // a fragment twice.
            json.append(toJsonValue(name, value, alternate, null, prefix, quote, ifNull))
        } catch (ex: ConcurrentModificationException) {
            // Only one retry is made: a second exception with retry set is rethrown to the caller.
            if (retry) throw ex
            else appendValue(name, value, prefix, quote, ifNull, alternate, retry = true)
        }
        // The length comparison also covers the retry path, because the recursive call appends to
        // the same buffer and its own result is not needed.
        return length != json.length
    }

    override fun build(): String {
        // With no entries yet, no opening brace has been written, so one is added here and the
        // result is {}.
        if (json.isEmpty()) json.append('{')
        // Each call appends one closing brace, so calling build once after the last entry gives a
        // single closed object.
        return json.append('}').toString()
    }

    override fun toString(): String {
        // Shows the output type followed by the current text, which is still unclosed if build has
        // not run.
        return "$outputType=$json"
    }

}
