package io.renbeza.client.meta.binding

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.meta.bundle.BundleWriter
import io.renbeza.client.meta.connect.ConnectorRegistry
import io.renbeza.client.meta.core.ProcessRef
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.log.LogProvider
import io.renbeza.client.meta.log.Logger
import java.lang.reflect.Method
import java.lang.reflect.Proxy

enum class Mode { SEND, BIND, BIND_TUNNEL, UNBIND, BROADCAST }

/** What a proxy method does: the intent action it sends, to which kind of receiver, and how. */
data class Action(val name: String, val intentAction: String, val receiver: Class<*>?, val mode: Mode, val flags: Int, val code: Int, val qualifiedName: String) {
    fun shorten(detailed: Boolean) = if (detailed) "$qualifiedName[$mode]" else name
}

class BindingException(message: String, val action: Action?, val tunnel: Boolean? = null, val manifestForN: Boolean = false, cause: Throwable? = null)
    : Exception(message, cause)

fun interface ExceptionHandler { fun reportError(scope: Any?, ae: BindingException) }

interface Handle { fun connect(action: Action?): ConnectionInfo? }

interface ConnectionInfo {
    fun isTunnel(): Boolean
    fun getIdentity(): Int
    val name: String
    val remoteName: ComponentName
    val remoteBinder: IBinder
    fun getAction(): Action
    val connected: Boolean
}

/** Binds a proxy method to the intent action "namespace.[name]"; BIND modes bind a service. */
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FUNCTION)
annotation class Annotations(val name: String, val connect: Mode = Mode.SEND, val collate: Boolean = false)
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FUNCTION)
annotation class Capabilities(val collate: Boolean = false)
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FUNCTION)
annotation class CapabilityExpression(val value: String = "", val collate: Boolean = false)

/** The messenger replies of the Renbeza app arrive on, handled on the main thread. */
class ReplyReceiver(onMessage: (Message) -> Unit) {
    val replyTo = Messenger(Handler(Looper.getMainLooper()) { onMessage(it); true })
}

object Messages {
    /** Sends [data] as one Message whose `what` is call argument 0 (the message id). */
    fun send(messenger: Messenger, data: Bundle?, replyTo: Messenger?) {
        val message = Message.obtain(null, data?.getInt(BundleWriter.key(0)) ?: 0)
        message.data = data ?: Bundle()
        message.replyTo = replyTo
        messenger.send(message)
    }

    fun forward(replyTo: Messenger, intent: Intent, log: Logger?): Messenger? =
            try { send(replyTo, intent.extras, null); replyTo } catch (e: Exception) { log?.log(5, e, "Cannot forward %s", intent); null }
}

object MethodBinder {
    fun resolve(method: Method, namespace: String, root: String, strict: Boolean): Pair<Action?, Annotation?> {
        val binding = method.getAnnotation(Annotations::class.java) ?: return null to null
        val bind = binding.connect == Mode.BIND || binding.connect == Mode.BIND_TUNNEL
        return Action(method.name, "$namespace.${binding.name}", if (bind) Service::class.java else null, binding.connect, 0,
                binding.name.hashCode(), "$root/${method.name}") to binding
    }

    /** Errors after which the Renbeza app may be reachable again. */
    fun isTransient(t: Throwable) = t is DeadObjectException
}

/** Per-thread state of one send: the action and the error it ended with. */
object Sessions {
    class MessageCallback<C> {
        var receiver: ReplyReceiver? = null
            private set
        fun bind(receiver: ReplyReceiver) = receiver.also { this.receiver = it }
    }

    data class Prepared(val action: Action, val intent: Intent?, val callback: MessageCallback<Any?>, val replyTo: Messenger?)

    private val result = ThreadLocal<Pair<Action?, BindingException?>>()

    /** The intent for [action]; a binding goes to the service of a Renbeza app of the process that handles it. */
    fun prepare(context: Context, process: ProcessRef, action: Action, collate: Int, holder: Any?, ae: BindingException?): Prepared {
        result.set(action to ae)
        val intent = Intent(action.intentAction)
        if (action.receiver != null) {
            val packages = process.apps.map { it.packageName }
            val service = context.packageManager.queryIntentServices(intent, 0).map { it.serviceInfo }
                    .firstOrNull { it.packageName in packages } ?: context.packageManager.queryIntentServices(intent, 0).map { it.serviceInfo }
                    .firstOrNull().takeIf { process.target == RenbezaTarget.ANY }
            if (service != null) intent.component = ComponentName(service.packageName, service.name) else intent.setPackage(packages.first())
        }
        return Prepared(action, intent, MessageCallback(), null)
    }

    fun takeResult(): Pair<Action?, BindingException?>? = result.get().also { result.remove() }
    fun fail(ae: BindingException) = result.set(result.get()?.first to ae)
    fun finish(process: ProcessRef, action: Action?, log: Logger?) = result.remove()
    /** Tells the owner of a tunnel (a function of the identity) that it is gone. */
    @Suppress("UNCHECKED_CAST")
    fun release(connectionError: Any?, identity: Int) { (connectionError as? (Int) -> Unit)?.invoke(identity) }
    fun handlerOf(callback: Any?): ExceptionHandler? = callback as? ExceptionHandler
}

/** The calls of the client to the Renbeza app. */
internal interface RenbezaService {
    /** Binds the Renbeza app's service; messages then go over this tunnel. */
    @Annotations(HostBinding.CONNECT, connect = Mode.BIND_TUNNEL) fun connect()
    /** Sends one message: arguments 0 message id, 1 request header, 2 action arguments. */
    @Annotations(HostBinding.SEND) fun send(what: Int, header: PersistableBundle, arguments: PersistableBundle)
}

/**
 * The binding of one client to the Renbeza app: [onConnection] hears null once connected, or the error that
 * ended a connection attempt or a connection.
 */
class HostBinding(context: Context, process: ProcessRef, log: Logger2, private val onConnection: (Throwable?) -> Unit) : ExceptionHandler {
    private val proxy = BoundServiceProxy(context, process, this, logProvider = object : LogProvider { override val log = log }, type = RenbezaService::class.java)
    private val service = proxy.setTarget(Proxy.newProxyInstance(RenbezaService::class.java.classLoader, arrayOf(RenbezaService::class.java), proxy) as RenbezaService)
    private val main = Handler(Looper.getMainLooper())

    init {
        ConnectorRegistry.listen { name, _ -> if (name == "connect") main.post { if (connected) onConnection(null) } }
    }

    val connected: Boolean get() = proxy.connect(null)?.connected == true

    fun connect() = service.connect()

    /** Sends a message; replies to it go to [onReply]. False when it could not be sent. */
    fun send(what: Int, header: PersistableBundle, arguments: PersistableBundle, onReply: (Message) -> Unit): Boolean =
            proxy.sendWithReply(0L, { it.send(what, header, arguments) }, this as Any) { _, _ -> ReplyReceiver(onReply) } != null

    override fun reportError(scope: Any?, ae: BindingException) = onConnection(ae)

    companion object {
        /** Intent actions are "io.renbeza.client.action.CONNECT" (bind) and ".SEND". */
        const val NAMESPACE = "io.renbeza.client.action"
        const val CONNECT = "CONNECT"
        const val SEND = "SEND"
    }
}
