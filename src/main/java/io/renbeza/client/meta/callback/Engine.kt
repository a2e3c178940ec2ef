/*
 * Runs requests for Renbeza actions from creation to the delivered result. A ClientContext owns
 * the log, an ActionRegistry of active requests and returned records, and an ActionQueue that
 * holds the binding to the Renbeza app and the session it reported. RequestManager.request builds
 * a CallbackRequest, and process() passes it to submit, which marks it SUBMITTED, registers it as
 * active and hands it to the managed queue. start validates a request and sends it, parking it in
 * the waiting list until onConnection when the binding is not yet connected. Replies go through
 * onReply, and complete, fail or aborted end the request once and post the outcome to the action
 * on the main thread.
 */
package io.renbeza.client.meta.callback

import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.ClientOptions
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Outcome
import io.renbeza.client.Privilege
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.domain.Integrator
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.binding.HostBinding
import io.renbeza.client.meta.bundle.BundleMapper
import io.renbeza.client.meta.bundle.BundleWriter
import io.renbeza.client.meta.bundle.ManagedQueue
import io.renbeza.client.meta.bundle.persistable
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.meta.core.AppDescriptor
import io.renbeza.client.meta.core.ClientDescriptor
import io.renbeza.client.meta.core.PackageResolver
import io.renbeza.client.meta.core.ProcessRef
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.merge.LoyaltyToken2
import io.renbeza.client.meta.merge.TransactionProfile
import io.renbeza.client.meta.merge.TransactionRecord
import io.renbeza.client.meta.message.Message
import io.renbeza.client.meta.protocol.MessageId
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.protocol.RequestIds
import io.renbeza.client.meta.remote.messages.MessageIds
import io.renbeza.client.meta.request.RequestType
import io.renbeza.client.meta.request.keys.BundleKeys
import io.renbeza.client.meta.transaction.createTransactionManager
import io.renbeza.client.transaction.RequestHandlerOnTransactionRequestOptions
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** Where a request manager gets its log. */
interface Context { fun log(): Logger2? }

/** Everything one client holds: options, log, the client manager and the transaction manager. */
class ClientContext(val clientOptions: ClientOptions) : Context {
    /**
     * Resolved once at construction from the options' integrator and application; the ActionQueue
     * getters read it through the context on every call.
     */
    val integrator: Integrator = resolveIntegrator(clientOptions.integrator, clientOptions.getApplication())
    val log = Logger2("Renbeza")
    /**
     * Declared before clientManager because newActionQueue receives it; in the other order the
     * queue would be built with a registry that is not yet set.
     */
    internal val registry = ActionRegistry<Action<*>>(this)
    val clientManager: ActionQueue = newActionQueue(registry)
    /**
     * Lazy, so it is built on first use, after the constructor has finished and Contexts.current
     * points to this context.
     */
    val transactionManager: TransactionManager by lazy { registry.createTransactionManager() }

    /**
     * Each new context replaces the process-wide current one, which CallbackRuntime and the error
     * helpers read, so the last client created wins.
     */
    init { Contexts.current = this }

    override fun log(): Logger2 = log
}

/** Requests of one action family, active and finished, and the records the Renbeza app returned. */
class ActionRegistry<A : Action<*>>(val clientContext: ClientContext, val name: String = "", val cancellable: ((ProcessedRequest, Long) -> Boolean)? = null) {
    val registry: ActionRegistry<A> get() = this
    /**
     * Keyed by request id. submit adds an entry and complete or aborted removes it, so it holds
     * only requests that have not ended. It is a concurrent map, so completeRequest and
     * onConnection can scan it while entries change.
     */
    val activeRequests: MutableMap<String, CallbackRequest> = ConcurrentHashMap()
    /** Transaction records by request id, in the order they came. */
    val records: MutableMap<String, TransactionRecord> = java.util.Collections.synchronizedMap(LinkedHashMap())

    /** A registry for the actions of [type], with the check whether a processed request is cancellable. */
    fun <B : Action<*>> register(type: Class<B>, name: String, cancellable: (ProcessedRequest, Long) -> Boolean): ActionRegistry<B> =
            ActionRegistry(clientContext, name, cancellable)
}

/** The client's side of the Renbeza app: its binding, identity and the capabilities it offers. */
class ActionQueue(val requests: ActionRegistry<Action<*>>) {
    /**
     * Read through the registry on each access rather than stored.
     */
    private val client get() = requests.clientContext
    private val integrator get() = client.integrator
    val descriptor: AppDescriptor = AppDescriptor.of(requests.clientContext.clientOptions.getApplication())
    val packageResolver = PackageResolver(requests.clientContext.clientOptions.getApplication())
    val protocol = Protocol.CURRENT
    val integratorId: String get() = integrator.id
    val integratorName: String get() = integrator.label ?: integrator.id
    /**
     * Only the current protocol version is offered.
     */
    val protocolVersions = intArrayOf(Protocol.CURRENT.version)
    val environment get() = integrator.environment
    val target get() = integrator.target
    /**
     * Null when the integrator lists no target apps or the first one has no variant.
     */
    val variant: String? get() = integrator.targetApps?.firstOrNull()?.variant
    /**
     * Null when capabilities() yields no session.
     */
    val privileges: Set<Privilege>? get() = capabilities()?.privileges

    /**
     * Reads and writes bundles with this client's log and context; its getters resolve the context
     * on each call.
     */
    private val mapper = object : BundleMapper {
        override val log get() = client.log
        override val client get() = requests.clientContext
    }
    internal val bundleMapper: BundleMapper get() = mapper

    @Volatile private var serviceDescriptor: ClientDescriptor? = null
    /**
     * Both caches are volatile and replaced whole, without a lock. capabilities() caches the
     * fallback session read without a session bundle, and the first reply that carries a session
     * overwrites it. If the fallback read returns null, nothing is cached and the next call reads
     * again.
     */
    @Volatile private var capabilities: Capabilities? = null

    /** The session the Renbeza app sent, or the fallbacks until it sends one. */
    fun capabilities(): Capabilities? =
            capabilities ?: mapper.readSession(null, null, serviceDescriptor, true, protocol).also { capabilities = it }

    /** Reads the descriptor and session of a reply, when the Renbeza app sent them. */
    internal fun readSession(data: android.os.Bundle) {
        // first() throws on an empty app list; when this runs from onReply, the throw fails the
        // request through the reply callback's runCatching.
        val app = integrator.apps.first()
        // The descriptor is replaced only when the reply carries one that maps, so a reply without
        // one keeps the earlier descriptor.
        mapper.readDescriptor(data.persistable(BundleKeys.CLIENT), protocol, app.packageName, app)?.let { serviceDescriptor = it }
        // Read after the descriptor so the fresh descriptor is passed to the session mapping.
        data.persistable(BundleKeys.SESSION)?.let { session ->
            mapper.readSession(session, session.getString(BundleKeys.Session.ID), serviceDescriptor, false, protocol)?.let { capabilities = it }
        }
    }

    /** The action type sent with the message id [code]. */
    fun requestClass(code: Int?): Class<*>? = code?.let { OperationKind.of(client.transactionManager).actionClassFor(MessageIds.of(it)) }

    /**
     * Created on first use. Its callback hands the connection result (null on success, else the
     * error) to onConnection of the manager that OperationKind.of picks for the transaction
     * manager.
     */
    internal val binding: HostBinding by lazy {
        HostBinding(client.clientOptions.getApplication(), ProcessRef(HostBinding.NAMESPACE, ProcessRef.Info(integratorId), target, integrator.apps), client.log) {
            OperationKind.of(client.transactionManager).onConnection(it)
        }
    }
}

/** A finished request, as far as cancellation needs it. */
class ProcessedRequest(private val config: ActionConfig<*>, private val state: RequestState, private val processor: PaymentProcessor?,
                       private val transactionRequestId: String?, private val completed: Long) {
    fun config() = config
    fun getState() = state
    fun getProcessor() = processor
    fun getTransactionRequestId() = transactionRequestId
    fun getCompleted() = completed
}

/** An action that is submitted and processed in one call. */
interface ProcessRequest<R>

object RequestStates {
    /**
     * complete and aborted check this under the request's lock, so an outcome is recorded only
     * once.
     */
    fun isTerminal(request: CallbackRequest) = request.getState().let { it == RequestState.COMPLETED || it == RequestState.FAILED || it == RequestState.ABORTED }
}

object PendingRegistry {
    /**
     * Records the stat on the request and returns its live pending-code set, not a copy.
     */
    fun track(request: CallbackRequest, stat: CallbackStat): MutableSet<Int> = request.pendingCodes.also { request.stats.record(stat) }
}

/**
 * Copy-on-write: each add copies the array, and reads iterate a snapshot without locking.
 */
class StatList : CopyOnWriteArrayList<CallbackStat>() { fun record(stat: CallbackStat) = add(stat) }

/** A request for an action. Created by [RequestManager.request]; sent once [process] is called. */
class CallbackRequest internal constructor(
    val manager: RequestManager<*>, internal val invocation: ActionInvocation<*>, val requestOptions: RequestOptionsImpl, val requestCode: Long?
) : Request, Outcome<Any?> {
    /**
     * The name of the RequestId made at creation; used as the key in activeRequests.
     */
    override val id: String get() = requestOptions.identity.name
    /**
     * A process-wide counter starting at 1 and shared by all managers; used by describe().
     */
    val sequence = counter.incrementAndGet()
    val action: Action<*> get() = invocation.action
    val readOnly: Boolean get() = invocation.descriptor.readOnly
    /**
     * Null until submit sets it to true; submit returns early for a request already submitted.
     */
    var submitted: Boolean? = null
    /**
     * Volatile, so finished reads the latest state without taking the lock; changes go through
     * setState.
     */
    @Volatile private var requestState = RequestState.CREATED
    var profileTime: Long? = null
    /**
     * Set by the first card-data reply and kept when later ones arrive.
     */
    var tapTime: Long? = null
    var profile: TransactionProfile? = null
    /**
     * Taken from the header of each reply that carries a request id; later replies overwrite it.
     */
    var remoteRequestId: String? = null
    var tag: String? = null
    var aborted: RequestHandlerOnAbort.Aborted? = null
        private set
    val actionUsage = ActionUsage()
    val pendingCodes: MutableSet<Int> = ConcurrentHashMap.newKeySet()
    val pending: MutableSet<Int> get() = pendingCodes
    val stats = StatList()
    internal val callbacks: MutableList<Action.Callback<*>> = CopyOnWriteArrayList()
    override var result: Any? = null
    override var failure: Failure? = null
    /**
     * True once the state is COMPLETED, FAILED or ABORTED.
     */
    val finished: Boolean get() = RequestStates.isTerminal(this)
    /**
     * A new wrapper on each read; null when the invocation has no processing action.
     */
    val processing: Processing? get() = invocation.processingAction?.let { Processing(it) }

    class ActionUsage(var processor: PaymentProcessor? = null, var compatibility: io.renbeza.client.ClientCompatibility? = null) {
        override fun toString() = "($processor, $compatibility)"
    }
    class Processing(val action: ProcessingAction<Any>)
    /**
     * Elapsed milliseconds since the tap, measured at each call.
     */
    class CardTap(val time: Long) { fun elapsed() = System.currentTimeMillis() - time }

    internal fun invocation(): ActionInvocation<*> = invocation
    internal fun currentInvocation(): ActionInvocation<*> = invocation
    fun getState(): RequestState = requestState
    internal fun setState(state: RequestState) { requestState = state }
    /**
     * Throws IllegalStateException when the client manager has no capabilities, neither from a
     * session nor from the fallback.
     */
    fun getCapabilities(): Capabilities = manager.client.clientManager.capabilities() ?: throw IllegalStateException("!capabilities")
    fun getOptions(): RequestOptionsImpl = requestOptions
    fun tracker() = this
    fun hasResult() = result != null
    fun cardTapped(): CardTap? = tapTime?.let { CardTap(it) }
    /**
     * Stores the abort and tells the action when it implements RequestHandlerOnAbort; the
     * request's state is not changed here.
     */
    fun abort(aborted: RequestHandlerOnAbort.Aborted) {
        this.aborted = aborted
        (action as? RequestHandlerOnAbort)?.onAbort(this, aborted)
    }
    /** The id the Renbeza app knows the transaction by. */
    fun requestIdentifier(): String? = manager.transactionRequestId(this) ?: remoteRequestId ?: id
    fun requestId(): RequestId = requestOptions.identity
    /**
     * Returns the position the callback takes, which is the list size before adding; for example,
     * the third registration returns 2.
     */
    fun registerCallback(callback: Action.Callback<*>): Int = callbacks.size.also { callbacks += callback }
    fun describe() = "$sequence:$id"

    /**
     * Delegates to the manager's submit, so a second call has no effect.
     */
    override fun process() = manager.submit(this)
    override fun options(): RequestOptions = requestOptions
    override fun toString() = "Request($id, $invocation, $requestState)"

    private companion object { val counter = AtomicInteger() }
}

/**
 * Creates requests for actions of type [A], sends them to the Renbeza app and delivers their results to the
 * actions on the main thread.
 */
abstract class RequestManager<A : Action<*>>(val requests: ActionRegistry<A>) : Manager<A> {
    val client: ClientContext get() = requests.clientContext
    val context: ClientContext get() = client
    val store: ActionRegistry<A> get() = requests
    val log: Logger2? get() = client.log
    /**
     * Built on first use by the subclass's createQueue.
     */
    private val queue by lazy { createQueue() }
    /**
     * Every action callback and timeout check runs through this main-thread handler.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Requests waiting for the binding to connect; every access is synchronized on the list
     * itself.
     */
    private val waiting = ArrayList<CallbackRequest>()
    /**
     * Per thread, the last request that request created on that thread.
     */
    internal val lastRequest = ThreadLocal<Request>()
    /** How a caller's submission processes its request (see Action.Caller.Process). */
    internal val processMode = ThreadLocal<Action.Caller.Process>()

    /**
     * Returns null when no invocation can be made; request turns that into failure 320 with
     * detailed code 1004.
     */
    internal abstract fun createRequest(action: A, operation: Int, validation: Int): ActionInvocation<A>?
    abstract fun actionConfig(type: Class<out A>, internal: Boolean): ActionConfig<A>?
    abstract fun actionClassFor(messageId: MessageId): Class<out A>?
    abstract fun typeOf(action: A): Class<out A>?
    abstract fun createOptions(requestId: RequestId): RequestOptionsImpl
    abstract fun createQueue(): ManagedQueue<A>
    open fun options(request: Request): RequestOptions = (request as CallbackRequest).requestOptions
    /**
     * Null means the options are valid; start consults this only when capabilities exist.
     */
    open fun validateOptions(options: RequestOptionsImpl, capabilities: Capabilities): ClientFailure? = null
    open fun readOptions(options: RequestOptionsImpl, request: PersistableBundle): RequestOptionsImpl = options
    open fun transactionRequestId(request: CallbackRequest): String? = null
    /**
     * No retries by default.
     */
    open fun retryLimit(): Int = 0

    /** Messages the action awaits are consumed by its invocation; others are not handled. */
    open fun handleMessage(request: CallbackRequest, message: Message, data: Any?,
                           callback: (Request, Message, Any?, ActionConfig.ActionParameter?, PersistableBundle?, Any?, Boolean) -> Int): Boolean? =
            request.currentInvocation().handleResponse(request, message.getId(), data) != false

    /**
     * Attaches the TransactionRecord only when the failure built by ClientFailure[...] has no
     * value yet; an existing value is kept.
     */
    open fun mapFailure(reason: Any, request: Request?, result: Any?, callbackId: Int?): ClientFailure =
            ClientFailure[reason, request].also { if (result is TransactionRecord && it.value == null) it.attachRecord(result) }

    /**
     * Null when the action's type cannot be determined or no config exists for it.
     */
    fun configOf(action: A): ActionConfig<A>? = typeOf(action)?.let { actionConfig(it, false) }

    /**
     * Creates the request for [action] and hands it to [handler], which calls process() to send it. When no
     * request can be created, the action's onFailure gets a null request.
     */
    fun request(action: A, requestCode: Long?, handler: RequestHandlerOnRequest?): Request? {
        // Any throw while creating the invocation or the options, including the 320/1004 failure
        // below, lands in the catch.
        val request = try {
            val invocation = createRequest(action, OperationKind.REQUEST, OperationKind.VALIDATE)
                    ?: throw FailureException(ClientFailure(code = 320, detailedCode = 1004, message = "!action: $action"))
            CallbackRequest(this, invocation, createOptions(RequestIds.newId()), requestCode)
        } catch (e: Throwable) {
            val failure = ClientFailure.of(e)
            // The failure is posted to the main thread; an exception from onFailure itself is
            // logged and not rethrown.
            main.post { runCatching { action.onFailure(this, null, failure) }.onFailure { log?.logFailure(6, it, "Suppressed failure callback: %s", failure) } }
            // Null tells the caller that no request exists; the handler is not called.
            return null
        }
        // Stored before the handler runs, so code the handler calls on this thread sees the
        // request.
        lastRequest.set(request)
        // The handler decides when to call process(); without a handler the request stays CREATED.
        handler?.onRequest(request)
        return request
    }

    /** Creates the request for [action], lets [options] set its options and processes it. */
    fun dispatch(action: A, requestCode: Long?, options: RequestHandlerOnTransactionRequestOptions?): Boolean =
            runCatching { submit(action, requestCode, Action.Caller.Process.NON_BLOCKING_WITH_PROCESS, 0L, options) }.isSuccess

    /** Like [dispatch], but returns the request; without one the action's onFailure has been told and this throws. */
    fun submit(action: A, requestCode: Long?, process: Action.Caller.Process, timeout: Long, options: RequestHandlerOnTransactionRequestOptions?): Request =
            request(action, requestCode) {
                // Called only when options is non-null; the action is cast to TransactionAction
                // for it.
                options?.onRequestOptions(it, action as TransactionAction<*>, it.options() as? TransactionRequestOptions)
                // With BLOCKING_UNTIL_REQUEST the request is only created here, and process() is
                // left to the caller.
                if (process != Action.Caller.Process.BLOCKING_UNTIL_REQUEST) it.process()
            } ?: throw FailureException(ClientFailure(code = 320, message = "!request: $action"))

    internal fun submit(request: CallbackRequest) {
        // A second process() is ignored.
        if (request.submitted == true) return
        request.submitted = true
        // The state becomes SUBMITTED before the request enters activeRequests and the queue.
        setRequestState(request, RequestState.SUBMITTED, null)
        store.activeRequests[request.id] = request
        // The managed queue holds the request from here until complete or aborted calls
        // queue.done.
        queue.submit(request)
    }

    /** Validates [request] and sends it, binding to the Renbeza app first when needed. */
    internal fun start(request: CallbackRequest) {
        // May be the fallback session when the app has not sent one yet.
        val capabilities = client.clientManager.capabilities()
        val (code, detail) = request.invocation.validateArguments(log, OperationKind.VALIDATE, capabilities = capabilities,
                compatibility = request.requestOptions.compatibility ?: io.renbeza.client.ClientCompatibility.NONE)
        // Checks run in a fixed order: arguments first (failure 320 with their detailed code),
        // then capabilities, then the subclass's option check, and the first non-null result wins.
        // For example, an argument code of 7 yields ClientFailure(320, 7) and skips the other two
        // checks.
        val failure = code?.let { ClientFailure(code = 320, detailedCode = it, details = detail, requestId = request.id) }
                ?: request.invocation.checkCapabilities(log, capabilities, OperationKind.VALIDATE)
                ?: capabilities?.let { validateOptions(request.requestOptions, it) }
        // A failed validation completes the request without binding or sending.
        if (failure != null) return complete(request, null, failure)
        setRequestState(request, RequestState.PROCESSING, null)
        // Posted only when the descriptor has a timeout. If the request ends first, the posted
        // check sees finished and does nothing. With a timeout of 30000, a request still open
        // after 30 s fails with code 900.
        request.invocation.descriptor.timeout?.let { timeout ->
            main.postDelayed({ if (!request.finished) fail(request, ClientFailure(code = 900, message = "!timeout: $timeout", requestId = request.id), null) }, timeout)
        }
        val binding = client.clientManager.binding
        // When connected, the request is sent at once. Otherwise it is parked and the binding is
        // asked to connect, and onConnection drains the list.
        if (binding.connected) send(request) else {
            synchronized(waiting) { waiting += request }
            binding.connect()
        }
    }

    /** The binding connected (null) or failed: waiting requests are sent, or they and the ones sent fail. */
    internal fun onConnection(error: Throwable?) {
        // The list is copied and cleared under the lock, so each parked request is handled by one
        // call only.
        val ready = synchronized(waiting) { waiting.toList().also { waiting.clear() } }
        // On success only the parked requests are sent; requests already in flight are untouched.
        if (error == null) return ready.forEach { send(it) }
        (ready + store.activeRequests.values.filter { it.getState() == RequestState.PROCESSING }).distinct().forEach {
            fail(it, ClientFailure(code = 900, message = "!connect: ${error.message}", requestId = it.id, error = error), null)
        }
    }

    private fun send(request: CallbackRequest) {
        val queue = client.clientManager
        val invocation = request.invocation
        val config = invocation.descriptor
        try {
            // A throw while resolving the message id or writing the bundles fails the request
            // through the catch.
            val messageId = invocation.resolveMessageId(queue.protocol)
            val header = queue.bundleMapper.writeRequest(null, request.requestId(), request, request.requestOptions, RequestType.ACTION, queue.protocol)
            // Only the first arity arguments are written; any extra ones are dropped.
            val arguments = BundleWriter.arguments(invocation.arguments.take(config.arity))
            // Each reply runs onReply, and an exception there fails the request instead of
            // escaping. A false return from send fails the request with 900.
            if (!queue.binding.send(messageId.code, header, arguments) { reply -> runCatching { onReply(request, reply) }.onFailure { fail(request, it, null) } }) {
                return fail(request, ClientFailure(code = 900, message = "!send", requestId = request.id), null)
            }
        } catch (e: Throwable) {
            fail(request, e, null)
        }
    }

    /** A reply of the Renbeza app: the result of [request], or a message it sends while processing it. */
    private fun onReply(request: CallbackRequest, reply: android.os.Message) {
        // Replies after the request has ended are ignored, including late ones after a timeout.
        if (request.finished) return
        val data = reply.data
        val invocation = request.invocation
        val id = MessageIds.of(reply.what)
        // The remote id is taken from the header's request section before anything else, so the
        // failures built below can carry it.
        data.persistable(BundleKeys.HEADER)?.getPersistableBundle(BundleKeys.REQUEST)?.getString(BundleKeys.Request.ID)?.let { request.remoteRequestId = it }
        // Every reply may update the client's descriptor and session.
        client.clientManager.readSession(data)
        val section = data.persistable(BundleKeys.RESULT)
        // A message id other than the invocation's own marks an intermediate message, not the
        // final result.
        if (id != invocation.messageId) {
            val value: Any? = when (id) {
                // Card data stamps the first tap time and builds a profile; a missing or negative
                // scheme id gives a null scheme.
                MessageIds.cardData() -> section?.let {
                    request.tapTime = request.tapTime ?: System.currentTimeMillis()
                    val scheme = it.getInt(BundleKeys.Record.SCHEME_ID, -1).takeIf { s -> s >= 0 }
                    TransactionProfile(it.getString(BundleKeys.Record.PROCESSOR), scheme?.let { s -> DomainUtil.schemeOf(s, it.getString(BundleKeys.Record.SCHEME_NAME)) })
                }
                // For a loyalty token only the id is read; the value is null without one.
                MessageIds.loyaltyToken() -> section?.getString(BundleKeys.Record.ID)?.let { LoyaltyToken2(it, null) }
                else -> section
            }
            // The intermediate value goes to handleMessage, whose callback answers the app through
            // acknowledge; the request stays open.
            handleMessage(request, Message(id, reply.replyTo), value) { _, message, answer, _, _, _, _ -> acknowledge(message, answer) }
            return
        }
        // The descriptor's response mapper reads the result, or TransactionRecord.read when there
        // is none. A record is stored under its own request id, or the local id, before the
        // failure check, so failed transactions also show up in transactions().
        val result = section?.let { config(request).responseMapper?.read(it) ?: TransactionRecord.read(it) }
        (result as? TransactionRecord)?.let { store.records[it.requestId ?: request.id] = it }
        // A failure section overrides the result. The request fails with the remote code and
        // message, tier REMOTE, and the read result is passed to mapFailure; a detailed code of 0
        // becomes null.
        val failure = data.persistable(BundleKeys.FAILURE)
        if (failure != null) {
            return fail(request, ClientFailure(code = failure.getInt(BundleKeys.Failure.CODE), requestId = request.remoteRequestId,
                    detailedCode = failure.getInt(BundleKeys.Failure.DETAILED_CODE).takeIf { it != 0 },
                    message = failure.getString(BundleKeys.Failure.MESSAGE), tier = Tier.REMOTE), result)
        }
        // Mapping tries the result mapper, then TransactionRecord.toTransaction, then the raw
        // result; a mapper that returns a ClientFailure turns the reply into a failure.
        val mapped = config(request).resultMapper?.map(this, request, result) ?: (result as? TransactionRecord)?.toTransaction() ?: result
        if (mapped is ClientFailure) complete(request, null, mapped) else complete(request, mapped, null)
    }

    private fun config(request: CallbackRequest) = request.invocation.descriptor

    /** Answers a message of the Renbeza app on its messenger. */
    private fun acknowledge(message: Message, answer: Any?): Int {
        // Without a reply messenger nothing is sent and 0 is returned.
        val replyTo = message.replyTo ?: return 0
        val data = android.os.Bundle().apply { putParcelable(BundleKeys.RESULT, PersistableBundle().also { BundleWriter.put(it, 0, answer) }) }
        // Returns 1 when the answer was sent and 0 when sending threw.
        return runCatching { replyTo.send(android.os.Message.obtain(null, message.getId().code).also { it.data = data }); 1 }.getOrDefault(0)
    }

    /**
     * If mapFailure throws, the thrown error becomes the failure, so the request still ends.
     */
    internal fun fail(request: CallbackRequest, reason: Any, result: Any?) =
            complete(request, null, runCatching { mapFailure(reason, request, result, null) }.getOrElse { ClientFailure.of(it) })

    /** Ends [request] with a result or a failure and delivers it to the action. */
    internal fun complete(request: CallbackRequest, result: Any?, failure: ClientFailure?) {
        // The check and update happen under the request's lock, so of racing completions (reply,
        // timeout, connection error) only the first records its outcome and the others return
        // here.
        synchronized(request) {
            if (request.finished) return
            request.result = result
            request.failure = failure
            // Any failure means FAILED, even when a result is passed as well.
            request.setState(if (failure == null) RequestState.COMPLETED else RequestState.FAILED)
        }
        // Outside the lock, the request leaves the active map and the queue, and then the outcome
        // is posted.
        store.activeRequests.remove(request.id)
        queue.done(request)
        deliver(request, result, failure)
    }

    /**
     * Posted even when called on the main thread, so action callbacks never run inside the
     * caller's stack.
     */
    internal fun deliver(request: CallbackRequest, result: Any?, failure: ClientFailure?) = main.post {
        @Suppress("UNCHECKED_CAST") val action = request.action as Action<Any?>
        try {
            // Exactly one of onSuccess or onFailure runs; an exception from it is logged and not
            // rethrown.
            if (failure == null) action.onSuccess(request, result) else action.onFailure(this, request, failure)
        } catch (e: Throwable) {
            log?.logFailure(6, e, "Suppressed %s callback: %s", if (failure == null) "result" else "failure", request)
        }
    }

    /**
     * Sets the state without the terminal check that complete uses; a null failure keeps the
     * stored one.
     */
    fun setRequestState(request: CallbackRequest, state: RequestState, failure: ClientFailure?) {
        request.setState(state)
        if (failure != null) request.failure = failure
    }

    /** Completes the active request of [action]; without one the failure goes to the action directly. */
    fun completeRequest(action: Action<*>, result: Any?, time: Long?, failure: ClientFailure?, quick: Boolean, local: Boolean) {
        // Picks the first active request whose invocation matches the action; map order decides
        // when several match.
        val request = store.activeRequests.values.firstOrNull { it.invocation.matchesAction(action) }
        when {
            // Without a matching request, a failure is still posted to the action with a null
            // request, and a result is dropped.
            request != null -> complete(request, result, failure)
            failure != null -> main.post { action.onFailure(this, null, failure) }
        }
    }

    fun notifyFailure(request: Request?, failure: ClientFailure?, callback: CallerCallback<*>) {
        // The callback gets a null result and the failure on the main thread; request is not used.
        main.post { callback(null, failure) }
    }

    /**
     * schedule and dispatchRequest post unconditionally. dispatch re-checks finished when the task
     * runs, and update checks it at once on the calling thread.
     */
    fun schedule(request: CallbackRequest, callbackId: Int, block: () -> Unit) { main.post(block) }
    fun update(request: CallbackRequest, handler: () -> Unit) { if (!request.finished) handler() }
    fun dispatch(request: CallbackRequest, registration: Int?, handler: () -> Unit) { main.post { if (!request.finished) handler() } }
    fun dispatchRequest(request: CallbackRequest, callbackId: Int, quick: Boolean, local: Boolean, task: () -> Unit) { main.post(task) }

    /** Hands a loyalty token to [block] once the invocation expects it. */
    fun awaitToken(request: CallbackRequest, id: MessageId, token: LoyaltyToken2?, callbackId: Int, block: (ActionConfig.ActionParameter, LoyaltyToken2) -> Unit): Boolean {
        // Returns false without a token, or when the invocation's response to it is not a
        // parameter; only then is block skipped. Otherwise block is posted to the main thread.
        token ?: return false
        val parameter = request.currentInvocation().handleResponse(request, id, token) as? ActionConfig.ActionParameter ?: return false
        schedule(request, callbackId) { block(parameter, token) }
        return true
    }

    /** Records the Renbeza app returned, newest first, that pass [filter]. */
    fun transactions(filter: (TransactionRecord) -> Boolean): List<TransactionRecord> =
            synchronized(store.records) { store.records.values.toList() }.filter(filter).asReversed()

    /** Delivers the action's failure after an accepted abort. */
    internal fun aborted(request: CallbackRequest, failure: ClientFailure) {
        // The same single-outcome guard as in complete, but the state becomes ABORTED and no
        // result is stored.
        synchronized(request) {
            if (request.finished) return
            request.failure = failure
            request.setState(RequestState.ABORTED)
        }
        store.activeRequests.remove(request.id)
        queue.done(request)
        // The abort failure reaches the action through onFailure.
        deliver(request, null, failure)
    }
}
