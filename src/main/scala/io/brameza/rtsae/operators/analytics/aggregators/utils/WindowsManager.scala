/*
 * Helps build windowed aggregations. One method writes records to a per-operator topic and reads
 * them back, so event times come from a payload field. The other registers an in-memory store and
 * returns its name for processors to reference.
 */
package io.brameza.rtsae.operators.analytics.aggregators.utils

import io.brameza.rtsae.KafkaStreamsConstants.{DefaultWindowStoreName, TimeExtractorTopic}
import io.brameza.rtsae.common.Utils
import io.brameza.rtsae.operators.analytics.aggregators.model.ComposedKey
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.serialization.Serdes
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.{Consumed, StreamsBuilder}
import org.apache.kafka.streams.kstream.{KStream, Produced}
import org.apache.kafka.streams.state.Stores

object WindowsManager {

  final def assignTimestamp(builder: StreamsBuilder,
                            inStream: KStream[Bytes, NewRadicalRecord],
                            timestampKey: String,
                            operatorName: String): KStream[Bytes, NewRadicalRecord] = {
    val topicName = Utils.composeTopicName(TimeExtractorTopic, operatorName)

    // The write-then-read trip is what applies the custom extractor. Records without a Long in
    // timestampKey get wall-clock time instead.
    inStream.to(topicName, Produced.`with`(Serdes.Bytes(), CommonSerdes.InternalRecordSerdes()))

    builder.stream(
      topicName,
      Consumed
        .`with`(Serdes.Bytes(), CommonSerdes.InternalRecordSerdes())
        .withTimestampExtractor(NewRadicalRecordTimestampExtractor(timestampKey)))
  }

  /**
   * The store holds ComposedKey to NewRadicalRecord entries. Callers that give no name share
   * DefaultWindowStoreName.
   */
  final def createStoreForWindow(builder: StreamsBuilder, storeName: String = DefaultWindowStoreName): String = {
    val store = Stores.inMemoryKeyValueStore(storeName)
    builder.addStateStore(Stores.keyValueStoreBuilder(store, ComposedKey.serDes(), CommonSerdes.InternalRecordSerdes()))
    store.name()
  }
}
