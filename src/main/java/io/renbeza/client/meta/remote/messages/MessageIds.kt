package io.renbeza.client.meta.remote.messages

import io.renbeza.client.meta.protocol.MessageId

/**
 * Message ids of the Renbeza protocol. A request goes to the Renbeza app as a Message whose `what` is the
 * id's code; the result comes back with the same code, card data and loyalty tokens with their own.
 */
object MessageIds {
    const val PAYMENT = 1; const val LOYALTY = 2; const val REFUND = 3; const val GET_TRANSACTION = 4; const val GET_RECEIPT = 5
    const val GET_TRANSACTIONS = 6; const val GET_BATCHES = 7; const val CANCEL = 8; const val PROCESS_PENDING = 9
    const val CARD_DATA = 20; const val LOYALTY_TOKEN = 21

    private val ids = HashMap<Int, MessageId>()
    private fun id(code: Int, module: String) = synchronized(ids) { ids.getOrPut(code) { MessageId(code, module) } }

    fun payment() = id(PAYMENT, "payment")
    fun loyalty() = id(LOYALTY, "loyalty")
    fun refund() = id(REFUND, "refund")
    fun getTransaction() = id(GET_TRANSACTION, "getTransaction")
    fun getReceipt() = id(GET_RECEIPT, "getReceipt")
    fun getTransactions() = id(GET_TRANSACTIONS, "getTransactions")
    fun getBatches() = id(GET_BATCHES, "getBatches")
    fun cancel() = id(CANCEL, "cancel")
    fun processPending() = id(PROCESS_PENDING, "processPending")
    fun cardData() = id(CARD_DATA, "cardData")
    fun loyaltyToken() = id(LOYALTY_TOKEN, "loyaltyToken")
    /** Local slot of the transaction profile; never sent. */
    val profile = MessageId(-1, "profile")

    fun of(code: Int): MessageId = synchronized(ids) { ids[code] } ?: MessageId(code, "unknown")
}
