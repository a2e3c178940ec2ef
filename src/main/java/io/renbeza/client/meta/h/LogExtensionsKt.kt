/*
 * Gives Logger2 level-named shortcuts that look up a numeric level in the logger's LevelMap and
 * forward the tag, optional throwable, message and args to log. Overloads without a tag take it
 * from tag() and delegate to the tagged form, and warn and error without a throwable pass null. If
 * the level source is not StandardLevels, or the map has no entry for that level, nothing is
 * logged, but the receiver is still returned. ensure and requireLogged record a failure through
 * logFailure before throwing.
 */
package io.renbeza.client.meta.h

public fun Logger2.trace(
  message: Any?,
  vararg args: Any?,
): Logger2 = trace(tag = tag(), message = message, args = *args)

public fun Logger2.trace(
  tag: String = this.tag(),
  message: Any?,
  vararg args: Any?,
): Logger2 {
  // The safe calls skip logging when the levels are unavailable or trace is unset; the found level
  // value becomes the log call's level.
  standardLevels(this)?.trace?.also { log(tag, it, message, *args) }
  return this
}

public fun Logger2.debug(
  message: Any?,
  vararg args: Any?,
): Logger2 = debug(tag = tag(), message = message, args = *args)

public fun Logger2.debug(
  tag: String = this.tag(),
  message: Any?,
  vararg args: Any?,
): Logger2 {
  standardLevels(this)?.debug?.also { log(tag, it, message, *args) }
  return this
}

public fun Logger2.info(
  message: Any?,
  vararg args: Any?,
): Logger2 = info(tag = tag(), message = message, args = *args)

public fun Logger2.info(
  tag: String = this.tag(),
  message: Any?,
  vararg args: Any?,
): Logger2 {
  standardLevels(this)?.info?.also { log(tag, it, message, *args) }
  return this
}

public fun Logger2.warn(
  message: Any?,
  vararg args: Any?,
): Logger2 = warn(tag = tag(), throwable = null, message = message, args = *args)

/**
 * Passing throwable by name picks the overload that takes both a tag and a throwable, so all
 * tagged warns end in one place.
 */
public fun Logger2.warn(
  tag: String = this.tag(),
  message: Any?,
  vararg args: Any?,
): Logger2 = warn(tag = tag, throwable = null, message = message, args = *args)

public fun Logger2.error(
  message: Any?,
  vararg args: Any?,
): Logger2 = error(tag = tag(), throwable = null, message = message, args = *args)

public fun Logger2.error(
  tag: String = this.tag(),
  message: Any?,
  vararg args: Any?,
): Logger2 = error(tag = tag, throwable = null, message = message, args = *args)

public fun Logger2.error(
  throwable: Throwable? = null,
  message: Any?,
  vararg args: Any?,
): Logger2 = error(tag = tag(), throwable = throwable, message = message, args = *args)

public fun Logger2.error(
  tag: String = this.tag(),
  throwable: Throwable? = null,
  message: Any?,
  vararg args: Any?,
): Logger2 {
  standardLevels(this)?.error?.also { log(tag, it, throwable, message, *args) }
  return this
}

public fun Logger2.warn(
  throwable: Throwable? = null,
  message: Any?,
  vararg args: Any?,
): Logger2 = warn(tag = tag(), throwable = throwable, message = message, args = *args)

public fun Logger2.warn(
  tag: String = this.tag(),
  throwable: Throwable? = null,
  message: Any?,
  vararg args: Any?,
): Logger2 {
  standardLevels(this)?.warn?.also { log(tag, it, throwable, message, *args) }
  return this
}

// Only a StandardLevels source provides levels; any other source logs nothing.
@PublishedApi
internal fun standardLevels(log: Logger2): LevelMap? = when (val levels = log.delegate.options.levelSource) {
  is StandardLevels -> levels.levelMap()
  else -> null
}

@PublishedApi
internal inline fun Logger2.ensure(value: Boolean, log: (Logger2) -> LogMessage) {
  // The block runs only when the check fails, and its LogMessage's message becomes the exception
  // text.
  if (!value) IllegalStateException(log(this).message).also {
    // Logging comes before the throw, so the failure is recorded even if a caller catches the
    // exception.
    logFailure(it)
    throw it
  }
}

@PublishedApi
internal inline fun Logger2.requireLogged(value: Boolean, log: (Logger2) -> LogMessage) {
  // Works the same way for argument checks, but raises IllegalArgumentException.
  if (!value) IllegalArgumentException(log(this).message).also {
    logFailure(it)
    throw it
  }
}
