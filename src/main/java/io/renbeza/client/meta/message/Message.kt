package io.renbeza.client.meta.message

import android.os.Messenger

typealias RequestId = io.renbeza.client.meta.protocol.RequestId
typealias MessageId = io.renbeza.client.meta.protocol.MessageId
typealias BundleReader = io.renbeza.client.meta.protocol.BundleReader

/** A message from the Renbeza app, with the messenger to answer it on. */
class Message(private val id: MessageId, val replyTo: Messenger?) {
    fun getId(): MessageId = id
    override fun toString() = "Message($id)"
}
