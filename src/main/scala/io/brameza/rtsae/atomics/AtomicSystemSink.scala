/*
 * Builds a stateless sink atom that carries Kafka sink properties and a schema, while its
 * per-record function ignores every input. The companion apply captures its three arguments in an
 * anonymous implementation, so each call yields a new sink that returns them as given.
 */
package io.brameza.rtsae.atomics

import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.sink.configuration.models.KafkaSinkProperties

private[rtsae] trait AtomicSystemSink extends Atomics[NewRadicalRecord, Unit] {

  def kafkaProperties: KafkaSinkProperties

  def sinkSchema: SourceSchema
}

private[rtsae] object AtomicSystemSink extends Serializable {

  def apply(kafkaProps: KafkaSinkProperties, schema: SourceSchema, sinkDescriptor: String): AtomicSystemSink =
    new AtomicSystemSink {
      // the sink itself does nothing per record
      override def function
        : (NewRadicalRecord, Option[RadicalState], Option[RadicalState], Option[RadicalState]) => Unit =
        (_, _, _, _) => ()

      override def descriptor: String = sinkDescriptor

      // Reported as stateless, which matches a function that ignores all three state arguments.
      override def isStateful: Boolean = false

      override def kafkaProperties: KafkaSinkProperties = kafkaProps

      override def sinkSchema: SourceSchema = schema
    }
}
