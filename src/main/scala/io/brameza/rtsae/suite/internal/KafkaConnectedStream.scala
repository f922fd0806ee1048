package io.brameza.rtsae.suite.internal

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.serialization.Serdes

/**
  * Internal data structure used in the join between two streams.
  * Basically, it embeds a [[NewRadicalRecord]] along with a [[Boolean]] which is intended to be true if
  * the record belongs to the left joining stream, false otherwise.
  */
sealed trait KafkaConnectedStream {
  /**
   * The trait is sealed, so LeftSideData and RightSideData are the only cases.
   */
  def record: NewRadicalRecord
  def isLeft: Boolean
}

private[rtsae] case class LeftSideData(record: NewRadicalRecord) extends KafkaConnectedStream {
  override def isLeft: Boolean = true
}

private[rtsae] case class RightSideData(record: NewRadicalRecord) extends KafkaConnectedStream {
  override def isLeft: Boolean = false
}

private[rtsae] object KafkaConnectedStream {

  def apply(radicalRecord: NewRadicalRecord, isLeft: Boolean): KafkaConnectedStream =
    // The side is encoded by which case class is built, not stored as a field.
    if (isLeft) LeftSideData(radicalRecord)
    else RightSideData(radicalRecord)

  /**
   * A fresh serializer and deserializer pair is created on every call.
   */
  def serde() =
    Serdes.serdeFrom(new KafkaConnectedStreamSerializer, new KafkaConnectedStreamDeserializer)

}
