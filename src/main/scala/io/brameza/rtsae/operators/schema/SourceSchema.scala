package io.brameza.rtsae.operators.schema

import io.brameza.rtsae.exceptions.SourceSchemaException.NoAvroSchema
import org.apache.avro.Schema

/**
 * Schema definition for sources as logic entities.
 *
 */
final case class SourceSchema(schemaType: SchemaTypes.SchemaType,
                              name: String,
                              fields: Map[String, Field],
                              private val avroInformation: Option[AvroInformation]) {

  /**
   * Return if this represent an Avro Schema
   */
  def isAvroSchema: Boolean = {
    avroInformation.isDefined
  }

  /*
   * Internal Avro schema to be lazily instantiate.
   */
  @transient final lazy val schema: Option[Schema] = avroInformation.map { avroInfo =>
    // Parsed on first use; being transient, it is parsed again after deserialization rather than
    // serialized.
    val parser: Schema.Parser = new Schema.Parser()
    parser.parse(avroInfo.avroJson)
  }

  /**
   * Provide Avro schema or throw an Exception if this isn't an Avro Radical Record
   */
  def avroSchema: Schema =
    // schema is Some whenever avroInformation is defined.
    avroInformation.fold(NoAvroSchema("Can't provide Avro Schema for a non Avro RadicalRecord.").throwEx)(_ =>
      schema.get)

  /**
   * Provide Avro schema id to AvroSchema in Schema Registry or throw an Exception if this isn't an Avro Radical Record
   */
  def avroSchemaId: Int =
    avroInformation.fold(NoAvroSchema("Can't provide Avro Schema for a non Avro RadicalRecord.").throwEx)(
      avroInfo => avroInfo.schemaRegistrySchemaId)

}

object SourceSchema {
  private final def indexedFields(fields: List[Field]): Map[String, Field] =
    // With duplicate names the later field replaces the earlier one.
    fields.map(field => field.name -> field)(scala.collection.breakOut)

  private final def produceIndexedFieldsFromAvro(avroJson: Option[AvroInformation]): Map[String, Field] = {

    import scala.collection.JavaConverters._

    avroJson
      .map { avroInfo =>
        // A fresh parser each time, since one Parser rejects redefining a named type it has
        // already parsed.
        val parser: Schema.Parser = new Schema.Parser()
        parser.parse(avroInfo.avroJson)
      }
      .fold(
        throw new IllegalArgumentException("avroJson doesn't contain corrects value compared to schema type")
      ) { schema =>
        indexedFields(schema.getFields.asScala.map(Field.fromAvroField).toList)
      }
  }

  /**
   * Using this constructor we are building a Radical Record that handle an Avro Job
   */
  def apply(name: String, avroInfo: Option[AvroInformation]): SourceSchema = {
    // None here throws IllegalArgumentException.
    val producedMapFields = produceIndexedFieldsFromAvro(avroInfo)
    new SourceSchema(SchemaTypes.AvroSchema, name, producedMapFields, avroInfo)
  }

  /**
   * Using this constructor we are building a Radical Record that handle an Internal Radical Job
   */
  def apply(name: String, fields: List[Field]): SourceSchema =
    new SourceSchema(SchemaTypes.ScalaSchema, name, indexedFields(fields), None)

  def apply(schemaType: SchemaTypes.SchemaType,
            name: String,
            fields: List[Field],
            avroInfo: Option[AvroInformation] = None): SourceSchema =
    (schemaType, fields, avroInfo) match {
      // An empty field list with Avro information takes its fields from the Avro record's fields.
      case (SchemaTypes.AvroSchema, Field.EmptyList, Some(_)) =>
        new SourceSchema(schemaType, name, produceIndexedFieldsFromAvro(avroInfo), avroInfo)
      // Explicit fields win over the Avro record's fields, but the Avro information is still kept.
      case (SchemaTypes.AvroSchema, nonEmptyFields, Some(_)) if nonEmptyFields.nonEmpty =>
        new SourceSchema(schemaType, name, indexedFields(fields), avroInfo)
      // Any other combination stores no Avro information, so isAvroSchema is false and avroSchema
      // throws, even when schemaType is AvroSchema.
      case _ => new SourceSchema(schemaType, name, indexedFields(fields), None)

    }
}
