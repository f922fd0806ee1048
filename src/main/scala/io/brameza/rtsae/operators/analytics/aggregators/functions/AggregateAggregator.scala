/*
 * Kafka Streams aggregator that folds each incoming record into a running AggregationResult
 * holding an accumulator, a counter, an output record and a timestamp. Every call copies the
 * mapped fields of the new record into the previous output record, adds one to the counter, and
 * updates the accumulator according to the configured aggregation type. The new value is also
 * written into outputAggregationField of the emitted record. The result's timestamp is taken from
 * the record's timestampField.
 */
package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.analytics.aggregators.model.AggregationResult
import io.brameza.rtsae.operators.analytics.aggregators.retrieveAggregationField
import io.brameza.rtsae.operators.radicalrecord._
import org.apache.kafka.streams.kstream.Aggregator

class AggregateAggregator[T](aggregationType: AggregationType.Value,
                             aggregationField: String,
                             outputField: Map[String, String],
                             outputAggregationField: String,
                             timestampField: String)
    extends Aggregator[T, NewRadicalRecord, AggregationResult] {

  private val incrementCounter: Double => Double = oldCounter => oldCounter + 1

  override def apply(key: T,
                     record: NewRadicalRecord,
                     aggregate: AggregationResult): AggregationResult = {
    // The previous timestamp is discarded, because each result carries the timestamp of the newest
    // record instead.
    val (acc, counter, oldRecord) = aggregate match {
      case AggregationResult(acc, counter, oldRecord, _) => (acc, counter, oldRecord)
    }
    val emittedRecord = oldRecord
      .fillWithValuesOfRecordAndMapping(record)(outputField)
    val incrementedCounter = incrementCounter(counter)
    // When the record has no value under timestampField, the wall-clock time of processing is
    // used.
    val timestamp          = record.getAs[Long](timestampField).getOrElse(System.currentTimeMillis())
    aggregationType match {
      case AggregationType.Sum =>
        val producedSum = acc + retrieveAggregationField(record, aggregationField)
        AggregationResult(
          producedSum,
          incrementedCounter,
          emittedRecord.setValue(outputAggregationField, producedSum),
          timestamp
        )
      // Count never reads the aggregation field, so the accumulator and the counter are always
      // equal after this step.
      case AggregationType.Count =>
        AggregationResult(
          incrementedCounter,
          incrementedCounter,
          emittedRecord.setValue(outputAggregationField, incrementedCounter),
          timestamp
        )
      case AggregationType.Min =>
        val min = Math.min(acc, retrieveAggregationField(record, aggregationField))
        AggregationResult(min,
          incrementedCounter,
          emittedRecord.setValue(outputAggregationField, min),
          timestamp
        )
      case AggregationType.Max =>
        val max = Math.max(acc, retrieveAggregationField(record, aggregationField))
        AggregationResult(max,
          incrementedCounter,
          emittedRecord.setValue(outputAggregationField, max),
          timestamp
        )
      case AggregationType.Mean =>
        // the accumulator holds the running mean, so it is weighted by the previous count
        val mean = (acc * counter + retrieveAggregationField(record, aggregationField)) / incrementedCounter
        // Example: a mean of 4 over 2 records plus a value of 7 gives (4*2+7)/3 = 5 with counter
        // 3.
        AggregationResult(mean,
          incrementedCounter,
          emittedRecord.setValue(outputAggregationField, mean),
          timestamp
        )
    }
  }

}
