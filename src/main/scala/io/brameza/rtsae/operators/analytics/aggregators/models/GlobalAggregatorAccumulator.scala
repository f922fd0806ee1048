package io.brameza.rtsae.operators.analytics.aggregators.models

import io.brameza.rtsae.utils.Clock.Timestamp

/**
  * Accumulator in which the value is aggregated globally
  * @param accumulator accumulated value
  * @param counter number of received datapoints
  * @param timestamp time of the aggregation
  */
final case class GlobalAggregatorAccumulator(accumulator: Double, counter: Int, timestamp: Timestamp)
