/*
 * Implements BundleMarshaller by holding the given client context and logger; toString delegates
 * to toDebugString.
 */
package io.renbeza.client.meta.bundle

import io.renbeza.client.meta.callback.ClientContext
import io.renbeza.client.meta.h.Logger2
import io.renbeza.client.meta.util.toDebugString

class HeaderMarshaller(
  override val client: ClientContext,
  override val log: Logger2
) : BundleMarshaller {
  override fun toString() = toDebugString("HeaderMarshaller")
}
