/*
 * Encodes KafkaConnectedStream values, the left- or right-tagged records of the join, into bytes
 * for the serde built in KafkaConnectedStream.serde; configure and close keep no state.
 */
package io.brameza.rtsae.suite.internal
import java.util

import io.brameza.rtsae.KafkaStreamsExceptions._
import io.brameza.rtsae.common.serde.InternalSerdes
import org.apache.kafka.common.serialization.Serializer

class KafkaConnectedStreamSerializer() extends Serializer[KafkaConnectedStream] {

  override def configure(configs: util.Map[String, _], isKey: Boolean): Unit = {}

  override def serialize(topic: String, data: KafkaConnectedStream): Array[Byte] =
    // Any value that InternalSerdes cannot encode raises NoSerializableValue naming the topic.
    InternalSerdes
      .genericSerializer(data)
      .getOrElse(NoSerializableValue(s"not serializable KafkaConnectedStream for topic $topic").throwEx)
  override def close(): Unit = {}
}
