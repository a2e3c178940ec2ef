/*
 * Maps request and session objects to and from PersistableBundle payloads. Each method's default
 * body forwards to BundleMapperDefaults and passes this mapper as the first argument. An
 * implementer only supplies log and client. Every default reader and writer takes those two
 * properties from the mapper it is given.
 */
package io.renbeza.client.meta.bundle

import android.os.PersistableBundle
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.meta.callback.CallbackRequest
import io.renbeza.client.meta.callback.Capabilities
import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.core.ClientDescriptor
import io.renbeza.client.meta.callback.RequestOptionsImpl
import io.renbeza.client.meta.info.ElapsedTime
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.protocol.Protocol
import io.renbeza.client.meta.protocol.RequestId
import io.renbeza.client.meta.request.RequestType

internal interface BundleMapper {

    /**
     * The bundle passed as header is the one the default fills and returns. It is not written as a
     * nested section.
     */
    fun writeRequest(sessionId: String?, requestId: RequestId?, request: CallbackRequest?, options: RequestOptionsImpl?, requestType: RequestType, header: PersistableBundle, protocol: Protocol): PersistableBundle =
            BundleMapperDefaults.writeRequest(this, sessionId, requestId, request, options, requestType, header, protocol)

    /**
     * Starts from a fresh empty bundle, so the result holds only what the default writer puts into
     * it.
     */
    fun writeRequest(sessionId: String?, requestId: RequestId?, request: CallbackRequest?, options: RequestOptionsImpl?, requestType: RequestType, protocol: Protocol): PersistableBundle =
            writeRequest(sessionId, requestId, request, options, requestType, PersistableBundle(), protocol)

    fun readDescriptor(data: PersistableBundle?, protocol: Protocol, packageName: String, targetApp: RenbezaTargetApp): ClientDescriptor? =
            BundleMapperDefaults.readDescriptor(this, data, protocol, packageName, targetApp)

    fun readSession(data: PersistableBundle?, id: String?, descriptor: ClientDescriptor?, forceRead: Boolean, protocol: Protocol): Capabilities? =
            BundleMapperDefaults.readSession(this, data, id, descriptor, forceRead, protocol)

    fun readVersion(data: PersistableBundle?, protocol: Protocol): ElapsedTime? =
            BundleMapperDefaults.readVersion(this, data, protocol)

    fun readRequestType(data: PersistableBundle?, protocol: Protocol): RequestType? =
            BundleMapperDefaults.readRequestType(this, data, protocol)

    /**
     * May be null. The default session reader then parses list entries strictly, so one bad entry
     * fails the whole read.
     */
    val log: Logger2?

    val client: ClientContext

}
