/*
 * Closed set of three schema kinds, each exposing a lowercase string value; sealing lets matches
 * on SchemaType be checked exhaustively.
 */
package io.brameza.rtsae.operators.schema

object SchemaTypes {

  sealed trait SchemaType {
    def value: String
  }

  case object AvroSchema extends SchemaType {
    override def value: String = "avro"
  }

  case object PrimitiveSchema extends SchemaType {
    override def value: String = "primitive"
  }

  case object ScalaSchema extends SchemaType {
    override def value: String = "scala"
  }

}
