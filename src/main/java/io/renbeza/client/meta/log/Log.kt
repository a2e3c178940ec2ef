package io.renbeza.client.meta.log

import io.renbeza.client.meta.h.Logger2

typealias Logger = Logger2

interface LogProvider { val log: Logger? }

/** The log used where no other is given. */
object GlobalLogProvider : LogProvider {
    override val log: Logger = Logger2("Renbeza")
}
