/*
 * Builds Kafka Streams time-window aggregations over records. WindowOps rekeys the input with a
 * caller-supplied function, and KeyedStream groups by that key and aggregates each window into an
 * AggregationResult. Each result then passes through a transformer backed by a named state store
 * and is turned back into a Bytes-keyed record carrying a timestamp field and the accumulator.
 * window stamps each output with the window end time. incrementalWindow adds a second store-backed
 * transformer and stamps the result's own timestamp. Each store is registered on the
 * StreamsBuilder before the transform that names it.
 */
package io.brameza.rtsae.operators.analytics.aggregators

import io.brameza.rtsae.KafkaStreamsConstants.{DefaultIncrementalWindowStoreName, DefaultWindowStoreName}
import io.brameza.rtsae.common.Utils
import io.brameza.rtsae.operators.aggregators.AggregationType
import io.brameza.rtsae.operators.analytics.aggregators.configuration.WindowProperties
import io.brameza.rtsae.operators.analytics.aggregators.functions._
import io.brameza.rtsae.operators.analytics.aggregators.model.{AggregationResult, ComposedKey}
import io.brameza.rtsae.operators.analytics.aggregators.utils.{CommonSerdes, Time, WindowsManager}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord._
import io.brameza.rtsae.operators.radicalrecord._
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.kstream.{KStream, Serialized, TimeWindows}
import org.apache.kafka.streams.{KeyValue, StreamsBuilder}

private[aggregators] object WindowBuilder {

  def apply(in: KStream[Bytes, NewRadicalRecord]): WindowOps = WindowOps(in)

  final case class WindowOps(intialStream: KStream[Bytes, NewRadicalRecord]) {

    /**
     * The new key is typed Any, so every later serde for it is CommonSerdes.AnySerdes.
     */
    def setKey(fun: NewRadicalRecord => Any): KeyedStream =
      KeyedStream(intialStream.selectKey((_, value) => fun(value)))

  }

  final case class KeyedStream(keyedStream: KStream[Any, NewRadicalRecord]) {

    private def finalRecord(in: KStream[ComposedKey[Any], AggregationResult],
                            outputTimestampField: String,
                            outputTimestampFieldValue: (ComposedKey[Any], AggregationResult) => Long,
                            outputField: String): KStream[Bytes, NewRadicalRecord] =
      // Rekeys each result by serializing only the composed key's value with AnySerdes, then sets
      // the timestamp field before the accumulator on the carried record and finalizes it.
      in map { (key, value) =>
        KeyValue.pair(
          Bytes.wrap(CommonSerdes.AnySerdes().serializer().serialize("", key.value)),
          value.recordWithSchema
            .setValue(outputTimestampField, outputTimestampFieldValue(key, value))
            .setValue(outputField, value.accumulator)
            .finalizeRecord
        )
      }

    private def windowedStream(props: WindowProperties,
                               outputRecord: RecordWithSchema,
                               builder: StreamsBuilder,
                               operatorId: String): KStream[ComposedKey[Any], AggregationResult] = {

      val windowTime: Long = props.windowTime.toLong

      val aggregationType       = props.aggregationType
      val aggregationField      = props.aggregationField
      val outputAggregationField = props.outputAggregationField

      val windowTimeUnit   = props.windowTimeUnit
      val outputTimestampField = props.timestampField

      // The timestamp and aggregation fields are passed to the aggregator separately, so they are
      // dropped from the plain output fields; for example, {a, b, ts, agg} becomes {a, b}.
      val outputFields = props.outputFields - outputTimestampField - outputAggregationField

      val aggregationTypeValue: AggregationType.Value = AggregationType.toAggregationType(aggregationType)

      val serialized =
        Serialized.`with`(CommonSerdes.AnySerdes(), CommonSerdes.InternalRecordSerdes())

      // The store name is derived from the operator id with non-alphanumeric characters removed,
      // so two ids differing only in such characters map to the same store.
      val cleanOperatorName = Utils.removeNoAlphanumericCharsFromTopic(operatorId)
      val storeName         = Utils.composeTopicName(DefaultWindowStoreName, cleanOperatorName)

      // The store must be on the builder before the transform below names it, or building the
      // topology fails.
      WindowsManager.createStoreForWindow(builder, storeName)

      // TimeWindows.of gives tumbling windows whose size is windowTime converted by
      // Time.timeToTime using windowTimeUnit.
      val windowedStream = keyedStream
        .groupByKey(serialized)
        .windowedBy(TimeWindows.of(Time.timeToTime(windowTime, windowTimeUnit)))
        .aggregate(
          new AggregateInitializer(aggregationTypeValue, outputRecord),
          new AggregateAggregator[Any](aggregationTypeValue,
                                       aggregationField,
                                       outputFields,
                                       outputAggregationField,
                                       outputTimestampField)
        )
        .toStream

      // The transformer gets access to the store created above by passing its name here.
      windowedStream.transform(new WindowTransformerSupplier[Any, AggregationResult](storeName), storeName)

    }

    def window(props: WindowProperties,
               outputRecord: RecordWithSchema,
               builder: StreamsBuilder,
               operatorId: String): KStream[Bytes, NewRadicalRecord] = {

      val outputAggregationField = props.outputAggregationField
      val outputTimestampField   = props.outputTimestampField

      // Each output is stamped with the end of the window its key belongs to.
      finalRecord(windowedStream(props, outputRecord, builder, operatorId),
                  outputTimestampField,
                  (key, _) => key.windowEndTime,
                  outputAggregationField)
    }

    def incrementalWindow(props: WindowProperties,
                          outputRecord: RecordWithSchema,
                          builder: StreamsBuilder,
                          operatorId: String): KStream[Bytes, NewRadicalRecord] = {

      val aggregationType       = props.aggregationType
      val outputAggregationField = props.outputAggregationField
      val outputTimestampField   = props.outputTimestampField

      val aggregationTypeValue: AggregationType.Value = AggregationType.toAggregationType(aggregationType)

      val cleanOperatorName = Utils.removeNoAlphanumericCharsFromTopic(operatorId)
      // This uses a different prefix from the store that windowedStream creates, so this path
      // registers two stores per operator.
      val storeName         = Utils.composeTopicName(DefaultIncrementalWindowStoreName, cleanOperatorName)

      WindowsManager.createStoreForWindow(builder, storeName)

      val windowedStreamResult = windowedStream(props, outputRecord, builder, operatorId)

      // This second transform runs on the already-windowed results, using this store together with
      // the aggregation type and output schema.
      val incrementalResult = windowedStreamResult.transform(
        new WindowStateTransformerSupplier(storeName, aggregationTypeValue, outputRecord),
        storeName)

      // The timestamp comes from the aggregation result itself rather than from the window end.
      finalRecord(incrementalResult, outputTimestampField, (_, aggregationResult) => aggregationResult.timestamp, outputAggregationField)

    }

  }
}
