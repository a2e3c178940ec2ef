/*
 * Logging over android.util.Log. Logger2 formats text with String.format and writes it through
 * Log.println only when the priority reaches its threshold. A LogMessage carries the formatted
 * text and an optional throwable, whose stack trace is added on its own line when the message is
 * written. Most of the named message, write, emit and append methods only route to the same log
 * call. The file also holds JSON string escaping, the mapping of named levels to Log priorities,
 * and a metadata provider that drops null entries.
 */
package io.renbeza.client.meta.h

import android.util.Log

/** A formatted log message, with the throwable it reports. */
class LogMessage(val message: String, val throwable: Throwable? = null) {
    override fun toString() = message
}

interface LevelHolder { val level: Int }
interface LoggerComponent
enum class LogScope { REQUEST, CLIENT }
class LogTag(val name: String) { override fun toString() = name }

/** Supplies log metadata for a scope. */
fun interface MetadataProvider {
    /**
     * describe may return null, and entriesFor then returns null as well, not an empty map.
     */
    fun describe(scope: LogScope, tag: LogTag?): Map<String, Any?>?
    /** The entries that have a value. */
    @Suppress("UNCHECKED_CAST")
    fun entriesFor(scope: LogScope, tag: LogTag?): Map<String, Any>? = describe(scope, tag)?.filterValues { it != null } as Map<String, Any>?
}

/**
 * Any of the levels may be null.
 */
class LevelMap(val trace: Int?, val debug: Int?, val info: Int?, val warn: Int?, val error: Int?)

/** The android.util.Log priorities for the named levels. */
object StandardLevels {
    /**
     * Fixed Android priorities, for example warn is Log.WARN.
     */
    fun levelMap() = LevelMap(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR)
}

object JsonEscaper {
    fun escape(value: CharSequence): String = buildString {
        append('"')
        value.forEach { c ->
            when (c) {
                '"' -> append("\\\""); '\\' -> append("\\\\"); '\n' -> append("\\n"); '\r' -> append("\\r"); '\t' -> append("\\t")
                else -> if (c < ' ') append(String.format("\\u%04x", c.code)) else append(c)
            }
        }
        append('"')
    }
}

/**
 * Logger over android.util.Log. Messages below [level] are dropped. Format strings are used as
 * given; a format that does not fit its arguments is logged with the arguments appended.
 */
open class Logger2(private val defaultTag: String, var level: Int = Log.INFO) {

    class Options(val levelSource: Any? = StandardLevels)
    class Delegate(val options: Options = Options()) {
        private val components = HashMap<Class<*>, LoggerComponent>()
        fun <T : LoggerComponent> get(type: Class<T>): T? = type.cast(components[type])
    }

    val delegate = Delegate()
    /**
     * The tag is open, so a subclass changes the tag used by the level-only overloads;
     * defaultTag() still returns the constructor's value.
     */
    open val tag: String get() = defaultTag
    open fun tag(): String = tag
    fun defaultTag(): String = defaultTag

    /**
     * The threshold is inclusive: a message at exactly this.level is written. With the default
     * Log.INFO, DEBUG and VERBOSE are dropped.
     */
    fun isLoggable(level: Int) = level >= this.level
    fun isEnabled(level: Int) = isLoggable(level)

    /**
     * With no arguments the format is returned untouched, so a '%' in plain text survives. If the
     * format does not fit its arguments, for example "%d" with a String, String.format throws, and
     * the text becomes the raw format followed by the arguments in brackets.
     */
    private fun text(format: String, args: Array<out Any?>): String =
            if (args.isEmpty()) format else try { String.format(format, *args) } catch (e: Exception) { "$format ${args.contentToString()}" }

    /**
     * These builders differ only in name and in whether they attach a throwable. None of them
     * checks the level, so formatting always happens.
     */
    fun message(format: String, vararg args: Any?) = LogMessage(text(format, args))
    fun message(t: Throwable?, format: String, vararg args: Any?) = LogMessage(text(format, args), t)
    fun format(format: String, vararg args: Any?) = LogMessage(text(format, args))
    @JvmName("formatArray") fun format(format: String, args: Array<Any?>) = LogMessage(text(format, args))
    fun format(t: Throwable?, format: String, vararg args: Any?) = LogMessage(text(format, args), t)
    fun compose(format: String, vararg args: Any?) = LogMessage(text(format, args))
    fun composeFailure(t: Throwable?, format: String, vararg args: Any?) = LogMessage(text(format, args), t)
    fun errorMessage(t: Throwable?, format: String, vararg args: Any?) = LogMessage(text(format, args), t)

    /** Writes [value] (a LogMessage or any value formatted with [args]) at [level]. */
    fun log(tag: String, level: Int, value: Any?, vararg args: Any?) {
        // Checks the level before formatting, so a dropped message never calls String.format.
        if (!isLoggable(level)) return
        // A LogMessage is written as it is and the args are ignored. Any other value is converted
        // with toString and then formatted, so a null value logs the text "null".
        when (value) {
            is LogMessage -> Log.println(level, tag, value.message + (value.throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
            else -> Log.println(level, tag, text(value.toString(), args))
        }
    }
    /**
     * Spreads the array into the vararg overload.
     */
    @JvmName("logArray") fun log(tag: String, level: Int, value: Any?, args: Array<Any?>) = log(tag, level, value, *args)
    /**
     * Wraps the value in a new LogMessage. An existing LogMessage keeps its text and its args are
     * ignored; a non-null t takes precedence over the message's own throwable.
     */
    fun log(tag: String, level: Int, t: Throwable?, value: Any?, vararg args: Any?) =
            log(tag, level, LogMessage(if (value is LogMessage) value.message else text(value.toString(), args), t ?: (value as? LogMessage)?.throwable))
    /**
     * Both level-first overloads log under tag(), not under a caller-given tag.
     */
    fun log(level: Int, format: String, vararg args: Any?) = log(tag(), level, LogMessage(text(format, args)))
    fun log(level: Int, t: Throwable?, format: String, vararg args: Any?) = log(tag(), level, LogMessage(text(format, args), t))

    /**
     * These aliases all call log(tag, level, message) in the same way and have identical
     * behaviour.
     */
    fun write(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun writeError(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun writeFormatted(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun append(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun appendFormatted(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun emit(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun emitFormatted(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun emitFailure(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun emitFailureFormatted(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun logMessage(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun logFormatted(tag: String, level: Int, message: LogMessage) = log(tag, level, message)
    fun print(tag: String, level: Int, message: Any?, args: Array<Any?>) = log(tag, level, message, *args)
    /** Backup logging goes to the same sink. */
    fun logBackup(tag: String, level: Int, value: Any?) = log(tag, level, value)

    fun logFailure(level: Int, t: Throwable?, format: String, vararg args: Any?) = log(tag(), level, LogMessage(text(format, args), t))
    /**
     * Uses the throwable's toString as the text at Log.ERROR; it is still dropped if the threshold
     * is set above ERROR.
     */
    fun logFailure(t: Throwable) = log(tag(), Log.ERROR, LogMessage(t.toString(), t))
    fun report(level: Int, t: Throwable?, format: String, vararg args: Any?) = logFailure(level, t, format, *args)
    /**
     * Logs at Log.WARN under the current tag.
     */
    fun w(format: String, vararg args: Any?) = log(tag(), Log.WARN, LogMessage(text(format, args)))
}
