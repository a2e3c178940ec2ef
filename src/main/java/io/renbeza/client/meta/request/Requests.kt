package io.renbeza.client.meta.request

import io.renbeza.client.meta.protocol.RequestKind

typealias RequestId = io.renbeza.client.meta.protocol.RequestId

/** The kind of a message sent to the Renbeza app. */
enum class RequestType { ACTION, CALLBACK, ABORT }

object KnownRequests {
    @JvmField val legacyKind = RequestKind.LEGACY
}
