/*
 * Adds age and gender extras to an analytics event from a user's segment ids. tagSegments runs
 * every list entry through addSegmentExtra, once with the age table and once with the gender
 * table. addExtraSafely writes the result, and an invalid key exception is caught so tagging
 * carries on.
 */
package fi.lanvivia.analytics

import com.fenravo.sanomakit.analytics.base.SKInvalidKeyException
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent

/**
 * Maps user segment ids to age and gender extras on analytics events.
 */
object SegmentEventTagger {
    private val ageSegments = mapOf(
        "so2hxgg7i" to "1",
        "so2h1pm80" to "2",
        "so2h3jrld" to "3",
        "so2h5y90k" to "4",
        "so2h8bns9" to "5",
        "so2ibxgu8" to "6"
    )

    private val genderSegments = mapOf(
        "so2ieii9b" to "f",
        "so2ihuv9d" to "m"
    )

    private fun addExtraSafely(event: SKAnalyticsEvent, key: String, value: String) {
        try {
            event.addExtra(key, value)
        } catch (e: SKInvalidKeyException) { }
    }

    private fun addSegmentExtra(event: SKAnalyticsEvent, segments: String, extraKey: String, map: Map<String, String>) {
        // Example: "so2hxgg7i;other" maps to ["1"] with the age table and to nothing with the
        // gender table, so only user_ksAge is added.
        val mappedSegments = segments.split(";").mapNotNull { segment -> map[segment] }
        // An entry with no known ids adds no extra.
        if (mappedSegments.isNotEmpty()) {
            addExtraSafely(event, extraKey, mappedSegments.joinToString(";"))
        }
    }

    @JvmStatic
    fun tagSegments(event: SKAnalyticsEvent, segments: List<String>) {
        segments.forEach { segment ->
            addSegmentExtra(event, segment, "user_ksAge", ageSegments)
            addSegmentExtra(event, segment, "user_ksGender", genderSegments)
        }
    }
}
