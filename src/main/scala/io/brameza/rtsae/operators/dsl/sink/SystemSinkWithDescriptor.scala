package io.brameza.rtsae.operators.dsl.sink

import io.brameza.rtsae.atomics.AtomicSystemSink
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.sink.configuration.models.KafkaSinkProperties

/** DSL building block used in order to provide a fluent api for sinks.
  *
  * @param sinkDescriptor is user defined sink code description
  */
final class SystemSinkWithDescriptor(sinkDescriptor: String) extends Serializable {

  /** Attaches the [[SourceSchema]] produced by this sink
    * @param schema is the provided [[SourceSchema]]
    */
  def producingSchema(schema: SourceSchema) = SystemSinkWithDescriptor.SystemSinkWithDescriptorAndSchema(sinkDescriptor, schema)
}

object SystemSinkWithDescriptor extends Serializable {

  /**
   * Second step of the chain, holding the descriptor and schema until properties are given.
   */
  final case class SystemSinkWithDescriptorAndSchema(descriptor: String, schema: SourceSchema) {
    def withProperties(properties: KafkaSinkProperties): SinkOperator = {

      // Arguments go in the order properties, schema, descriptor, not in this class's field order.
      val atomicSink = AtomicSystemSink(properties, schema, descriptor)

      SinkOperator(atomicSink)
    }
  }

  /**
   * Lets callers start the chain without new.
   */
  def apply(sinkDescriptor: String) = new SystemSinkWithDescriptor(sinkDescriptor)
}
