package io.brameza.rtsae.serdes

import java.util

import io.brameza.rtsae.constants.Functions
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.serialization.{Deserializer, Serializer}

final private[rtsae] class CommonSerDe extends Serializer[NewRadicalRecord] with Deserializer[NewRadicalRecord] with Serializable {
  /**
   * Not carried through Java serialization, so configure must run on each instance before
   * serialize or deserialize.
   */
  @transient private var serdeFunctions: SerdeFunctions = _

  /**
   * Basic serialize implementation, call the inner avro serializer.
   */
  override def serialize(topic: String, data: NewRadicalRecord): Array[Byte] = {
    serdeFunctions.serialize(data)
  }

  /**
   * Basic configure implementation, takes the serde functions from the "serde" config entry.
   */
  override def configure(configs: util.Map[String, _], isKey: Boolean): Unit = {
    import scala.collection.JavaConverters._
    // The throw is evaluated only when "serde" is absent. A value of another type fails with
    // ClassCastException.
    serdeFunctions = configs.asScala
      .getOrElse(Functions.SerDe, throw new SerDeException("SerdesUtils is not configured"))
      .asInstanceOf[SerdeFunctions]
  }

  override def close(): Unit = {}

  /**
   * Basic deserialize implementation, call the inner avro deserializer.
   */
  override def deserialize(topic: String, data: Array[Byte]): NewRadicalRecord = {
    serdeFunctions.deserialize(data)
  }
}
