/*
 * Wraps a list of Long parameters, empty by default but nullable.
 */
package fi.lanvivia.model

data class SwipeContext(val parameters: List<Long>? = emptyList())
