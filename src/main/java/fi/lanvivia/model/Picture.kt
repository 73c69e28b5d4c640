/*
 * All fields default to 0 or null; only url can be reassigned later.
 */
package fi.lanvivia.model

data class Picture(val id: Long = 0,
                   val position: String? = null,
                   val caption: String? = null,
                   val photographer: String? = null,
                   var url: String? = null)
