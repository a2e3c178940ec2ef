package io.renbeza.client.meta.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A value written by its name. */
interface NamedValue { val name: String }

/** Time reported by the Renbeza app: its clock at [now] against the device clock when read. */
class ElapsedTime(val name: String, val started: Long, val now: Long) {
    constructor(name: String, now: Long) : this(name, 0L, now)
    private val device = System.currentTimeMillis()

    fun serverTime() = now
    fun deviceTime() = device
    fun skew() = device - now
    fun estimatedTime() = System.currentTimeMillis() - skew()
    fun timeZone(): TimeZone = TimeZone.getDefault()

    object Format {
        fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
