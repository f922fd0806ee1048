/*
 * Gives Kafka Streams the starting AggregationResult for a new aggregation, built by
 * AggregationResult's two-argument factory from the configured aggregation type and output record.
 */
package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.analytics.aggregators.model.AggregationResult
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import org.apache.kafka.streams.kstream.Initializer

class AggregateInitializer(aggregationType: AggregationType.Value, outputRecord: RecordWithSchema)
    extends Initializer[AggregationResult] {
  override def apply(): AggregationResult =
    AggregationResult(aggregationType, outputRecord)
}
