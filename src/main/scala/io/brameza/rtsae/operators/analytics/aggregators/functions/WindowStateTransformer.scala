/*
 * Kafka Streams transformer that merges partial AggregationResults into one running total per key,
 * kept in a named key-value state store. Only the first part of the ComposedKey is used as the
 * store key, so partials arriving under different second parts add up together. init must run
 * before transform, because it binds the context and the store. Each transform reads the stored
 * total, combines it with the incoming value according to the aggregation type, writes it back and
 * forwards the updated figures under the original composed key.
 */
package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.analytics.aggregators.model.{AggregationResult, ComposedKey}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.Transformer
import org.apache.kafka.streams.processor.ProcessorContext
import org.apache.kafka.streams.state.KeyValueStore

private[aggregators] class WindowStateTransformer(
    storeName: String,
    aggregationType: AggregationType.Value,
    recordWithSchema: RecordWithSchema
) extends Transformer[ComposedKey[Any], AggregationResult, KeyValue[ComposedKey[Any], AggregationResult]] {

  private def emitLogic(key: Any, aggregationresult: AggregationResult) =
    context.forward(key, aggregationresult)

  /**
   * Set in init; it stays null until then.
   */
  private var context: ProcessorContext = _

  private var keyAggregatorAccumulator: KeyValueStore[Any, AggregationResult] = _

  override def init(context: ProcessorContext): Unit = {
    this.context = context
    keyAggregatorAccumulator =
      context.getStateStore(storeName).asInstanceOf[KeyValueStore[Any, AggregationResult]]
  }

  private def getOptFromState(key: Any) =
    Option(keyAggregatorAccumulator.get(key))

  private def acc(key: Any) =
    // A key with nothing stored starts from a result built with zero accumulator and zero counter.
    getOptFromState(key).getOrElse(AggregationResult(0.0, 0.0, recordWithSchema))

  /**
   * With no stored entry, the incoming accumulator is stored with updatedCount as its counter.
   * Otherwise logic combines the stored and incoming accumulators, while the stored counter and
   * record are kept and only the timestamp is replaced.
   */
  private def foldingOptAndProduceAccumulator(logic: (Double, Double) => Double) =
    (key: Any, value: AggregationResult, updatedCount: Double, timestamp: Long) =>
      getOptFromState(key).fold(AggregationResult(value.accumulator, updatedCount, value.recordWithSchema, timestamp))(
        acc => acc.copy(accumulator = logic(acc.accumulator, value.accumulator), timestamp = timestamp)
    )

  override def transform(key: ComposedKey[Any],
                         value: AggregationResult): KeyValue[ComposedKey[Any], AggregationResult] = {
    val ComposedKey(extractedKey, _) = key
    aggregationType match {
      case AggregationType.Min =>
        // Min and Max pass a count of 0, so the counter they store and forward stays 0.
        keyAggregatorAccumulator
          .put(extractedKey, foldingOptAndProduceAccumulator(Math.min)(extractedKey, value, 0, value.timestamp))
        // The state is read back after put, and the forwarded record carries the incoming record's
        // fields.
        val getUpdatedState = keyAggregatorAccumulator.get(extractedKey)
        emitLogic(key,
                  AggregationResult(getUpdatedState.accumulator,
                                    getUpdatedState.counter,
                                    value.recordWithSchema,
                                    getUpdatedState.timestamp))
      case AggregationType.Max =>
        keyAggregatorAccumulator
          .put(extractedKey, foldingOptAndProduceAccumulator(Math.max)(extractedKey, value, 0, value.timestamp))
        val getUpdatedState = keyAggregatorAccumulator.get(extractedKey)
        emitLogic(key,
                  AggregationResult(getUpdatedState.accumulator,
                                    getUpdatedState.counter,
                                    value.recordWithSchema,
                                    getUpdatedState.timestamp))

      // For Mean the store holds a weighted sum, not a mean. Example: a stored sum of 10 with
      // count 2, plus a partial mean of 6 over 3, gives a sum of 28 and a count of 5, and 5.6 is
      // forwarded.
      case AggregationType.Mean =>
        val getAccumulator = acc(extractedKey)
        keyAggregatorAccumulator.put(
          extractedKey,
          getAccumulator.copy(
            accumulator = getAccumulator.accumulator + (value.accumulator * value.counter),
            counter = getAccumulator.counter + value.counter,
            timestamp = value.timestamp
          )
        )
        val getUpdatedState = keyAggregatorAccumulator.get(extractedKey)
        emitLogic(
          key,
          AggregationResult(getUpdatedState.accumulator / getUpdatedState.counter,
                            getUpdatedState.counter,
                            value.recordWithSchema,
                            getUpdatedState.timestamp)
        )
      // Sum, Count and any other type add both the accumulators and the counters. Example: a
      // stored 5/2 plus an incoming 3/1 becomes 8/3.
      case _ =>
        val getAccumulator = acc(extractedKey)
        keyAggregatorAccumulator.put(
          extractedKey,
          getAccumulator.copy(
            accumulator = getAccumulator.accumulator + value.accumulator,
            counter = getAccumulator.counter + value.counter,
            timestamp = value.timestamp
          )
        )
        val getUpdatedState = keyAggregatorAccumulator.get(extractedKey)
        emitLogic(
          key,
          AggregationResult(getUpdatedState.accumulator,
                            getUpdatedState.counter,
                            value.recordWithSchema,
                            getUpdatedState.timestamp)
        )
    }
    // Output goes only through context.forward, and returning null tells Kafka Streams there is no
    // further record to emit.
    null
  }

  /**
   * Nothing is emitted on punctuation.
   */
  override def punctuate(timestamp: Long): KeyValue[ComposedKey[Any], AggregationResult] = null

  override def close(): Unit = {}
}
