/*
 * Builds a SchemaParser from a JSON object by decoding id, from, name, source, namespace, fields
 * and an optional avro object together, then mapping the source string to a SchemaTypes value. The
 * Field and AvroInformation decoders come from the required StructuresDecoder mix-in, and the
 * decoded namespace is dropped.
 */
package io.brameza.rtsae.deployments.decoders.instances

import io.circe.{Decoder, DecodingFailure}
import io.brameza.rtsae.deployments.models.SchemaParser
import io.brameza.rtsae.operators.schema._
import cats.implicits._

private[rtsae] trait SourceSchemaDecoder { this: StructuresDecoder =>

  /**
   * @see
   *   [[SchemaParser]]
   */
  implicit val decoderSource: Decoder[SchemaParser] = Decoder.instance { c =>
    (
      c.downField("id").as[String] |@|
        c.downField("from").as[String] |@|
        c.downField("name").as[String] |@|
        c.downField("source").as[String] |@|
        c.downField("namespace").as[Option[String]] |@|
        c.downField("fields").as[List[Field]] |@|
        c.downField("avro").as[Option[AvroInformation]]
    ).map {
      // A source of "avro" with no avro object matches neither later literal, so it falls to the
      // final failure case.
      case (id, from, name, source, _, fields, avro) if source == "avro" && avro.isDefined =>
        Right(SchemaParser(id, from, SourceSchema(SchemaTypes.AvroSchema, name, fields, avro)))
      // Primitive and scala schemas keep any avro object that was supplied.
      case (id, from, name, "primitive", _, fields, avro) =>
        Right(SchemaParser(id, from, SourceSchema(SchemaTypes.PrimitiveSchema, name, fields, avro)))
      case (id, from, name, "scala", _, fields, avro) =>
        Right(SchemaParser(id, from, SourceSchema(SchemaTypes.ScalaSchema, name, fields, avro)))
      // Any other source, or an "avro" source without its "avro" object, fails the decoding.
      case (_, _, _, source, _, _, _) => Left(DecodingFailure(s"Unsupported source $source", c.downField("source").history))
    }.flatMap(identity)
  }
}
