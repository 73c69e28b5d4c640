/*
 * Holds six keyword string lists, each empty when not passed to the constructor, though each may
 * still be null.
 */
package fi.lanvivia.model

data class LeikiKeywords(
        val kwLoc: List<String>? = emptyList(),
        val kwComp: List<String>? = emptyList(),
        val kwInd: List<String>? = emptyList(),
        val kwCont: List<String>? = emptyList(),
        val kwIab2: List<String>? = emptyList(),
        val brandsf: List<String>? = emptyList()
)
