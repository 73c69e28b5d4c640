package fi.lanvivia.model.apiresponses

import fi.lanvivia.model.Cacheable

/**
 * The list is private so callers reach it only through getCacheables, which never returns null.
 */
data class CacheableResponse(
    private val articles: List<Cacheable>? = emptyList()
) {
    /** Returns the articles, or an empty list if they are null. */
    fun getCacheables() : List<Cacheable> {
        return articles ?: emptyList()
    }
}
