package io.brameza.rtsae.operators.analytics.aggregators.models

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.utils.Clock.Timestamp

/**
  * Final aggregation result that defines a key, the aggregated value, the time of aggregation
  * and the record where the value comes from
  * @param key Aggregation key
  * @param value Aggregation result
  * @param timestamp Time of aggregation
  * @param record Radical record the value comes from
  */
final case class KeyedAggregation(key: String, value: Double, timestamp: Timestamp, record: RecordWithSchema)
