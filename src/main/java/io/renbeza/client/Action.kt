package io.renbeza.client

import java.util.Objects
import kotlin.ranges.coerceAtLeast

/**
 * An action whose result is delivered to [onSuccess], and whose failures are handled as a [FailureHandler].
 *
 * @param R the type of the action result.
 */
interface Action<R> : FailureHandler{

    /**
     * Called when the request completes successfully (returned a result).
     *
     * @param request the request.
     * @param result the request result.
     */
    fun onSuccess(request: Request, result: R)

    interface AwaitingCallbackMethod : CallbackMethod

    /**
     * A callback for a request.
     *
     * @param T the type of the value passed to the callback.
     */
    interface Callback<T> {

        fun responseTo(): Int

        fun expires(): Long

        /**
         * Invoke callback.
         *
         * @param request the request.
         * @param value the value.
         * @return true if the value was accepted.
         */
        @Deprecated("As of 1.4.4, use Action.Callback.invoke", ReplaceWith("invoke"), level = DeprecationLevel.ERROR)
        fun accept(request: Request, value: T): Boolean

        /**
         * Invoke callback.
         *
         * @param request the request.
         * @param value the value.
         * @return true if the value was accepted.
         */
        fun invoke(request: Request, value: T): Boolean

        /**
         * The shorter overloads fill in quick = true and onAbort = null where absent, matching the
         * defaults of the full abort.
         */
        fun abort(request: Request, detailedCode: Int, reason: String?): Boolean {
            return abort(request, detailedCode, reason, true, null)
        }

        fun abort(request: Request, detailedCode: Int, reason: String?, onAbort: RequestHandlerOnAbort?): Boolean {
            return abort(request, detailedCode, reason, true, onAbort)
        }

        fun abort(request: Request, detailedCode: Int, reason: String?, quick: Boolean): Boolean {
            return abort(request, detailedCode, reason, quick, null)
        }

        /**
         * Attempt to abort this callback request.
         *
         * @param request      the request to abort.
         * @param detailedCode the detailed code of the abort.
         * @param reason       an optional reason.
         * @param quick        whether the abort should be quick.
         * @param onAbort      an optional abort callback.
         */
        fun abort(
                request: Request,
                detailedCode: Int,
                reason: String? = null,
                quick: Boolean = true,
                onAbort: RequestHandlerOnAbort? = null
        ): Boolean

    }

    interface ChunkableCallback<T> : Callback<T>, Chunkable {
        override fun processChunk(current: ChunkedList.Chunk): Boolean
    }

    /**
     * A parameterized value with an optional supportability and compatibility.
     * @see [of]
     */
    class Parameter<T>(
            val value: T,
            val supportability: ClientCompatibility? = null,
            compatibility: ClientCompatibility? = null) {

        // Compatibility is never lower than PARTIAL.
        val compatibility: ClientCompatibility? = compatibility?.coerceAtLeast(ClientCompatibility.PARTIAL)

        /**
         * Compares the coerced compatibility, so two parameters built with different
         * compatibilities below PARTIAL are equal.
         */
        override fun equals(other: Any?): Boolean =
                if (other !is Parameter<*>) false
                else if (other === this) true
                else value == other.value
                        && supportability == other.supportability
                        && compatibility == other.compatibility

        /**
         * Hashes the same three fields that equals compares, keeping the two consistent.
         */
        override fun hashCode(): Int = Objects.hash(value, supportability, compatibility)

        /**
         * Renders "value:[supportability,compatibility]", with "?" for whichever one is null, e.g.
         * "5:[s,?]" or "5:[?,c]"; with both null it is just the value's own string.
         */
        override fun toString(): String {
            var const: String? = supportability?.toString()
            // The assignment makes the lambda return Unit, so the elvis branch runs only when
            // compatibility is null.
            compatibility?.let {
                const = if (const == null) "?,$it" else "$const,$it"
            } ?: const?.let { const = "$const,?" }
            return const?.let { "$value:[$it]" } ?: value.toString()
        }

        companion object Factory {

            private val EMPTY = Parameter<Any?>(null)

            /** Get a `null` valued parameter instance. */
            @JvmStatic
            @Suppress("UNCHECKED_CAST")
            fun <T> nullParameter(): Parameter<T> {
                // One shared instance serves every T, since its value is null and it carries no
                // compatibility.
                return EMPTY as Parameter<T>
            }

            /**
             * Produce a parameter with the given values.
             * @param value an optional parameter value.
             * @param supportability an optional supportability.
             * @param compatibility an optional compatibility.
             * @return the parameter instance, or the `null` valued parameter if all values are `null`.
             */
            @JvmStatic
            fun <T> of(
                    value: T,
                    supportability: ClientCompatibility? = null,
                    compatibility: ClientCompatibility? = null): Parameter<T> {
                // The shared null instance is returned only when all three are null; any other
                // input gets a new instance, so compare parameters with equals rather than
                // identity.
                return if (value == null && compatibility == null && supportability == null) {
                    nullParameter()
                } else Parameter(value, supportability, compatibility)
            }
        }
    }

    interface Caller {

        enum class Process {

            NON_BLOCKING_WITH_PROCESS,

            BLOCKING_UNTIL_REQUEST_WITH_PROCESS,

            BLOCKING_UNTIL_REQUEST
        }
    }
}
