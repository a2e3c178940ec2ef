/*
 * Groups typed keys by entity. Each key is built by the Key companion's str, int, long, bool or
 * bundle factory, with the field name as its bundle key. Several objects reuse the same name, such
 * as processor or terminalId, so a key's meaning comes from the object that encloses it. Nested
 * entities sit behind bundle-typed keys.
 */
package io.renbeza.client.meta.api.schema.entity

import io.renbeza.client.meta.protocol.Key
import io.renbeza.client.meta.protocol.Key.Companion.bool
import io.renbeza.client.meta.protocol.Key.Companion.bundle
import io.renbeza.client.meta.protocol.Key.Companion.int
import io.renbeza.client.meta.protocol.Key.Companion.long
import io.renbeza.client.meta.protocol.Key.Companion.str

// Typed keys of the configuration entities the Renbeza app describes in its session bundle.

object CommonKeys { val storeId = str("storeId") }

object ListKeys {
    /**
     * Paging fields of a listed collection: count, offset and limit are ints, while end, partial
     * and consistent are flags.
     */
    val count = int("count"); val offset = int("offset"); val limit = int("limit"); val end = bool("end")
    val partial = bool("partial"); val consistent = bool("consistent"); val ordering = int("ordering")
}

object AcquirerKeys { val name = str("name"); val processor = str("processor"); val terminalId = str("terminalId"); val providerStoreId = str("providerStoreId") }

object AcquirerStoreKeys { val processor = str("processor"); val acquirerStoreId = str("acquirerStoreId"); val isDefault = bool("isDefault") }

object AcquirerConfigKeys {
    val processor = str("processor"); val terminalId = str("terminalId"); val acquirerTerminalId = str("acquirerTerminalId")
    /**
     * Here applications and the policy fields are nested bundles, whereas PolicyKeys declares bool
     * keys under the same names processing, refund, cancellation, surcharge and loyalty.
     */
    val acquirerStoreId = str("acquirerStoreId"); val active = bool("active"); val applications = bundle("applications")
    val processing = bundle("processing"); val refund = bundle("refund"); val cancellation = bundle("cancellation")
    val surcharge = bundle("surcharge"); val loyalty = bundle("loyalty")
}

object PolicyKeys {
    val processing = bool("processing"); val processingDetails = str("processingDetails"); val refund = bool("refund")
    val cancellation = bool("cancellation"); val surcharge = bool("surcharge"); val loyalty = bool("loyalty")
    val loyaltyProgram = str("loyaltyProgram"); val loyaltyDetails = str("loyaltyDetails")
}

object SchemeKeys { val id = int("id"); val name = str("name") }

object ServiceDescriptorKeys { val id = int("id"); val name = str("name") }

object ApplicationIdKeys { val id = str("id"); val name = str("name"); val description = str("description") }

/**
 * This is the only key declared with an explicit Key<PersistableBundle> type; the others take
 * their type from the factory.
 */
object SupportedApplicationKeys { val application: Key<android.os.PersistableBundle> = bundle("application"); val index = int("index"); val supported = bool("supported") }

object TerminalInfoKeys {
    /**
     * created, updated and expires are long keys, unlike the int fields beside them, so they can
     * hold values beyond the int range.
     */
    val terminalId = str("terminalId"); val serialNumber = str("serialNumber"); val created = long("created"); val updated = long("updated")
    val expires = long("expires"); val status = int("status"); val enabled = bool("enabled"); val configurations = bundle("configurations")
}

object StoreKeys {
    /**
     * Here id is a long key, while SchemeKeys and ServiceDescriptorKeys declare their ids as ints.
     */
    val id = long("id"); val name = str("name"); val acquirerStores = bundle("acquirerStores"); val acquirerStoreId = str("acquirerStoreId")
    val merchantId = str("merchantId"); val address = str("address"); val city = str("city"); val zipCode = str("zipCode")
    val countryCode = str("countryCode"); val phone = str("phone"); val email = str("email"); val timeZone = str("timeZone"); val virtual = bool("virtual")
}
