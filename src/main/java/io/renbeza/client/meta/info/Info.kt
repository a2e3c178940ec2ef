/*
 * Versions compare by major, then minor, then patch, and ignore name; toString prefers the name
 * when one is set.
 */
package io.renbeza.client.meta.info

/** A version: major.minor.patch, ordered by those numbers. */
data class ClientVersion(val major: Int, val minor: Int, val name: String?, val patch: Int) : Comparable<ClientVersion> {
    override fun compareTo(other: ClientVersion) = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
    override fun toString() = name ?: "$major.$minor.$patch"
}

typealias ElapsedTime = io.renbeza.client.meta.common.ElapsedTime
