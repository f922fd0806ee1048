/*
 * Supplies Kafka Streams with WindowStateTransformer instances built from one fixed store name,
 * aggregation type and record schema. Each transformer reads ComposedKey and AggregationResult
 * pairs and outputs KeyValue pairs of the same two types.
 */
package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.analytics.aggregators.model._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}

private[aggregators] class WindowStateTransformerSupplier(storeName: String,
                                                          aggregationType: AggregationType.Value,
                                                          recordWithSchema: RecordWithSchema)
    extends TransformerSupplier[ComposedKey[Any], AggregationResult, KeyValue[ComposedKey[Any], AggregationResult]] {
  /**
   * Builds a new transformer on every call, so no instance or its state is shared between stream
   * tasks.
   */
  override def get(): Transformer[ComposedKey[Any], AggregationResult, KeyValue[ComposedKey[Any], AggregationResult]] =
    new WindowStateTransformer(storeName, aggregationType, recordWithSchema)
}
