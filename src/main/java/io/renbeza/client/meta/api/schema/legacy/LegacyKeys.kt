package io.renbeza.client.meta.api.schema.legacy

import io.renbeza.client.meta.protocol.Key.Companion.bundle
import io.renbeza.client.meta.protocol.Key.Companion.str

/** Keys of the terminal section of protocols before acquirer stores. */
object LegacyKeys {
    val terminalId = str("terminalId"); val terminalInfo = bundle("terminalInfo"); val acquirer = bundle("acquirer")
    val applications = bundle("applications"); val loyalty = str("loyalty")
}
