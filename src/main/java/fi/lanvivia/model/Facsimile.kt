/*
 * Describes one facsimile issue with its thumbnail size and a mutable load state; the secondary
 * constructor copies each field of a FacsimileMetadata one to one.
 */
package fi.lanvivia.model

data class Facsimile(
        val uuid: String?,
        val name: String?,
        val productName: String?,
        val published: String?,
        val thumbnailUrl: String?,
        val thumbnailWidth: Int,
        val thumbnailHeight: Int,
        var state: State?
) {

    constructor(metadata: FacsimileMetadata) : this(
            metadata.uuid,
            metadata.name,
            metadata.productName,
            metadata.publishedAt,
            metadata.thumbnailUrl,
            metadata.thumbnailWidth,
            metadata.thumbnailHeight,
            metadata.state
    )

    /**
     * A null part prints as "null": productName null and name "Issue" give "null – Issue".
     */
    fun getTitle()= "$productName \u2013 $name"

    enum class State {
        LOADING, PROCESSING, LOADED, ERROR
    }
}
