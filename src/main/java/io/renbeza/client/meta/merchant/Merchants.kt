package io.renbeza.client.meta.merchant

import io.renbeza.client.domain.Country

/** The merchant the Renbeza app is configured for. */
data class Merchant(val id: String?, val name: String?, val country: Country?)

object Merchants {
    fun isIncomplete(merchant: Merchant) = merchant.id == null || merchant.name == null || merchant.country == null
}
