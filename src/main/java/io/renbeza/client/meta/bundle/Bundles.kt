package io.renbeza.client.meta.bundle

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.domain.PaymentProcessors
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.callback.ClientFailure
import io.renbeza.client.meta.callback.CompatibilityWrapper
import io.renbeza.client.meta.callback.RequestManager
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.log.Logger
import io.renbeza.client.meta.merchant.Merchant
import io.renbeza.client.meta.merge.Store
import io.renbeza.client.meta.merge.StoreConfig
import io.renbeza.client.meta.merge.TerminalStatus
import io.renbeza.client.meta.protocol.BundleReader
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.request.keys.BundleKeys
import java.util.Currency

object ProtocolVersions {
    fun supportabilityFallback() = Protocol(3)
    fun extendedFeatures() = Protocol(4)
    fun capabilities() = Protocol(5)
    fun loginPrivilege() = Protocol(6)
    fun versionTimes() = Protocol(7)
}

val acquirerStoresProtocol = Protocol(8)
val terminalInfoProtocol = Protocol(9)
val localizedNamesProtocol = Protocol(9)

/** The PersistableBundle put under [key] of a message bundle. */
@Suppress("DEPRECATION")
fun Bundle.persistable(key: String): PersistableBundle? = getParcelable<Parcelable>(key) as? PersistableBundle

/**
 * Writes the arguments of a call into an intent: argument n goes under [key] (n), as a PersistableBundle
 * value. Domain values are bundles: an amount is {amount: minor units, currency: ISO code}, a scheme {schemeId, schemeName}.
 */
class BundleWriter(private val log: Logger? = null) {
    private val bundle = Bundle()

    fun put(index: Int, value: Any?) = when (val v = encode(value)) {
        null -> bundle.remove(key(index))
        is PersistableBundle -> bundle.putParcelable(key(index), v)
        is Int -> bundle.putInt(key(index), v)
        is Long -> bundle.putLong(key(index), v)
        is Boolean -> bundle.putBoolean(key(index), v)
        else -> bundle.putString(key(index), v.toString())
    }

    fun writeTo(intent: Intent) { intent.putExtras(bundle) }

    companion object {
        /** Key of call argument [index] in a message to the Renbeza app. */
        fun key(index: Int) = "io.renbeza.arg$index"

        fun encode(value: Any?): Any? = when (value) {
            is CompatibilityWrapper -> encode(value.value)
            is Action.Parameter<*> -> encode(value.value)
            is Amount -> PersistableBundle().apply { putLong(BundleKeys.Record.AMOUNT, value.minor); putString(BundleKeys.Record.CURRENCY, value.currency.currencyCode) }
            is Scheme -> PersistableBundle().apply { putInt(BundleKeys.Record.SCHEME_ID, value.id); putString(BundleKeys.Record.SCHEME_NAME, value.name) }
            is RequestId -> value.name
            is ClientFailure -> null
            null, is String, is Int, is Long, is Boolean, is Double, is PersistableBundle -> value
            is Enum<*> -> value.name
            else -> value.toString()
        }

        fun put(bundle: PersistableBundle, index: Int, value: Any?) = BundleReader.put(bundle, index.toString(), encode(value))

        /** A list bundle of the action's arguments: "0".."n-1" and the count under "s". */
        fun arguments(values: List<Any?>): PersistableBundle = PersistableBundle().also { b ->
            values.forEachIndexed { i, v -> put(b, i, v) }
            b.putInt("s", values.size)
        }
    }
}

/** Sets values of a POS data bundle. */
class BundleBuilder(private val bundle: PersistableBundle) {
    fun set(key: String, value: Any?) = apply { BundleReader.put(bundle, key, BundleWriter.encode(value)) }
}

interface BundleMarshaller {
    val client: ClientContext
    val log: Logger2
}

interface Unmarshaller { val client: ClientContext }

class LogMarshaller(override val client: ClientContext, val log: Logger2) : Unmarshaller

object BundleParser {
    fun <E : Enum<E>> readEnum(name: String?, type: Class<E>): E? = name?.let { n -> type.enumConstants?.firstOrNull { it.name.equals(n, true) } }
    /** The code the Renbeza app failed with. */
    fun codeOf(failure: ClientFailure): Int = failure.code
}

class UnknownType(val name: String) { override fun toString() = "?$name" }

/** Resolves names the Renbeza app sends to known types. */
object TypeResolver {
    /** The known type of [value], an UnknownType for an unknown name, or null for an unresolvable value. */
    fun resolve(value: Any?): Any? = when (value) {
        is PaymentProcessor, is Enum<*> -> value
        is String -> if (value == PaymentProcessors.NETS.name) PaymentProcessors.NETS else UnknownType(value)
        else -> null
    }

    object Default {
        @Suppress("UNCHECKED_CAST")
        fun <T> valueOf(type: Class<T>, token: String?): T = when (type) {
            PaymentProcessor::class.java -> DomainUtil.getProcessor(token) as T
            else -> type.enumConstants?.firstOrNull { (it as Enum<*>).name == token } ?: throw IllegalArgumentException("!$type: $token")
        }
    }
}

fun <T> resolveType(token: String?, type: Class<T>): T = TypeResolver.Default.valueOf(type, token)

/** Reads the parts of a session that moved between protocol versions. */
object CompatibilityMapping {
    fun map(compatibility: ClientCompatibility?): Int? = compatibility?.ordinal

    fun readScheme(data: PersistableBundle?, protocol: Protocol, log: Logger2?): Scheme? = io.renbeza.client.meta.bundle.readScheme(data, protocol, log)

    fun readAcquirer(data: PersistableBundle?, protocol: Protocol, log: Logger2?) = readDescriptor(data, null, null, protocol, log)

    fun readMerchant(data: PersistableBundle?, protocol: Protocol, log: Logger2?): Merchant? =
            data?.let { Merchant(it.getString("id"), it.getString("name"), Country.of(it.getString("country"))) }

    /**
     * The store's terminal configuration with the [currencies] it takes. Without a configured store the terminal
     * is a placeholder of an unnamed store, flagged 0x200.
     */
    fun readStore(session: PersistableBundle, protocol: Protocol, merchant: Merchant?, currencies: Collection<Currency>, log: Logger2?): Pair<StoreConfig?, Int>? {
        val store = readStore(session.getPersistableBundle(BundleKeys.Config.STORE), protocol, log)
        return readStoreConfig(session.getPersistableBundle(BundleKeys.Config.TERMINAL), protocol, store, currencies, log)?.takeIf { it.first != null }
                ?: (StoreConfig(protocol, "N/A", true, null, store ?: Store(0, merchant?.id, emptyList(), merchant?.name ?: "N/A", null, null, null,
                        merchant?.country?.alpha2, null, null, null, false), currencies, emptyList(), null, null, null, TerminalStatus.UNKNOWN) to 0x200)
    }
}

/** Decides whether a request may run now or waits for the ones before it. */
interface QueueHandler { fun accepts(request: CallbackRequest): Boolean }

/** Runs the requests of a manager one after another as far as [handler] allows. */
class ManagedQueue<A : Action<*>>(private val manager: RequestManager<A>, private val handler: QueueHandler) {
    private val waiting = ArrayDeque<CallbackRequest>()

    fun submit(request: CallbackRequest) {
        synchronized(this) { if (!handler.accepts(request)) return waiting.addLast(request) }
        manager.start(request)
    }

    /** [request] ended: the waiting requests that may run now start. */
    fun done(request: CallbackRequest) {
        synchronized(this) { waiting.remove(request) }
        while (true) manager.start(synchronized(this) { waiting.firstOrNull { handler.accepts(it) }?.also { waiting.remove(it) } } ?: break)
    }
}

// Option values BundleMapperDefaults reads by these names.
internal val io.renbeza.client.meta.callback.RequestOptionsImpl.defaulted: Boolean? get() = getDefaulted()
internal val io.renbeza.client.meta.callback.RequestOptionsImpl.locale: java.util.Locale? get() = appLocale
