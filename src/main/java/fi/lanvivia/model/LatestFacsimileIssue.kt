/*
 * Optional publishedAt, product name and uuid of the latest facsimile issue.
 */
package fi.lanvivia.model

data class LatestFacsimileIssue(
        var publishedAt: String? = null,
        var productName: String? = null,
        var uuid: String? = null
)
