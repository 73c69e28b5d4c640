package com.zallavex.spns.client.android;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * Represents a daily time window period of time of the day.
 */
public final class TimeWindow {
  private final TimeOfDay start;
  private final TimeOfDay end;

  /**
   * A time window period of time of the day.
   *
   * @param start A time of the day from which the current window should begin.
   * @param end   A time of the day to which the current window should reach. If the {@code end}
   *              time is before {@code start} the window will be interpreted as a time window
   *              traversing midnight.
   */
  public TimeWindow(@NonNull final TimeOfDay start, @NonNull final TimeOfDay end) {
    // @NonNull is not enforced at runtime, so nulls are rejected here.
    if (start == null || end == null) {
      throw new IllegalArgumentException("The arguments cannot be null");
    }

    this.start = start;
    this.end = end;
  }

  /**
   * Return a flag whether current time is withing the specified time window.
   *
   * @return {@code true} if the current time of day is withing the window, {@code false} otherwise.
   */
  boolean isWithinWindow() {
    // Calendar.getInstance() uses the device's default time zone and locale.
    final TimeOfDay now = new TimeOfDay(Calendar.getInstance());
    final int timeNow = now.getMinutesOfDay();
    final int startTime = this.start.getMinutesOfDay();
    final int endTime = this.end.getMinutesOfDay();

    // Both ends are inclusive, and equal start and end give a one-minute window. For 22:00–06:00
    // (1320 to 360), 23:30 (1410) is inside and 12:00 (720) is outside.
    if (startTime <= endTime) {
      return startTime <= timeNow && timeNow <= endTime;
    } else {
      // If the time window end is smaller than start it means that it's interpreted as a time window
      // traversing midnight.
      return startTime <= timeNow || timeNow <= endTime;
    }
  }

  /**
   * Returns the end time of the window.
   */
  @NonNull
  public TimeOfDay getEnd() {
    return end;
  }

  /**
   * Returns the start time of the window.
   */
  @NonNull
  public TimeOfDay getStart() {
    return start;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }

    final TimeWindow other = (TimeWindow) object;

    return start.equals(other.start) && end.equals(other.end);
  }

  /**
   * Combines the same two fields that equals compares, keeping the two methods consistent.
   */
  @Override
  public int hashCode() {
    int result = start.hashCode();
    result = 31 * result + end.hashCode();
    return result;
  }

}
