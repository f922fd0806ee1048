/*
 * Decodes bytes read from the join's internal topics back into KafkaConnectedStream values for the
 * serde built in KafkaConnectedStream.serde; configure and close keep no state.
 */
package io.brameza.rtsae.suite.internal
import java.util

import io.brameza.rtsae.KafkaStreamsExceptions._
import io.brameza.rtsae.common.serde.InternalSerdes
import org.apache.kafka.common.serialization.Deserializer

class KafkaConnectedStreamDeserializer() extends Deserializer[KafkaConnectedStream] {

  def configure(configs: util.Map[String, _], isKey: Boolean): Unit = {}

  def deserialize(topic: String, data: Array[Byte]): KafkaConnectedStream =
    // Bytes that InternalSerdes cannot decode raise NoSerializableValue naming the topic.
    InternalSerdes
      .genericDeserializer(data)
      .getOrElse(NoSerializableValue(s"Not serializable internal data for topic: $topic").throwEx)

  def close(): Unit = {}
}
