/*
 * Builds a Kafka Serde for any type with a ClassTag by pairing a serializer and deserializer that
 * delegate to the inherited generic helpers and raise an exception naming the topic when a
 * conversion yields nothing.
 */
package io.brameza.rtsae.common.serde

import java.{util => ju}

import io.brameza.rtsae.KafkaStreamsExceptions.{NoDeserializableValue, NoSerializableValue}
import org.apache.kafka.common.serialization.{Deserializer, Serde, Serdes, Serializer}

import scala.reflect.ClassTag

private[rtsae] object InternalSerdes extends Utils {

  /**
   * T must be concrete at the call site, since its ClassTag reaches both inner classes.
   */
  def apply[T: ClassTag]: Serde[T] = Serdes.serdeFrom(new InnerSerializer[T], new InnerDeserializer[T])

  private class InnerSerializer[T: ClassTag] extends Serializer[T] {
    /**
     * Configuration is ignored, so key and value use behave identically.
     */
    override def configure(configs: ju.Map[String, _], isKey: Boolean): Unit = {}

    override def close(): Unit = {}

    /**
     * An empty result raises NoSerializableValue instead of returning bytes.
     */
    override def serialize(topic: String, data: T): Array[Byte] =
      genericSerializer(data)
        .getOrElse(NoSerializableValue(s"Value $data is not serializable for topic: $topic").throwEx)
  }

  private class InnerDeserializer[T: ClassTag] extends Deserializer[T] {

    override def configure(configs: ju.Map[String, _], isKey: Boolean): Unit = {}

    override def close(): Unit = {}

    /**
     * An empty result for T raises NoDeserializableValue.
     */
    override def deserialize(topic: String, data: Array[Byte]): T =
      genericDeserializer[T](data)
        .getOrElse(NoDeserializableValue(s"Value $data from topic $topic is not deserializable ").throwEx)

  }

}
