/*
 * Describes a system-level source as an Atomics value that carries Kafka properties, a source
 * schema and a descriptor string. The companion apply builds such a value from those three inputs
 * and fixes the rest.
 */
package io.brameza.rtsae.atomics

import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.source.configuration.models.KafkaSourceProperties

/**
 * Atomic description of a system-level source operator.
 * System-level sources do not support a function/stateful description.
 */
private[rtsae] trait AtomicSystemSource extends Atomics[NewRadicalRecord, Unit] {

  /**
   * Source properties in case of a Kafka source type
   */
  def kafkaProperties: KafkaSourceProperties
  def sourceSchema:    SourceSchema

}

private[rtsae] object AtomicSystemSource extends Serializable {

  def apply(
      kafkaProps:       KafkaSourceProperties,
      schema:           SourceSchema,
      sourceDescriptor: String
  ): AtomicSystemSource =
    new AtomicSystemSource {
      override def descriptor:      String                  = sourceDescriptor
      // The stateful flag is fixed to false, so no source built here is marked stateful.
      override def isStateful:      Boolean                 = false
      override def kafkaProperties: KafkaSourceProperties   = kafkaProps
      override def sourceSchema:    SourceSchema            = schema
      // Ignores the record and all three optional states and returns unit, so calling it has no
      // effect.
      override def function
        : (NewRadicalRecord, Option[RadicalState], Option[RadicalState], Option[RadicalState]) => Unit =
        (_, _, _, _) => ()
    }

}
