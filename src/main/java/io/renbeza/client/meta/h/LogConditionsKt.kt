/*
 * Runs a log block only when the condition holds and the level is loggable, then passes the result
 * to the logger. A null receiver returns null so calls can chain on optional loggers.
 */
package io.renbeza.client.meta.h

public inline fun Logger2?.logIf(
  level: Int,
  condition: Boolean = true,
  tag: Any? = null,
  log: (Logger2) -> Any?,
): Logger2? {
  if (this == null) return null
  // If the block throws, runCatching turns the error into null, so nothing is logged and the
  // caller keeps going.
  val value = if (condition && isLoggable(level)) runCatching { log(this) }.getOrNull() else null
  when {
    // The tag argument falls back to the logger's own tag(); a null result logs nothing.
    value is LogMessage -> logMessage(tag?.toString() ?: this.tag(), level, value)
    value != null -> this.log(tag?.toString() ?: this.tag(), level, value)
  }
  return this
}

public fun <T : LoggerComponent> Logger2.getComponent(type: Class<T>): T? =
  delegate.get(type)

// Like logIf, but hands the produced value to logBackup.
public inline fun Logger2?.logIfBackup(
  level: Int,
  condition: Boolean = true,
  tag: Any? = null,
  log: (Logger2) -> Any?,
): Logger2? {
  if (this == null) return null
  if (condition && isLoggable(level)) runCatching { log(this) }.getOrNull()?.also {
    when (it) {
      is LogMessage -> logBackup(tag?.toString() ?: this.tag(), level, it)
      else -> logBackup(tag?.toString() ?: this.tag(), level, it)
    }
  }
  return this
}
