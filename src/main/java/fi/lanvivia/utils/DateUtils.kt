package fi.lanvivia.utils

import android.text.format.DateFormat
import java.util.Calendar
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAdjusters

object DateUtils
{

	// Resolved lazily on first use; formatDate never needs it.
	private val helsinkiZoneId: ZoneId by lazy { ZoneId.of("Europe/Helsinki") }

	private val zone: ZoneId
		get() = helsinkiZoneId

	// Calendar works in the device's default zone, not the fixed zone used by startOfToday.
	private fun isSameYear(timeMillis: Long): Boolean
	{

		val now = Calendar.getInstance()
		val articleDate = Calendar.getInstance()
		articleDate.timeInMillis = timeMillis

		return now[Calendar.YEAR] == articleDate[Calendar.YEAR]
	}

	private fun isSameDay(timeMillis: Long): Boolean
	{

		val now = Calendar.getInstance()
		val articleDate = Calendar.getInstance()
		articleDate.timeInMillis = timeMillis

		return isSameYear(timeMillis) &&
			now[Calendar.DAY_OF_YEAR] == articleDate[Calendar.DAY_OF_YEAR]
	}

	/**
	 * Check if the given time stamp is no more than about six months (182 days) old.
	 */
	private fun isWithinSixMonths(timeMillis: Long): Boolean
	{

		// 182 days is 15,724,800,000 ms, which exceeds the Int range, so the L keeps the
		// arithmetic in Long.
		val sixMonths = 182L * 24 * 60 * 60 * 1000

		// A future time stamp gives a negative difference and counts as within six months.
		return System.currentTimeMillis() - timeMillis < sixMonths
	}

	/**
	 * Returns a formatted date for the given time stamp. If the time stamp is of the
	 * same day, then hours and minutes are returned. If the time stamp is
	 * within the past six months, then day and month are returned. Otherwise day,
	 * month and year are returned.
	 *
	 * @param timeMillis the time stamp in milliseconds since the epoch.
	 * @return a formatted date string
	 */
	@JvmStatic
	fun formatDate(timeMillis: Long): String
	{

		val datePattern =
			if(isSameDay(timeMillis))
			{
				"H:mm"
			}
			else
			{
				if(isWithinSixMonths(timeMillis))
				{
					"d.M."
				}
				else
				{
					"d.M.yyyy"
				}
			}

		// Formats in the device's default time zone.
		return DateFormat.format(datePattern, timeMillis).toString()
	}

	// Midnight today in Helsinki, whatever the device zone is.
	@JvmStatic
	fun startOfToday(): Instant = startOfDayZoned().toInstant()

	/**
	 * Start of day time in a deterministic time zone.
	 */
	private fun startOfDayZoned(): ZonedDateTime = LocalDate.now(zone).atStartOfDay(zone)

	@JvmStatic
	fun startOfWeek(): Instant = startOfDayZoned().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toInstant()
}
