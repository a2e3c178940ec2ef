package io.renbeza.client.meta.state

/** Maps states to the names and values they are shown with. */
object StateMapper {
    class Entry(private val name: String?, private val value: Any?) {
        fun name() = name
        fun value() = value
    }
}
