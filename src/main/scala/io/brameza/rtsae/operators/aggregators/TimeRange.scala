/*
 * Defines a sealed set of time units and parses their exact capitalised names into them.
 */
package io.brameza.rtsae.operators.aggregators

object TimeRange {

  /**
   * The match is case-sensitive: "Second" gives Second, but "second" throws a MatchError.
   */
  def fromString(rawUnit: String): TimeRange.Value = rawUnit match {
    // The raw name "Millisecond" maps to the object spelled MilliSecond.
    case "Millisecond" => MilliSecond
    case "Second" => Second
    case "Minute" => Minute
    case "Hour" => Hour
    case "Day" => Day
    case "Week" => Week
    case "Month" => Month
    case "Year" => Year
  }

  sealed trait Value

  case object MilliSecond extends Value

  case object Second extends Value

  case object Minute extends Value

  case object Hour extends Value

  case object Day extends Value

  case object Week extends Value

  case object Month extends Value

  case object Year extends Value

}
