package io.renbeza.client.meta.util

import android.os.Handler
import android.os.Looper
import io.renbeza.client.Outcome
import io.renbeza.client.RequestState
import io.renbeza.client.meta.callback.Bound
import io.renbeza.client.meta.callback.CallbackRequest

typealias Logger = io.renbeza.client.meta.h.Logger2
typealias Version = io.renbeza.client.meta.info.ClientVersion

/** Something whose changes can be locked. */
interface Lockable

object BitMask {
    /** The first flag is the highest bit, so the binary string reads in argument order. */
    fun of(vararg flags: Boolean): Int = flags.fold(0) { bits, flag -> (bits shl 1) or (if (flag) 1 else 0) }
}

object BoundFormatter {
    fun format(bound: Bound<*>?, format: () -> String): String = bound?.let { format().format(it.since) } ?: ""
}

fun boolToBin(vararg flags: Boolean): String = flags.joinToString("") { if (it) "1" else "0" }
fun List<Boolean>.boolToBin(): String = boolToBin(*toBooleanArray())

fun sameElements(first: Collection<*>, second: Collection<*>) = first.size == second.size && first.toSet() == second.toSet()

/** Delivery to a request is blocked once the request was aborted. */
fun Outcome<*>.isBlocked(strict: Boolean): Boolean = RequestChecks.check(this, strict)

object RequestChecks {
    /** Whether [value] is an aborted request, or with [strict] any finished one. */
    fun check(value: Any?, strict: Boolean): Boolean = (value as? CallbackRequest)?.let {
        it.getState() == RequestState.ABORTED || (strict && it.finished)
    } ?: false
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs [block] on the main thread; [id] and [name] identify the delivery for diagnostics. */
fun schedule(id: String, name: String, block: () -> Unit) {
    mainHandler.post(block)
}

object ThreadScheduler {
    fun schedule(id: String, threadName: String, immediate: Boolean, block: () -> Unit) =
            if (immediate && Looper.myLooper() == Looper.getMainLooper()) block() else schedule(id, threadName, block)
}

fun Any.toDebugString(name: String) = "$name@${Integer.toHexString(System.identityHashCode(this))}"

fun Any.toObjectString(name: String, vararg values: Any?, multiline: Boolean = false): String =
        values.joinToString(if (multiline) ",\n  " else ", ", "$name(", ")")
