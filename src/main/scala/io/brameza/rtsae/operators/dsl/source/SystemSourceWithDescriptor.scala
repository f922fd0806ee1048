package io.brameza.rtsae.operators.dsl.source

import io.brameza.rtsae.atomics.AtomicSystemSource
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.source.configuration.models.KafkaSourceProperties

/**
  * Partial DSL object for a source operator. It only holds the descriptor of the source.
  *
  * @param sourceDescriptor the descriptor of the source.
  */
final class SystemSourceWithDescriptor(sourceDescriptor: String) extends Serializable {

  /**
    * Set the schema for the data flowing through the source operator.
    *
    * @param schema the schema for the data flowing through the source operator.
    * @return a partial DSL object for a source operator.
    */
  def producingSchema(schema: SourceSchema): SystemSourceWithDescriptor.SystemSourceWithDescriptorAndSchema =
    SystemSourceWithDescriptor.SystemSourceWithDescriptorAndSchema(sourceDescriptor, schema)
}

object SystemSourceWithDescriptor extends Serializable {

  final case class SystemSourceWithDescriptorAndSchema(descriptor: String, schema: SourceSchema) {

    /**
      * Build the final source operator.
      *
      * @param properties the configuration for the source.
      * @return the final source operator.
      */
    def withProperties(properties: KafkaSourceProperties): SourceOperator = {
      // The argument order is properties, then schema, then descriptor, which is not the order of
      // this class's fields.
      val atomicSource = AtomicSystemSource(properties, schema, descriptor)
      SourceOperator(atomicSource)
    }

  }

  /**
   * Entry point of the chain: descriptor, then producingSchema, then withProperties. Each step
   * returns a new object and leaves the previous one unchanged.
   */
  def apply(sourceDescriptor: String): SystemSourceWithDescriptor = new SystemSourceWithDescriptor(sourceDescriptor)
}
