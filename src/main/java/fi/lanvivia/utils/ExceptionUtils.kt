package fi.lanvivia.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object ExceptionUtils
{

	/**
	 * How many lines of exception stack traces should be appended to descriptions, as set in remote config.
	 * Defaults to 0 (none) if the value cannot be read.
	 */
	private fun getStackTraceDepth(): Int =
		try
		{
			// Read on every call, so a changed remote value applies to the next description. Any
			// failure, including a non-numeric value, gives 0.
			FirebaseRemoteConfig.getInstance().getLong("android_ga_crash_reporting_stacktrace").toInt()
		}
		catch(t: Throwable)
		{
			0
		}

	private fun buildStackTraceSuffix(throwable: Throwable): String
	{
		val stackTraceDepth = getStackTraceDepth()
		if(stackTraceDepth == 0)
		{
			return ""
		}

		// Example: depth 2 gives " [at A.f(A.kt:1) at B.g(B.kt:2)]". A depth beyond the trace
		// length uses every line.
		val stackTrace = throwable.stackTrace

		return if(stackTrace.isEmpty())
		{
			""
		}
		else
		{
			" [" + stackTrace.take(stackTraceDepth).joinToString(" ") { "at $it" } + "]"
		}
	}

	/**
	 * Returns true if the given string appears in any of the stack trace
	 * lines of [throwable].
	 *
	 * This is best used for situations where the thrown exception does not
	 * have any meaningful name or message at all, such as IllegalStateException.
	 *
	 * @param s the string to search for
	 * @param ignoreCase ignore case in comparison (default = true)
	 */
	fun Throwable?.containsInStacktrace(
		s: String,
		ignoreCase: Boolean = true,
	) = anyStackLine { it.contains(s, ignoreCase = ignoreCase) }

	/**
	 * Returns true if any of the stack trace lines of [Throwable] satisfy the
	 * given [predicate].
	 *
	 * This is best used for situations where the thrown exception does not
	 * have any meaningful name or message at all, such as IllegalStateException.
	 *
	 * @param predicate function that takes the stack trace line and returns a boolean
	 */
	fun Throwable?.anyStackLine(predicate: (String) -> Boolean): Boolean =
		if(this == null)
		{
			false
		}
		else
		{
			// Each frame is matched through its toString, so the string can hit class, method or
			// file names.
			stackTrace
				.map { it.toString() }
				.any(predicate)
		}

	/**
	 * Describes [throwable] and its cause, each with the configured number of stack trace lines.
	 */
	fun describe(throwable: Throwable): String
	{
		val builder = StringBuilder()
		builder.append(throwable.toString())
		builder.append(buildStackTraceSuffix(throwable))
		// Only the direct cause is described, not causes further down the chain.
		val cause = throwable.cause
		if(cause != null)
		{
			builder.append(". Caused by: $cause")
			builder.append(buildStackTraceSuffix(cause))
		}

		return builder.toString()
	}
}
