/*
 * Carries one nullable cache key string, which is null unless one is given.
 */
package fi.lanvivia.model.apiresponses

data class CacheKeyResponse(
    val cachekey: String? = null
)
