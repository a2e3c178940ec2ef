/*
 * Turns calls on a dynamic proxy of T into Android intents and routes them to services,
 * activities, bound connections or broadcasts. invoke sorts each call by its declaring class, and
 * for methods of T it asks MethodBinder for an action before passing it to invokeAction.
 * invokeAction splits the arguments, lets Sessions prepare the intent, writes the rest of the
 * arguments into it and then starts, binds, unbinds or delivers it. Bound services are kept as one
 * Connector per action in connections. ConnectionFactory fills and empties that map on connect and
 * disconnect, and a failed send whose retry is refused also removes its entry. sendWithReply puts
 * a thread-local reply holder in place that invokeAction reads, so its send lambda must call the
 * proxy on the same thread, and setTarget must already have been called for it to send anything.
 */
package io.renbeza.client.meta.binding

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import io.renbeza.client.meta.bundle.BundleWriter
import io.renbeza.client.meta.connect.Connector
import io.renbeza.client.meta.connect.ConnectorFactory
import io.renbeza.client.meta.connect.Disposable
import io.renbeza.client.meta.core.Outcome
import io.renbeza.client.meta.core.ProcessRef
import io.renbeza.client.meta.core.Scoped
import io.renbeza.client.meta.core.ThreadScheduler
import io.renbeza.client.meta.core.describeIdentity
import io.renbeza.client.meta.core.describeState
import io.renbeza.client.meta.log.GlobalLogProvider
import io.renbeza.client.meta.log.LogProvider
import io.renbeza.client.meta.log.Logger
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Invocation handler for proxies of [T]: calls on the proxy become actions that are sent to services, activities or
 * broadcast receivers, binding to services where an action asks for it.
 *
 * @property exceptionHandler must handle a [BindingException].
 * @property permission a permission in case of broadcast.
 * @property process the process the binding should happen within.
 * @property type the type class of the target.
 */
@Suppress("UNCHECKED_CAST")
class BoundServiceProxy<T : Any>(
        context: Context?,
        process: ProcessRef,
        exceptionHandler: ExceptionHandler,
        connectionError: Any? = null,
        logProvider: LogProvider? = null,
        type: Class<T> = Any::class.java as Class<T>,
        permission: String? = null
) : InvocationHandler, Scoped, Handle, ExceptionHandler {

    private val process: ProcessRef
    private val exceptionHandler: ExceptionHandler
    /**
     * Handed to Sessions.release when a tunnel connection reports an error in bindService.
     */
    private val connectionError: Any?
    private val logProvider: LogProvider?
    private val type: Class<T>
    /**
     * Used only as the receiver permission of the broadcast fallback in deliver.
     */
    private val permission: String?

    /** Proxy instance served by this handler. */
    private var target: T? = null

    private val appContext: Context
    /**
     * Holds one Connector per action, so a repeated BIND reuses the same connector; bindService
     * adds entries, while onDisconnect and a refused retry in sendIntent remove them.
     */
    private val connections: MutableMap<Action, Connector<Connection>> = ConcurrentHashMap()

    /** @throws IllegalArgumentException if no application context can be retrieved. */
    init {
        this.process = process
        this.exceptionHandler = exceptionHandler
        this.connectionError = connectionError
        this.logProvider = logProvider
        this.type = type
        this.permission = permission
        // A null context, or one whose applicationContext is null, makes construction throw; only
        // the application context is kept afterwards.
        this.appContext = context?.applicationContext ?: throw IllegalArgumentException("${process.info} - no application context: $context")
    }

    /**
     * Accepts one non-null proxy instance only once; a second call throws, even with the same
     * proxy, and so does a plain object that is not a proxy class.
     */
    fun setTarget(target: T?) : T {
        if (target == null || this.target != null || !Proxy.isProxyClass(target::class.java))
            throw IllegalArgumentException("!${target}")
        this.target = target
        return target
    }

    // Only resolves the log and the process info; nothing is logged.
    protected fun finalize() {
        getLog()
        process.info
    }

    /**
     * Handles scoped proxy methods.
     *
     * @param proxy the proxy instance.
     * @param method the method on the scoped proxy.
     * @param args the method arguments.
     * @return the result of the handled call.
     */
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        // Methods without parameters arrive with null args; an empty array lets the indexing and
        // spreading below work the same way.
        val arguments = args ?: arrayOf()
        return when (method.declaringClass) {
            // Expects exactly two arguments, the second of them a BindingException; the call is
            // passed to the wrapped handler and the proxy returns Unit.
            ExceptionHandler::class.java -> {
                exceptionHandler.reportError(arguments[0], arguments[1] as BindingException)
                Unit
            }
            // A one-argument call looks up that action's connection, and any other call returns
            // the first connection in the map.
            Handle::class.java -> connect(if (arguments.size == 1) arguments[0] as? Action else null, null)
            // MethodBinder yields an action and a capability annotation; with an action the call
            // is sent, and without one only the interface default body runs, if there is one.
            type -> MethodBinder.resolve(method, process.namespace, process.info.root, true).let {
                val (action, capabilities) = it
                if (action != null)
                    invokeAction(action, method, resolveCollate(capabilities), *arguments)
                else
                    invokeDefault(method, arguments)
            }
            // hashCode and toString describe this handler, and equals is identity against the
            // proxy itself.
            Any::class.java -> when (method.name) {
                "hashCode" -> hashCode()
                "equals" -> proxy === args?.get(0)
                "toString" -> describe(true)
                else -> method.invoke(this, *arguments)
            }
            else -> method.invoke(this, *arguments)
        }
    }

    /**
     * Runs an interface default body against the proxy target; this is skipped below API 26, when
     * no target is set, or when the method has no default body. Its result is discarded and
     * failures are only logged.
     */
    private fun invokeDefault(method: Method?, arguments: Array<out Any?>) {
        if (Build.VERSION.SDK_INT < 26 || target == null || method == null || !method.isDefault)
            return

        try {
            MethodHandles.lookup()
                    .findSpecial(method.declaringClass, method.name, MethodType.methodType(method.returnType, method.parameterTypes), method.declaringClass)
                    .bindTo(target)
                    .invokeWithArguments(*arguments)
        } catch (t: Throwable) {
            val log = getLog()
            if (log == null || !log.isLoggable(Log.ERROR))
                return
            val message = try {
                // Building the message is wrapped in its own try, so a formatting failure cannot
                // escape the catch block.
                log.errorMessage(t, "__e5c7e62972ab874a35ff2bb5d97a50f54d192cee85194880a9074fb254ffa125__%s__1b98ce22e8b882a24b047a8c7358d911__%s", method, this)
            } catch (e: Throwable) {
                null
            }
            if (message != null)
                log.writeError(log.defaultTag(), Log.ERROR, message)
        }
    }

    /**
     * Capabilities and CapabilityExpression give a tunnel connection's identity when collate is
     * set, or 1 when there is none, and its negation or 0 otherwise; with a tunnel identity of 42
     * that is 42 or -42. Annotations gives 1 only for collate with BIND or BIND_TUNNEL, and
     * anything else gives 0.
     */
    private fun resolveCollate(capabilities: Annotation?): Int {
        val collate = when (capabilities) {
            is Capabilities -> capabilities.collate
            is CapabilityExpression -> capabilities.collate
            is Annotations -> return if (capabilities.collate && (capabilities.connect == Mode.BIND || capabilities.connect == Mode.BIND_TUNNEL)) 1 else 0
            else -> return 0
        }
        val identity = connect(null, true)?.getIdentity()
        return if (collate) identity ?: 1 else -(identity ?: 0)
    }

    /**
     * Set only while sendWithReply runs; invokeAction reads it on the same thread to decide
     * whether a reply receiver is built.
     */
    private val replyHolders = ThreadLocal<ReplyHolder<Any?>>()

    /**
     * dispatchReply creates the ReplyReceiver through the supplied function and binds it to the
     * session callback; toString shows only the timeout.
     */
    private class ReplyHolder<C>(val callback: C, val timeout: Long, private val reply: (Action, C) -> ReplyReceiver) {
        @Suppress("UNCHECKED_CAST")
        fun dispatchReply(action: Action, callback: Sessions.MessageCallback<C>): ReplyReceiver =
                callback.bind(reply.invoke(action, callback as C))

        override fun toString(): String =
                timeout.toString()
    }

    /**
     * Calls [send] on the proxy target while a reply holder for [callback], [timeout] and [reply] is set for the
     * current thread.
     *
     * @return the action that was sent, or null when an error occurred.
     */
    fun <C> sendWithReply(timeout: Long, send: (T) -> Any?, callback: C, reply: (Action, C) -> ReplyReceiver): Action? {
        // The cast lets holders of any callback type share the single ThreadLocal.
        replyHolders.set(ReplyHolder(callback, timeout, reply) as ReplyHolder<Any?>)
        var sent: Action? = null
        var ae: BindingException? = null
        try {
            try {
                // Without a target the lambda is not called, and the returned action then comes
                // only from Sessions.takeResult.
                target?.let { send(it) }
            } catch (e: Throwable) {
                // The callback's own handler takes precedence over this proxy's handler.
                ae = createError(message = "!transceive", t = e)
                (Sessions.handlerOf(callback) ?: exceptionHandler).reportError(getTarget(), ae)
            }
        } finally {
            // Removed before the result is read, so later proxy calls on this thread are sent
            // without a reply holder.
            replyHolders.remove()
            // An error recorded by Sessions during the send replaces one caught from the lambda.
            val last = Sessions.takeResult()
            sent = last?.first
            val lastError = last?.second
            if (lastError != null)
                ae = lastError

            // Finishing happens here because invokeAction skips Sessions.finish whenever a reply
            // holder was present.
            Sessions.finish(process, sent, getLog())

            val log = getLog()
            val tag = process.info
            if (log != null && ae != null && log.isLoggable(Log.WARN)) {
                val message = try {
                    log.message("__51cd4653d6182bb55c1ce066ffc2e6893dd1f81da31d8ee2836a6f6b8100bc4eedcf37750356fecbfcb30e99a3a38379__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", this, sent ?: "no action", ae)
                } catch (t: Throwable) {
                    null
                }
                if (message != null)
                    log.write(tag?.toString() ?: log.defaultTag(), Log.WARN, message)
            }
        }

        // Any error yields null, even when an action did go out.
        return if (ae == null) sent else null
    }

    /**
     * Sends an action without a method and with no collation.
     */
    fun send(action: Action, vararg arguments: Any?) = invokeAction(action, null, 0, *arguments)

    /**
     * Sends [action] with [arguments]. A leading [Context] is used to start the action, a trailing
     * [BindingException] is handed on with the action, the remaining arguments are written into the intent.
     *
     * @return the sent action, or null when sending failed.
     */
    fun invokeAction(action: Action, method: Method? = null, collate: Int, vararg arguments: Any?): Action? {
        // Non-null only inside sendWithReply on this thread.
        val replyHolder = replyHolders.get()
        val (arguments2, context, ae) = splitArguments(arguments)
        // Sessions may return a different action; a null intent means nothing is started or
        // delivered, though the default body still runs.
        val (action1, intent, callback, replyTo) = Sessions.prepare(appContext, process, action, collate, replyHolder, ae)
        var request: String? = null
        try {
            try {
                // The returned token is closed by the second mark call in finally.
                request = ThreadScheduler.mark(action1.shorten(detailed = false), "s")
                val replyReceiver = if (intent == null) null else {
                    // Arguments are stored by position and nulls are skipped, so (a, null, c)
                    // writes indexes 0 and 2.
                    if (arguments2.size > 0) {
                        val bundle = BundleWriter(log = getLog())
                        arguments2.forEachIndexed { n, any -> if (any != null) bundle.put(n, any) }
                        bundle.writeTo(intent)
                    }
                    replyHolder?.dispatchReply(action1, callback)
                }
                val receiverClass = action1.receiver
                val log = getLog()
                val tag = process.info
                if (log != null && log.isLoggable(Log.DEBUG)) {
                    val perform = if (replyHolder != null) {
                        if (receiverClass != null) "__7336831ab7227556ac7145d642fcf072__" else "__f7c1bc0e68f14a45af6358783dca2a62__"
                    } else if (receiverClass != null) "__fc65845cab13df3d75746299d278a7ff__" else ""
                    val message = try {
                        log.message("%s__860792cf6e0dc6946fdb82fcb25f9683__%s%s__8aa66d15da883ea3d1cdb08189e64d68__%d__7a9c0beeed256ee9cec73d395aa07d15__%s", process, process.info.root, perform, action1.code, action1.intentAction)
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null)
                        log.write(tag?.toString() ?: log.defaultTag(), Log.DEBUG, message)
                }
                // A leading Context argument replaces the application context for starting or
                // binding.
                val context3 = context ?: appContext
                if (intent != null) {
                    // A Service receiver is bound, unbound or started depending on mode, an
                    // Activity receiver is started, any other class fails, and with no receiver
                    // class the intent is delivered.
                    if (receiverClass != null) {
                        when {
                            Service::class.java.isAssignableFrom(receiverClass) -> when (action1.mode) {
                                Mode.BIND -> bindService(intent, action1, context3)
                                Mode.BIND_TUNNEL -> bindService(intent, action1, context3)
                                Mode.UNBIND -> unbindAction(action1, intent)
                                else -> {
                                    // Flags come from the action passed in, not from the one
                                    // Sessions prepared.
                                    val flags = action.flags
                                    if (flags != 0)
                                        intent.addFlags(flags)
                                    // A null ComponentName from startService means no service was
                                    // found, and it is turned into a failure.
                                    if (context3.startService(intent) == null)
                                        throw BindingException("cannot start service ($context3)", action1)
                                }
                            }
                            Activity::class.java.isAssignableFrom(receiverClass) -> {
                                // Without action flags NEW_TASK is added, which Android requires
                                // when an activity is started from a non-activity context such as
                                // the application context.
                                intent.addFlags(if (action.flags != 0) action.flags else Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                context3.startActivity(intent)
                            }
                            else -> throw BindingException("cannot handle action", action1)
                        }
                    } else
                        deliver(intent, null, context3, replyTo, replyReceiver)
                }
                // The default body runs after a successful send as well.
                invokeDefault(method, arguments)
            } catch (e: Throwable) {
                // On failure the error is logged, recorded in Sessions, the default body still
                // runs, the handler is told, and null is returned.
                val ae2 = createError(action1, "!send", e)
                val log = getLog()
                val tag = process.info
                if (log != null && log.isLoggable(Log.ERROR)) {
                    val message = try {
                        log.errorMessage(ae2, "__4015b71b8acb54d74f9b3fc7312e2f10d57d26d242a7a5b274116469762e4aca__%s__1b98ce22e8b882a24b047a8c7358d911__%s__8aa66d15da883ea3d1cdb08189e64d68__%s", this, action1.shorten(true), ae2)
                    } catch (t: Throwable) {
                        null
                    }
                    if (message != null)
                        log.writeError(tag?.toString() ?: log.defaultTag(), Log.ERROR, message)
                }
                Sessions.fail(ae2)
                invokeDefault(method, arguments)
                exceptionHandler.reportError(getTarget(), ae2)
                return null
            }
            return action1
        } finally {
            // With a reply holder present, sendWithReply finishes the session instead.
            if (replyHolder == null) Sessions.finish(process, action1, getLog())
            ThreadScheduler.mark(request)
        }
    }

    /**
     * With (ctx, 1, 2, err) this gives ([1, 2], ctx, err), (1, err) gives ([1], null, err), and a
     * lone Context gives an empty list.
     */
    private fun splitArguments(arguments: Array<out Any?>?): Triple<List<Any?>, Context?, BindingException?> {
        if (arguments.isNullOrEmpty()) {
            return Triple(emptyList(), null, null)
        }
        val context = arguments[0] as? Context
        val ae = arguments[arguments.lastIndex] as? BindingException
        return when {
            context != null -> Triple(arguments.drop(1).let { if (ae == null) it else it.dropLast(1) },
                    context, ae)
            ae != null -> Triple(arguments.dropLast(1), null, ae)
            else -> Triple(arguments.toList(), null, null)
        }
    }

    /**
     * A replyTo messenger wins; otherwise the action's connection is used, or for a null action
     * any tunnel connection, and when the chosen path yields null the intent is broadcast with the
     * permission.
     */
    private fun deliver(intent: Intent, boundAction: Action? = null, context: Context, replyTo: Messenger? = null, replyReceiver: ReplyReceiver? = null) =
            when {
                replyTo != null -> Messages.forward(replyTo, intent, getLog())
                else -> connect(boundAction, true)?.sendIntent(intent, replyReceiver?.replyTo, getLog())
            }.let { sent ->
                if (sent == null)
                    context.sendBroadcast(intent, permission)
            }

    override fun reportError(scope: Any?, ae: BindingException) = exceptionHandler.reportError(scope, ae)

    override fun getProcess(): ProcessRef =
            process

    fun getLog(): Logger? =
            logProvider?.log

    // Binds once per action; a failed bind is reported to the exception handler.
    private fun bindService(intent: Intent, action: Action, context: Context) {
        // getOrPut creates at most one connector per action, falling back to the global log.
        val connector = connections.getOrPut(action) {
            Connector.create(context, getLog() ?: GlobalLogProvider.log, intent, ConnectionFactory(action), flags = action.flags)
        }
        val status = connector.bind { _, connection, e ->
            if (e != null) {
                // Tunnel failures release the connection's identity before the error is reported;
                // a connection already marked ready is reported as disconnected, otherwise as a
                // failed connect.
                if (connection != null && (e as? BindingException)?.tunnel == true)
                    Sessions.release(connectionError, connection.getIdentity())
                reportError(getTarget(), createError(action, if (connection != null && connection.ready) "disconnected" else "!connect", e))
            }
        }.first
        // Only the first element of the bind result, its status, is checked here.
        if (status.failed)
            exceptionHandler.reportError(getTarget(), BindingException("cannot bind service ($context)", action))
    }

    private fun unbindAction(action: Action, intent: Intent, reason: String? = null) {
        // The intent goes to the action's own connection, or is broadcast, before the connector is
        // unbound.
        deliver(intent, action, appContext)
        connections[action]?.unbind(reason ?: "unbind")
    }

    /**
     * Errors are scoped to the proxy once setTarget has run, otherwise to this handler.
     */
    private fun getTarget(): Any {
        return target ?: this
    }

    override fun connect(action: Action?): ConnectionInfo? = connect(action, null)

    /**
     * onConnect wraps the binder in a ready Connection registered under the action name;
     * onDisconnect disposes it, drops the map entry and builds the error, keeping the reason as
     * cause only when it is an Exception.
     */
    private inner class ConnectionFactory
    constructor(val action: Action) : ConnectorFactory<Connection>, Outcome {

        override val name = action.qualifiedName

        override fun onConnect(connector: Connector<Connection>, remoteName: ComponentName, service: IBinder): Connection {
            val connection = Connection(connector, action, remoteName, service)
            connection.ready = true
            connector.registry.register(connection.getAction().name, connection, true)
            return connection
        }

        override fun onDisconnect(connector: Connector<Connection>, remoteName: ComponentName?, connection: Connection?, reason: Any): BindingException {
            if (connection != null)
                connection.disposed = true
            connections.remove(action)
            val cause = reason as? Exception
            val message = cause?.message ?: reason.toString()
            return BindingException(message, action, tunnel = connection?.isTunnel(), cause = cause)
        }

        override fun toString() =
            describeIdentity(this@BoundServiceProxy)
    }

    override fun toString(): String =
            describe(true)

    // ################################

    private fun describe(identity: Boolean): String {
        // The identity variant is used for toString and for the proxy's toString.
        val string = "$process: ${type.name}"
        return if (identity) describeIdentity(string) else string
    }

    // ################################

    fun getContext(): Context =
            appContext

    fun getExceptionHandler(): ExceptionHandler =
            exceptionHandler

    /**
     * A BindingException passes through unchanged; other throwables add the leading run of
     * letters, digits and spaces of their message, so "Not allowed: x" under "!send" becomes
     * "!send: Not allowed", and an empty run adds nothing.
     */
    private fun createError(action: Action? = null, message: String, t: Throwable): BindingException =
            if (t is BindingException) t else {
                val mamForN = MethodBinder.isTransient(t)
                val reason = t.message?.takeWhile { Character.isLetterOrDigit(it) || it.isWhitespace() }?.trim().let { if (it.isNullOrBlank()) null else it.toString() }
                BindingException(
                        "$message${if (reason == null) "" else ": $reason"}",
                        action, manifestForN = mamForN, cause = t)
            }

    fun getLogProvider(): LogProvider? =
            logProvider

    // ################################

    private fun connect(action: Action?, tunnel: Boolean?): Connection? =
        (if (action == null) {
            connections.values.find { connector ->
                tunnel == null || connector.connection()?.isTunnel() == tunnel }
        } else connections[action])
        ?.connection()

    private inner class Connection
    constructor(connector: Connector<Connection>, action: Action, name: ComponentName, binding: IBinder) : Disposable, ConnectionInfo {

        override fun isTunnel() =
                tunnel

        override fun getIdentity() =
                identity

        override val name: String
            get() = action.name

        override fun toString() =
            describeState("", this.name, arrayOf<Any?>(tunnel), !connected)

        private val connector: Connector<Connection>
        private val action: Action
        override val remoteName: ComponentName
        override val remoteBinder: IBinder

        init {
            this.connector = connector
            this.action = action
            this.remoteName = name
            this.remoteBinder = binding
        }

        // Serves as both the collate value in resolveCollate and the key given to
        // Sessions.release.
        private val identity = abs(System.identityHashCode(this))
        // Fixed when the connection is built; only BIND_TUNNEL counts as a tunnel.
        private val tunnel = getAction().mode == Mode.BIND_TUNNEL

        // Set by onConnect and read in the bind callback to tell a disconnect apart from a failed
        // connect.
        var ready: Boolean = false

        @Volatile
        override var disposed: Boolean = false

        // The Messenger is created on first use and then reused for every send.
        private val messenger = lazy { Messenger(remoteBinder) }

        override fun getAction() =
                action

        fun getMessenger(): Messenger =
                messenger.value

        override val connected: Boolean
            get() = !disposed && getMessenger().binder.isBinderAlive

        // Only the intent's extras are sent; null, for a disposed connection or a failed send,
        // makes deliver fall back to broadcast.
        fun sendIntent(intent: Intent, replyTo: Messenger?, log: Logger?): Connection? {
            if (disposed)
                return null

            try {
                Messages.send(getMessenger(), intent.extras, replyTo)
                return this
            } catch (e: Throwable) {
                // A tunnel carrying an intent whose action differs from its own is labelled
                // "tunnel", and anything else "send".
                val request = if (tunnel && intent.action != action.intentAction) "tunnel" else "send"
                val ae2 = createError(message = "!$request", t = e)
                val tag = getProcess().info
                if (log != null && log.isLoggable(Log.WARN)) {
                    val message = try {
                        log.errorMessage(ae2, "__5720b2f2c2996b62df3f38778602eb7466c0ebbe8200e18335b2771f60cf5602__%s__e44a2a2df08257de3114414840459d901ebce6549f4315a0e098a4ae2195eb7b__%s__1b98ce22e8b882a24b047a8c7358d911__%s", request, intent, this)
                    } catch (t: Throwable) {
                        null
                    }
                    if (message != null)
                        log.write(tag?.toString() ?: log.defaultTag(), Log.WARN, message)
                }

                // When the connector refuses a retry, the connection is disposed and its connector
                // is removed from the map.
                if (!connector.retry(ae2)) {
                    disposed = true
                    // The map is keyed by action, so the connector is found by scanning the values
                    // and removed through the iterator.
                    val iterator = connections.values.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next() == connector) {
                            iterator.remove()
                            break
                        }
                    }
                }
                return null
            }
        }
    }
}
