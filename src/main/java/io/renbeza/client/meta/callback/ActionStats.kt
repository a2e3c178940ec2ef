/*
 * Records how a single action invocation was dispatched. It holds the request id, the client
 * version and environment, capability readiness, the declared and implementing action classes, the
 * operation, the message type and protocol, and compact bit strings that describe how the
 * implementation is built. The secondary constructors read all of this from the client context and
 * the invocation once, at construction. Only supportability and processor stay writable
 * afterwards. Every text, JSON, CSV and bundle rendering goes through the companion's
 * appendFields, so they share one field list, while describe hands loggers a lazily built map.
 */
package io.renbeza.client.meta.callback

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CapabilitiesUtil
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.OutputUtil
import io.renbeza.client.ProcessingAction
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestHandlerOnAbort
import io.renbeza.client.RequestHandlerOnFinal
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.domain.PaymentProcessor
import io.renbeza.client.meta.h.LogScope
import io.renbeza.client.meta.h.LogTag
import io.renbeza.client.meta.h.MetadataProvider
import io.renbeza.client.meta.protocol.BundleReader
import io.renbeza.client.meta.protocol.MessageId
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.util.Version
import io.renbeza.client.meta.util.boolToBin
import io.renbeza.client.meta.util.toObjectString

/**
 * The primary constructor is private, so instances come only from a CallbackRequest or from the
 * internal client/invocation constructor.
 */
class ActionStats private constructor(

    val requestId: RequestId,

    val version: Version,

    val environment: String,

    val readiness: String?,

    val action: Class<out Action<*>>,

    /** The actual transaction operation */
    val operation: Int,

    /** The actual transaction message type */
    val type: MessageId?,

    val protocol: Protocol,

    /** Denotes invoked methods of action implementation */
    val argsUsage: String,

    /** Denotes legacy methods of action implementation */
    val argsDeprecated: String?,

    /** Denotes internally overridden methods in action compatibility layer */
    val internal: String?,

    /** Denotes action compatibility */
    val compatibility: ClientCompatibility?,

    /** The actual action implementation type */
    val implType: Class<out Action<*>>,

    /** The actual action implementation identity-hash */
    val implInstance: String?,

    /** Denotes implemented RequestHandler interfaces of action implementation, and whether a client request handler is set */
    val requestHandlerCallbacks: String?,

    /** Denotes processing and background traits of action implementation */
    val processingCallbacks: String?

): MutableOptions, MetadataProvider {

    /**
     * Pulls the client, the invocation and the request id out of the callback request and hands
     * them to the internal constructor.
     */
    constructor(request: CallbackRequest) : this(request.manager.client, request.invocation(), request.requestId())

    /**
     * Derives every field from the client and the invocation. Compatibility and readiness are null
     * when the client manager reports no capabilities. Each bit-string field is turned into null
     * when it contains no '1', so an all-false set of flags drops out instead of being stored.
     */
    internal constructor(client: ClientContext, info: ActionInvocation<*>, requestId: RequestId) : this(
        requestId,
        client.clientManager.descriptor.version(),
        action = info.definition().actionType(),
        environment = client.clientOptions.integrator.environment.environmentType(),
        compatibility = client.clientManager.capabilities()?.let { capabilities -> CapabilitiesUtil.supportedAction(capabilities, info.action()) },
        readiness = client.clientManager.capabilities()?.readiness?.label(),
        operation = info.operation(),
        type = info.messageType(),
        protocol = info.protocol(),
        implType = info.action().javaClass,
        implInstance = kotlin.runCatching {
            // Strips the "@hex" identity suffix from whatever toString adds after the class name,
            // then appends "#" and the decimal hash unless that number already appears. With a
            // plain Object-style toString such as "Foo@1b6d3586", the remainder "@1b6d3586"
            // becomes "", so the result is "#460141958". If anything throws, runCatching makes the
            // result null.
            val identityHash = System.identityHashCode(info.action())
            ("@" + identityHash.toString(16))
                .let { str -> info.action().toString().substringAfter(info.action().javaClass.name).replace(str, "") }
                .let { str -> if (identityHash.toString() in str) str else "$str#$identityHash" }
        }.getOrNull(),
        argsUsage = info.argsUsage(),
        argsDeprecated = info.argsDeprecated().run { if ('1' !in this) null else this },
        internal = boolToBin(false, info.isOverridden()).run { if ('1' !in this) null else this },
        requestHandlerCallbacks = kotlin.runCatching {
            // The five interface checks plus the client handler flag are reversed before
            // boolToBin. The client-level requestHandler flag therefore comes first, then
            // RequestHandler, OnRequest, OnRequestOptions, OnAbort and OnFinal.
            listOf(
                RequestHandlerOnFinal::class.java,
                RequestHandlerOnAbort::class.java,
                RequestHandlerOnRequestOptions::class.java,
                RequestHandlerOnRequest::class.java,
                RequestHandler::class.java
            ).map { it.isInstance(info.action()) }.plus(client.clientOptions.requestHandler != null).reversed()
                .boolToBin().run { if ('1' !in this) null else this }
        }.getOrNull(),
        processingCallbacks = boolToBin(
            info.action() is ProcessingAction<*>,
            (info.action() as? ProcessingAction<*>)?.processingUpdates == true,
            info.action() is MustRemainInBackground<*>,
            (info.action() as? MustRemainInBackground<*>)?.earlyResult == true
        ).run { if ('1' !in this) null else this }
    ) {}

    /**
     * Delegates to the shared appendFields so builder output lists the same fields as the other
     * formats.
     */
    override fun <T> writeTo(builder: OutputBuilder<T>, alternate: Boolean, index: Int?): OutputBuilder<T> {
        return FORMATTER.appendFields(builder, this, alternate, index)
    }

    /**
     * Ignores scope and tag and always returns the same cached map.
     */
    override fun describe(scope: LogScope, tag: LogTag?): Map<String, Any?> {
        return statsMap
    }

    // built on first use
    val statsMap by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy block runs once and without synchronization. Supportability and processor are
        // read at that moment, so later assignments to them never reach this map; set them before
        // the first describe call.
        mapOf(
            "action-stats-request-id" to BundleReader.format(requestId),
            "action-stats-type" to type,
            "action-stats-operation" to operation,
            "action-stats-args" to argsUsage,
            "action-stats-readiness" to readiness,
            "action-stats-compatibility" to compatibility.run {
                // Full compatibility is mapped to null, so the map only carries a value when
                // compatibility is limited or unknown.
                takeIf { it != ClientCompatibility.FULL }
            },
            "action-stats-supportability" to supportability,
            "action-stats-processor" to processor
        )
    }

    /**
     * Not set by any constructor; it stays null until assigned from outside. It appears in every
     * output, but equals and hashCode ignore it.
     */
    var supportability: ClientCompatibility? = null

    /**
     * Like supportability, it is set after construction and ignored by equals and hashCode.
     */
    var processor: PaymentProcessor? = null

    /**
     * Uses only the request id, so stats for the same request with different action classes share
     * a hash while still comparing unequal.
     */
    override fun hashCode(): Int {
        return requestId.value.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other !is ActionStats -> {
                false
            }
            else -> {
                // Equality needs both the same request id and the same declared action class. The
                // implementing type, the bit strings and the mutable fields are not compared.
                this === other ||
                    requestId == other.requestId &&
                    action == other.action
            }
        }
    }

    /** Returns a string in a human-friendly form */
    override fun toString(): String {
        // Gives the long multi-field form; toOutput with a STRING type and alternate set gives the
        // short form instead.
        return FORMATTER.describe(this)
    }

    /**
     * The casts to T are unchecked: each branch trusts the delegate type to match the value
     * produced, for example a String for JSON or a PersistableBundle for BUNDLE.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?,
    ): T {
        return when (OutputUtil.delegate(type)) {
            OutputTypes.STRING -> {
                (if (!alternate) FORMATTER.describe(this) else FORMATTER.toShortString(this)) as T
            }
            OutputTypes.SHORT_STRING -> FORMATTER.toShortString(this) as T
            OutputTypes.JSON -> FORMATTER.toJson(this, type as OutputType<String>, alternate) as T
            // Renders JSON first under a type derived from the requested one, then converts that
            // string into a JSON object.
            OutputTypes.JSON_OBJECT -> OutputHelper.toJsonObject(toOutput(OutputHelper.derive(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV -> FORMATTER.toText(this, type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE -> FORMATTER.toBundle(this, type as OutputType<PersistableBundle>, alternate) as T
            else -> OutputHelper.defaultOutput(type, this, alternate, index, logLevel, tag)
        }
    }

    /**
     * The companion holds the formatters. appendFields is the single place that fixes field names
     * and order. Empty bit strings and unset optional values are passed with defaultValues =
     * false, which marks them apart from the required fields.
     */
    companion object FORMATTER {

        /** Returns [ActionStats] request-id and type */
        fun toShortString(stats: ActionStats): String {
            // Joins the formatted request id and the message type with a colon; a null type is
            // written as the text "null".
            return BundleReader.format(stats.requestId) + ":" + stats.type
        }

        /**
         * Returns [ActionStats] as Json.
         */
        fun toJson(
            stats: ActionStats,
            type: OutputType<String>,
            alternate: Boolean
        ): String = appendFields(JsonOutput(type), stats, alternate).finish()

        /**
         * Returns [ActionStats] as Csv.
         */
        fun toText(
            stats: ActionStats,
            type: OutputType<String>,
            alternate: Boolean,
            index: Int?
        ): String = appendFields(OutputBuilderText(type, index), stats, alternate, index).finish()

        /**
         * Returns [ActionStats] as Bundle.
         */
        fun toBundle(
            stats: ActionStats,
            type: OutputType<PersistableBundle>,
            alternate: Boolean
        ): PersistableBundle = appendFields(FieldBuilder(type), stats, alternate).finish()

        /**
         * Appends the fields of [stats] to [builder].
         */
        fun <T> appendFields(
            builder: OutputBuilder<T>,
            stats: ActionStats,
            alternate: Boolean,
            index: Int? = null,
        ): OutputBuilder<T> = builder
            .add("version", stats.version)
            .add("type", stats.type?.code)
            .add("typeName", stats.type?.displayName(), getValue = ActionStats::type)
            .add(
                "compatibility",
                stats.compatibility, defaultValues = false
            )
            .add(
                "supportability",
                stats.supportability, defaultValues = false
            )
            .add("processor", stats.processor, defaultValues = false)
            .add("requestId", stats.requestId.asString())
            .add(
                "module", stats.type?.module
            )
            .add("protocol", stats.protocol.toString())
            .add("environment", stats.environment)
            .add("readiness", stats.readiness)
            .add("internal", stats.internal, defaultValues = false)
            .add("action", stats.action)
            .add("implType", stats.implType)
            .add("implInstance", stats.implInstance)
            .add("operation", stats.operation)
            .add("operationName", Operations.names.nameOf(stats.operation, false), getValue = stats::operation)
            .add("argsUsage", stats.argsUsage)
            .add("argsDeprecated", stats.argsDeprecated, defaultValues = false)
            .add("requestHandlerCallbacks", stats.requestHandlerCallbacks, defaultValues = false)
            .add("processingCallbacks", stats.processingCallbacks, defaultValues = false)

        /**
         * Returns ActionStats as text by means of its fields.
         */
        fun describe(stats: ActionStats): String {
            // Lists the identifying and diagnostic fields, switching to multi-line output only
            // when legacy methods were used, that is when argsDeprecated is non-null.
            return stats.toObjectString("ActionStats",
                stats.requestId,
                stats.action,
                stats.implType,
                stats.implInstance,
                stats.compatibility,
                stats.processor,
                stats.supportability,
                stats.readiness,
                stats.argsUsage,
                stats.argsDeprecated,
                stats.requestHandlerCallbacks,
                stats.processingCallbacks,
                multiline = stats.argsDeprecated != null
            )
        }
    }
}
