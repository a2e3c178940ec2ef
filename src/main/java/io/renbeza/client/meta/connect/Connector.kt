/*
 * Binds an Android service through a ServiceConnection and reports the outcome to a single
 * listener. bind starts the binding, onServiceConnected turns the binder into a connection through
 * the factory, and a disconnect, dead binding or null binding clears that connection and hands the
 * listener the error the factory makes. Status and connection are volatile, so other threads can
 * read them. ConnectorRegistry is separate from the connectors: it is a process-wide broadcast of
 * ready connections.
 */
package io.renbeza.client.meta.connect

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import io.renbeza.client.meta.log.Logger

interface Disposable { var disposed: Boolean }

/** Makes the connection object of a bound service and the error of a lost one. */
interface ConnectorFactory<C> {
    val name: String
    fun onConnect(connector: Connector<C>, remoteName: ComponentName, service: IBinder): C
    fun onDisconnect(connector: Connector<C>, remoteName: ComponentName?, connection: C?, reason: Any): Throwable
}

/** Connections that are ready, by name; listeners hear of each one. */
object ConnectorRegistry {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<(String, Any?) -> Unit>()
    fun listen(listener: (String, Any?) -> Unit) { listeners += listener }
    /**
     * Nothing is stored, so a listener added later never hears of earlier connections, and a call
     * with ready false reaches no one.
     */
    fun register(name: String, connection: Any?, ready: Boolean) { if (ready) listeners.forEach { it(name, connection) } }
}

/** Binds [intent]'s service and tells its listener of the connection, or of the error that ended it. */
class Connector<C> private constructor(private val context: Context, private val log: Logger, private val intent: Intent,
                                       private val factory: ConnectorFactory<C>, private val flags: Int) : ServiceConnection {
    enum class Status(val failed: Boolean) { UNBOUND(false), BINDING(false), BOUND(false), FAILED(true) }

    @Volatile private var status = Status.UNBOUND
    @Volatile private var connection: C? = null
    @Volatile private var registered = false
    /**
     * Each bind call replaces the listener, so only the most recent caller hears of later connects
     * and disconnects.
     */
    private var listener: ((Connector<C>, C?, Throwable?) -> Unit)? = null
    private var retries = 0
    val registry: ConnectorRegistry get() = ConnectorRegistry

    fun connection(): C? = connection

    fun bind(listener: (Connector<C>, C?, Throwable?) -> Unit): Pair<Status, C?> {
        this.listener = listener
        // While binding or bound, a second bind does not bind again; it only swaps the listener
        // and returns the current state.
        if (status == Status.BINDING || status == Status.BOUND) return status to connection
        // Releases a registration left over from a lost binding before binding again, so the same
        // connection is never registered twice.
        if (registered) runCatching { context.unbindService(this) }
        val bound = try { context.bindService(intent, this, Context.BIND_AUTO_CREATE or flags) } catch (e: Exception) {
            // An exception from bindService is logged and treated like a refused bind, so the
            // status becomes FAILED.
            log.log(6, e, "Cannot bind %s", intent); false
        }
        registered = bound
        status = if (bound) Status.BINDING else Status.FAILED
        return status to connection
    }

    fun unbind(reason: String) {
        if (registered) runCatching { context.unbindService(this) }
        registered = false
        log.log(4, "Unbound %s: %s", factory.name, reason)
        status = Status.UNBOUND
        connection = null
    }

    /** Binds again after [error], once; false when no retry is left. */
    fun retry(error: Throwable): Boolean {
        // The counter rises on every call and is never reset, including by unbind or a successful
        // connect. The first call sees 0 and goes on; every later call sees at least 1 and returns
        // false.
        if (retries++ >= 1) return false
        unbind("retry: ${error.message}")
        // If bind was never called there is no listener, so the retry only unbinds, yet it still
        // uses up the single retry.
        listener?.let { bind(it) }
        return true
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A missing name or binder is handled as a disconnect with the reason "null binding".
        if (name == null || service == null) return disconnect(name, "null binding")
        connection = factory.onConnect(this, name, service)
        status = Status.BOUND
        listener?.invoke(this, connection, null)
    }

    override fun onServiceDisconnected(name: ComponentName?) = disconnect(name, "disconnected")
    override fun onBindingDied(name: ComponentName?) = disconnect(name, "binding died")
    override fun onNullBinding(name: ComponentName?) = disconnect(name, "null binding")

    private fun disconnect(name: ComponentName?, reason: Any) {
        // The lost connection is kept so that onDisconnect and the listener still receive it. The
        // registered flag stays set, so the next bind unbinds first.
        val lost = connection
        connection = null
        status = Status.UNBOUND
        listener?.invoke(this, lost, factory.onDisconnect(this, name, lost, reason))
    }

    companion object {
        fun <C> create(context: Context, log: Logger, intent: Intent, factory: ConnectorFactory<C>, flags: Int = 0) =
                Connector(context, log, intent, factory, flags)
    }
}
