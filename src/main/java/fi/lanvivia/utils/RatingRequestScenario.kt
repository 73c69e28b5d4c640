/*
 * Names the situations in which a rating request can arise.
 */
package fi.lanvivia.utils

enum class RatingRequestScenario {
    ARTICLE_TO_FRONTPAGE,
    ARTICLE_SHARED
}
