/*
 * Defines the bundle protocol version, the ids of messages and requests, and typed helpers that
 * read and write values in a PersistableBundle. Reads go from a Key through read to readValue,
 * which matches or converts the stored value to the key's class and returns null on a miss. The
 * readRequired and BundleReader.get(…, protocol) variants turn that null into a BundleException
 * naming the protocol and the key. BundleReader.put goes the other way: it maps Kotlin values onto
 * bundle types, and put(RequestId) builds a request id bundle under the BundleKeys.Request keys.
 */
package io.renbeza.client.meta.protocol

import android.os.PersistableBundle
import io.renbeza.client.meta.request.keys.BundleKeys
import java.util.UUID

/** Version of the bundle protocol spoken with the Renbeza app. */
data class Protocol(val version: Int) : Comparable<Protocol> {
    /**
     * Ordering uses only the version number, which matches the data class equality, so Protocol(3)
     * < CURRENT.
     */
    override fun compareTo(other: Protocol) = version.compareTo(other.version)
    /**
     * For example, CURRENT prints as "p10".
     */
    override fun toString() = "p$version"

    companion object {
        /**
         * Version 10; RequestIds.toProtocol treats any version below 3 as knowing only mode 0.
         */
        @JvmField val CURRENT = Protocol(10)
    }
}

/**
 * RequestId defaults its completeness to FULL; PagedList.Page uses ListOrder and PagedList.Meta
 * uses Ordering.
 */
enum class Completeness { FULL, PARTIAL }
enum class ParseMode { FULL, PARTIAL }
enum class ListOrder { ASCENDING, DESCENDING }
enum class Ordering { ASCENDING, DESCENDING }

/** Id of a message exchanged with the Renbeza app; [code] is the Message.what on the wire. */
class MessageId(val code: Int, val module: String) {
    /**
     * The module comes first, then the code, so MessageId(1, "payment") shows as "payment.1".
     */
    fun displayName() = "$module.$code"
    /**
     * Equality and hash use only the wire code and ignore module, so MessageId(1, "payment")
     * equals MessageId(1, "unknown") and both hit the same map entry.
     */
    override fun equals(other: Any?) = other is MessageId && other.code == code
    override fun hashCode() = code
    override fun toString() = displayName()
}

/**
 * The ordinal is what RequestIds.intVal sends (ACTION 0, CALLBACK 1, LEGACY 2), so the order of
 * these constants is part of the wire format.
 */
enum class RequestKind { ACTION, CALLBACK, LEGACY }

/** Identity of one request; [name] is a UUID string. */
data class RequestId(
    val name: String,
    val kind: RequestKind? = RequestKind.ACTION,
    val flags: Int = 0,
    val state: Int = 0,
    val mode: Int = 0,
    val extra: String? = null,
    val tag: String? = null,
    val completeness: Completeness? = Completeness.FULL,
    val compatibility: Int? = null
) {
    /**
     * Same string as name.
     */
    val value: String get() = name
    /**
     * Returns a new RequestId through the data class copy; the receiver keeps its old
     * compatibility.
     */
    fun withCompatibility(compatibility: Int?) = copy(compatibility = compatibility)
    /**
     * For example "…uuid…/ACTION"; a null kind gives "…uuid…/null".
     */
    fun asString() = "$name/${kind?.name}"
    /**
     * Prints only the name, so ids that differ in kind or flags print the same.
     */
    override fun toString() = name
}

object RequestIds {
    /**
     * Only name and kind are set; every other field keeps its constructor default.
     */
    fun newId(kind: RequestKind = RequestKind.ACTION) = RequestId(UUID.randomUUID().toString(), kind)
    /**
     * For example, CALLBACK gives 1.
     */
    fun intVal(kind: RequestKind) = kind.ordinal
    /** Modes are sent as they are; protocols before 3 know only mode 0. */
    fun toProtocol(mode: Int, protocol: Protocol) = if (protocol.version < 3) 0 else mode
    /** Keys of per-request maps sent by the Renbeza app are message id codes. */
    fun fromKey(key: String): Int? = key.toIntOrNull()
}

/**
 * The message is "<protocol>: <path> <cause message>", with "!bundle" when there is no cause; a
 * missing "id" read with CURRENT gives "p10: id !bundle".
 */
class BundleException(val protocol: Protocol, val bundle: PersistableBundle? = null, val path: String? = null, cause: Throwable? = null)
    : RuntimeException("$protocol: ${path ?: ""} ${cause?.message ?: "!bundle"}", cause)

/** A typed key of a PersistableBundle. */
class Key<T>(val key: String, val type: Class<T>) {
    /**
     * The key name alone, so logs show the bundle key.
     */
    override fun toString() = key
    companion object {
        fun str(key: String) = Key(key, String::class.java)
        /**
         * int, long and bool use the boxed classes because bundle values come back boxed, and
         * readValue's isInstance check needs the boxed type.
         */
        fun int(key: String) = Key(key, Int::class.javaObjectType)
        fun long(key: String) = Key(key, Long::class.javaObjectType)
        fun bool(key: String) = Key(key, Boolean::class.javaObjectType)
        fun bundle(key: String) = Key(key, PersistableBundle::class.java)
    }
}

/**
 * Returns null both when the key is absent and when its value has another type.
 */
fun <T> read(bundle: PersistableBundle, key: Key<T>): T? = readValue(bundle, key.key, key.type)

/**
 * There is no cause, so the exception message ends in "!bundle" and the path is the key name.
 */
fun <T> readRequired(bundle: PersistableBundle, key: Key<T>, protocol: Protocol): T =
        read(bundle, key) ?: throw BundleException(protocol, bundle, key.key)

/**
 * The first key is read before the second; if the first is missing, the exception names it and the
 * second is never read.
 */
fun <A, B> readRequiredPair(bundle: PersistableBundle, first: Key<A>, second: Key<B>, protocol: Protocol): Pair<A, B> =
        readRequired(bundle, first, protocol) to readRequired(bundle, second, protocol)

/** The value under [key] when it is of [type] (numbers convert between Int and Long). */
@Suppress("UNCHECKED_CAST")
fun <T> readValue(bundle: PersistableBundle, key: String, type: Class<T>): T? = when (val v = bundle.get(key)) {
    // An absent key and a key stored as null both end up here as null.
    null -> null
    is Number -> when (type) {
        // Any Number is narrowed or widened to match the key: a stored Long 4294967297 read as Int
        // gives 1, and a stored Double 2.7 read as Int gives 2.
        Int::class.javaObjectType, Int::class.java -> v.toInt() as T
        // An Int read as Long widens without loss, for example 5 becomes 5L.
        Long::class.javaObjectType, Long::class.java -> v.toLong() as T
        else -> if (type.isInstance(v)) v as T else null
    }
    else -> if (type.isInstance(v)) v as T else null
}

/** Lists are bundles of items under the keys "0".."n-1". */
fun readItem(bundle: PersistableBundle, index: Int): PersistableBundle? = bundle.getPersistableBundle(index.toString())

/** Reads and writes the values of request and response bundles. */
object BundleReader {
    // The cast is unchecked because of erasure, so a wrong T does not fail here; it fails with
    // ClassCastException where the caller uses the value.
    @Suppress("UNCHECKED_CAST")
    fun <T> get(bundle: PersistableBundle, key: String): T? = bundle.get(key) as T?

    fun <T> get(bundle: PersistableBundle, key: String, protocol: Protocol): T =
            get<T>(bundle, key) ?: throw BundleException(protocol, bundle, key)

    // Unlike the cast variants, this one converts numbers and returns null on a type mismatch
    // instead of failing later.
    fun <T> get(bundle: PersistableBundle, key: String, type: Class<T>): T? = readValue(bundle, key, type)

    // List items sit under their index as a string, so position 2 reads key "2".
    fun <T> get(bundle: PersistableBundle, position: Int): T? = get(bundle, position.toString())

    // Reads first, then second; a miss on either throws with that key as the path.
    fun <A, B> get(bundle: PersistableBundle, first: String, second: String, protocol: Protocol): Pair<A, B> =
            get<A>(bundle, first, protocol) to get<B>(bundle, second, protocol)

    // The package prefix is needed, because an unqualified read here would resolve to this member
    // and call itself.
    fun <T> read(bundle: PersistableBundle, key: Key<T>): T? = io.renbeza.client.meta.protocol.read(bundle, key)

    /** Puts a value of a PersistableBundle type; null removes the key. */
    fun put(bundle: PersistableBundle, key: String, value: Any?) {
        // Enum is matched before Array and Collection and is stored as its name; arrays and
        // collections become string arrays of each element's toString; any other type, such as
        // Float, is stored as a string ("1.5").
        when (value) {
            // A null removes the key, so an unset optional field such as compatibility leaves no
            // entry at all.
            null -> bundle.remove(key)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is PersistableBundle -> bundle.putPersistableBundle(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is Enum<*> -> bundle.putString(key, value.name)
            is Array<*> -> bundle.putStringArray(key, value.map { it?.toString() }.toTypedArray())
            is Collection<*> -> bundle.putStringArray(key, value.map { it?.toString() }.toTypedArray())
            else -> bundle.putString(key, value.toString())
        }
    }

    /** The request id as a bundle of its fields. */
    fun put(requestId: RequestId): PersistableBundle = PersistableBundle().also {
        // The UUID name goes under ID; the kind is sent as its ordinal, and a null kind removes
        // the KIND key.
        put(it, BundleKeys.Request.ID, requestId.name)
        put(it, BundleKeys.Request.KIND, requestId.kind?.let { k -> RequestIds.intVal(k) })
        put(it, BundleKeys.Request.FLAGS, requestId.flags)
        put(it, BundleKeys.Request.STATE, requestId.state)
        put(it, BundleKeys.Request.MODE, requestId.mode)
        // A null compatibility leaves the fresh bundle without that key.
        put(it, BundleKeys.Request.COMPATIBILITY, requestId.compatibility)
    }

    // Same text as RequestId.asString, for example "…uuid…/ACTION".
    fun format(requestId: RequestId): String = requestId.asString()
}

/** A list read from a bundle together with its paging information. */
class PagedList<T>(items: List<T>, val info: Any) : List<T> by items {
    /**
     * failures can be changed only through updateFailures; toString shows, for example, "Page(0,
     * 20/null, failures=0)".
     */
    class Page(val index: Int, val count: Int, val total: Int?, val filtered: Boolean, val last: Boolean, val order: ListOrder?, val sorted: Boolean) {
        var failures = 0
            private set
        fun updateFailures(failures: Int) { this.failures = failures }
        override fun toString() = "Page($index, $count/$total, failures=$failures)"
    }
    /**
     * failed can be set only through markFailed; offset 40, count 20 and limit 100 print as
     * "Meta(40+20/100, failed=0)".
     */
    class Meta(val count: Int, val offset: Int, val limit: Int?, val partial: Boolean, val end: Boolean, val ordering: Ordering?, val consistent: Boolean) {
        var failed = 0
            private set
        fun markFailed(failed: Int) { this.failed = failed }
        override fun toString() = "Meta($offset+$count/$limit, failed=$failed)"
    }
}
