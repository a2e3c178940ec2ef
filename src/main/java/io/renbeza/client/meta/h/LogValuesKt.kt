/*
 * Builds and combines key-value metadata for log entries. withValue and withValues wrap fixed
 * entries in a MetadataProvider that ignores scope and tag. mergeEntries and putEntries combine a
 * logger's provider with a per-call one. Null and blank text values are dropped.
 */
package io.renbeza.client.meta.h

import java.util.Collections

@PublishedApi
internal fun newLinkedHashMap(size: Int = 4): LinkedHashMap<String, Any?> =
  LinkedHashMap(size)

@PublishedApi
internal fun Any?.intOrDefault(default: Int): Int =
  (this as? LevelHolder)?.level ?: default

public infix fun String.withValue(value: Any?): MetadataProvider? {
  if (value == null) return null
  // For example, "user" withValue " " gives null, not a provider with an empty entry.
  if (value is CharSequence && value.isBlank()) return null
  return MetadataProvider { _, _ -> Collections.singletonMap(this, value) }
}

public fun withValues(vararg values: Pair<String, Any?>): MetadataProvider =
  MetadataProvider { _, _ -> mapOf(*values) }

internal fun MetadataProvider?.mergeEntries(
  scope: LogScope,
  tag: LogTag?,
  logged: MetadataProvider?,
): Map<String, Any?>? {
  val logger = this?.entriesFor(scope, tag)
  val logs = logged?.entriesFor(scope, tag)
  // When both maps exist, the per-call entries win on duplicate keys because the right side of +
  // overrides.
  return when {
    logger == null -> logs
    logs == null -> logger
    else -> logger + logs
  }
}

internal fun MetadataProvider?.putEntries(
  scope: LogScope,
  tag: LogTag?,
  logged: MetadataProvider?,
  values: MutableMap<String, Any>,
): MutableMap<String, Any> = values.also { map ->
  this?.entriesFor(scope, tag)?.also { map += it }
  // Applied after the logger's entries, so per-call values overwrite same-key ones.
  logged?.entriesFor(scope, tag)?.also { map += it }
}

public fun String.putIfPresent(
  value: Any?,
  values: MutableMap<String, Any>,
): MutableMap<String, Any> = values.apply {
  if (value == null) return@apply
  if (value is CharSequence && value.isBlank()) return@apply
  put(this@putIfPresent, value)
}

public fun Any?.passesLevel(log: Logger2): Boolean {
  // Anything that is not a LevelHolder passes; otherwise the logger decides by that holder's
  // level.
  val level = (this as? LevelHolder)?.level ?: return true
  return log.isLoggable(level)
}
