package fi.lanvivia.ui

/**
 * A callback function without any arguments or return value.
 */
fun interface Callback2
{
	// As a fun interface, a Kotlin lambda converts to Callback2 directly.
	fun run()
}
