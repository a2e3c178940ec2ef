package io.renbeza.client.meta.remote.protocol.keys

import io.renbeza.client.meta.protocol.Key

/** Request options that the Renbeza app may send back in a request bundle. */
object RequestKeys {
    @JvmField val LANGUAGE = Key.str("language")
    @JvmField val AMOUNT_ISO_CODES = Key.bool("amountIsoCodes")
    @JvmField val CARD_SELECTION = Key.bool("cardSelection")
    @JvmField val BATCH_TYPE = Key.str("batchType")
}
