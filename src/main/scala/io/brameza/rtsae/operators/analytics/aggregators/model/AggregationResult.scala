/*
 * Holds the running state of one aggregation and a factory that picks its starting accumulator by
 * aggregation type.
 */
package io.brameza.rtsae.operators.analytics.aggregators.model

import io.brameza.rtsae.common.serde.InternalSerdes
import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import org.apache.kafka.common.serialization.Serde

private[aggregators] object AggregationResult {
    def apply(aggregationType: AggregationType.Value,recordWithSchema:RecordWithSchema): AggregationResult = {
      // Min starts at Double.MaxValue so the first value always replaces it, e.g. min(MaxValue,
      // 3.0) = 3.0.
      if (AggregationType.Min == aggregationType)
        AggregationResult(Double.MaxValue, 0.0,recordWithSchema)
      else if (AggregationType.Max == aggregationType)
        // Double.MinValue is the most negative double, so any first value is larger.
        AggregationResult(Double.MinValue, 0.0,recordWithSchema)
      else
        // Every other type starts with a zero accumulator; the counter starts at zero for all
        // types.
        AggregationResult(0.0, 0.0,recordWithSchema)
    }

  def serDes(): Serde[AggregationResult] = InternalSerdes[AggregationResult]
}

final private[aggregators] case class AggregationResult(accumulator: java.lang.Double = 0.0,
                                                        counter: java.lang.Double = 0.0,
                                                        recordWithSchema:RecordWithSchema,
                                                        timestamp: Long = 0)
