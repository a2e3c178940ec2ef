package io.renbeza.client.meta.format

/** "Name(a, b, ...)" of the non-null values. */
fun Any.oneLiner(name: String, vararg values: Any?): String = values.filterNotNull().joinToString(", ", "$name(", ")")
