package io.brameza.rtsae.operators.analytics.aggregators.models

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.utils.Clock.Timestamp

/**
  * Accumulator in which the value is aggregated by key
  * @param key Aggregation key
  * @param accumulator Accumulated value
  * @param counter Number of received datapoints
  * @param timestamp Time of the aggregation
  * @param record Radical record the value comes from
  */
final case class KeyAggregatorAccumulator(key: String,
                                          accumulator: Double,
                                          counter: Int,
                                          timestamp: Timestamp,
                                          record: RecordWithSchema)
