package io.renbeza.client.meta.support

/** Feature codes a Renbeza app may report in its session. */
object Features {
    fun basic() = 100
    fun extended() = 110
    fun login() = 200
}
