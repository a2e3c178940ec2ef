/*
 * Declares the typed bundle keys of a localized info entry: string fields, a nested bundle of
 * names and an int priority.
 */
package io.renbeza.client.meta.api.schema

import io.renbeza.client.meta.protocol.Key.Companion.bundle
import io.renbeza.client.meta.protocol.Key.Companion.int
import io.renbeza.client.meta.protocol.Key.Companion.str

object LocalizedInfoKeys {
    val name = str("name"); val description = str("description"); val languageTag = str("languageTag")
    val text = str("text"); val names = bundle("names"); val priority = int("priority")
}
