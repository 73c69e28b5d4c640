package com.zallavex.spns.client.android;

import java.util.Calendar;
import java.util.Locale;

/**
 * A clock time without date or time zone. The value is specified by the hours and minutes
 * components of the time.
 * <p>
 * You must specify {@code hours} to be a value in the interval [0,23], inclusive, and {@code
 * minutes} to be a value in the interval [0,59], inclusive.
 *
 * @hide
 */
public final class TimeOfDay
{

	// -------------------------------------------------------------------------
	// Data members
	// -------------------------------------------------------------------------

	private final int hours;
	private final int minutes;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	/**
	 * Constructs a {@link TimeOfDay} with the given hours and minutes.
	 *
	 * @param hours
	 *     the hours in the interval [0,23]
	 * @param minutes
	 *     the minutes in the interval [0,59]
	 *
	 * @throws IllegalArgumentException
	 *     {@code hours} is outside the interval [0,23] or {@code minutes} is outside the interval
	 *     [0,59]
	 */
	public TimeOfDay(int hours, int minutes)
	{
		// The upper bounds are exclusive: hours 24 or minutes 60 are rejected.
		if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60)
		{
			throw new IllegalArgumentException("The hours must be between 0 and 23, and the " +
											   "minutes must be between 0 and 59");
		}

		this.hours = hours;
		this.minutes = minutes;
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	int getMinutesOfDay() {
		// Minutes since midnight, 0 to 1439; for example, 23:12 gives 1392.
		return (short)(hours * 60 + minutes);
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		
		TimeOfDay other = (TimeOfDay)o;
		
		//@formatter:off
		return (hours == other.hours                   &&
				minutes == other.minutes                  );
		//@formatter:on
	}

	@Override
	public int hashCode()
	{
		// Consistent with equals, because each valid hours/minutes pair has its own minutes-of-day
		// value.
		return getMinutesOfDay();
	}

	/**
	 * Returns a string representing the time in the {@code %02d:%02d} format. For example,
	 * 23:12.
	 *
	 * @return a string representing the time
	 */
	@Override
	public String toString()
	{
		return String.format(Locale.ROOT, "%02d:%02d",hours,minutes);
	}

	/**
	 * For example, 1350 gives 22:30. Values outside 0 to 1439, including negatives, fail
	 * validation and throw IllegalArgumentException.
	 */
	TimeOfDay(int minutesOfDay) {
		this(minutesOfDay / 60, minutesOfDay % 60);
	}

	TimeOfDay(Calendar cal) {
		// Reads the fields in the Calendar's own time zone.
		this(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}
}
