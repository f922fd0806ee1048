/*
 * Parses a raw aggregation name, ignoring case, into one of five sealed aggregation kinds.
 */
package io.brameza.rtsae.operators.aggregators

object AggregationType {

  sealed trait Value

  case object Sum extends Value
  case object Count extends Value
  case object Max extends Value
  case object Min extends Value
  case object Mean extends Value

  /**
   * Lower-casing first means "SUM" and "Sum" both give Sum; any other name throws a MatchError.
   */
  final def toAggregationType(rawAggregationType: String): AggregationType.Value = {
    rawAggregationType.toLowerCase match {
      case "sum" => Sum
      case "count" => Count
      case "max" => Max
      case "min" => Min
      case "mean" => Mean
    }
  }
}
