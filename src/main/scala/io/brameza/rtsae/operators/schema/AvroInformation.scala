/*
 * Immutable pair of avroJson text and its schemaRegistrySchemaId number.
 */
package io.brameza.rtsae.operators.schema

final case class AvroInformation(avroJson: String, schemaRegistrySchemaId: Int)
