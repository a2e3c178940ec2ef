package io.renbeza.client

import android.app.Application
import android.content.Context
import io.renbeza.client.domain.Integrator
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.transaction.TransactionManager
import java.util.Locale

/** Renbeza targets; ANY is declared first so that any reported target resolves above it. */
enum class RenbezaTarget { ANY, SANDBOX, PRODUCTION }

/** A Renbeza app (the payment host) that the client binds to. */
data class RenbezaTargetApp(val name: String, val target: RenbezaTarget, val variant: String? = null) {
    /** Package of the host app; the variant, when present, is a package suffix. */
    val packageName: String get() = if (variant.isNullOrEmpty()) name else "$name.$variant"
    val app: String get() = "$packageName:$target"

    companion object {
        /** Package name of the Renbeza payment host app. */
        const val HOST_PACKAGE = "io.renbeza.host"
    }
}

/** Options of a client: the application context and the integrator identity. */
class ClientOptions(context: Context, val integrator: Integrator) {
    private val application: Application = context.applicationContext as Application
    var statsOptions: StatsOptions? = null
    var requestHandler: RequestHandler? = null

    fun getApplication(): Application = application
    /** The POS locale of requests that set none. */
    fun getDefaultPosLocale(): Locale = Locale.getDefault()

    class StatsOptions(val logLevel: Number? = null)

    /** Options are the same client when application and integrator identity match. */
    override fun equals(other: Any?) = other is ClientOptions && other.application === application &&
            other.integrator.id == integrator.id && other.integrator.merchant == integrator.merchant &&
            other.integrator.target == integrator.target
    override fun hashCode() = integrator.id.hashCode()
}

/** A client: one transaction manager bound to the Renbeza app for one set of options. */
class Client internal constructor(internal val context: ClientContext) {
    val transactionManager: TransactionManager get() = context.transactionManager
    val log: Logger2 get() = context.log
}

object Renbeza {
    private val clients = LinkedHashMap<ClientOptions, Client>()

    /** Returns the client created earlier for equal options, or a new one. */
    @JvmStatic
    fun clientWithOptionsOrNew(options: ClientOptions): Client = synchronized(clients) {
        clients.getOrPut(options) { Client(ClientContext(options)) }
    }
}
