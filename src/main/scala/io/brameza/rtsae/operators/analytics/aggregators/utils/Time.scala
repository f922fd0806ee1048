/*
 * Converts an amount in a named time unit to milliseconds, for window sizes and similar durations.
 */
package io.brameza.rtsae.operators.analytics.aggregators.utils

import io.brameza.rtsae.operators.aggregators.TimeRange

import java.util.concurrent.TimeUnit

object Time {

  def timeToTime(time: Long, unit: String) =
    TimeRange.fromString(unit) match {
      case TimeRange.MilliSecond => time
      case TimeRange.Second      => TimeUnit.SECONDS.toMillis(time)
      case TimeRange.Minute      => TimeUnit.MINUTES.toMillis(time)
      case TimeRange.Hour        => TimeUnit.HOURS.toMillis(time)
      case TimeRange.Day         => TimeUnit.DAYS.toMillis(time)
      case TimeRange.Week        => TimeUnit.DAYS.toMillis(time * 7)
      // Month is taken as four 7-day weeks (28 days) and year as twelve such months (336 days), so
      // an amount of 1 in years gives 29,030,400,000 ms.
      case TimeRange.Month       => TimeUnit.DAYS.toMillis(time * 7 * 4)
      case TimeRange.Year        => TimeUnit.DAYS.toMillis(time * 7 * 4 * 12)
    }
}
