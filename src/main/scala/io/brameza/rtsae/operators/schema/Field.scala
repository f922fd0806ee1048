/*
 * Reduces an Avro Schema.Field to a flat Field of name, type name and nullability. Unions are
 * nullable when any branch is null and take their type from the first non-null branch, records
 * collapse to "record", and other schemas keep their Avro type name. Only union fields can come
 * out nullable.
 */
package io.brameza.rtsae.operators.schema

import org.apache.avro.{LogicalType, Schema}

import scala.collection.JavaConverters._

object Field {
  final val EmptyMap: Map[String, Field] = Map.empty[String, Field]
  final val EmptyList: List[Field]       = List.empty[Field]
  final val ByteType                     = "bytes"
  final val RadicalRecordType            = "record"

  /**
   * Non-bytes types keep their Avro name even with a logical type, so an int carrying a date
   * logical type stays "int", while bytes without a logical type fall back to "bytes".
   */
  final private def fieldFromLogicalType(fieldType: String,
                                         fieldName: String,
                                         logicalType: Option[LogicalType],
                                         nullable: Boolean = false): Field = {
    // For "bytes" fields the logical type name, if any, becomes the field type
    val asLogicalType = if (fieldType == ByteType) {
      logicalType.map { lgt =>
        Field(fieldName, lgt.getName, nullable)
      }
    } else {
      Some(Field(fieldName, fieldType, nullable))
    }
    asLogicalType.getOrElse(Field(fieldName, ByteType, nullable))
  }
  final def fromAvroField(avroField: Schema.Field): Field = {

    val fieldSchema = avroField.schema()
    val fieldName   = avroField.name()

    fieldSchema.getType match {
      case Schema.Type.UNION =>
        val types                             = fieldSchema.getTypes().asScala
        val isNullable: Boolean               = types.exists(_.getType == Schema.Type.NULL)
        // head throws if the union holds only null; for [null, bytes with decimal] this picks
        // bytes, giving Field(name, "decimal", true).
        val fieldType: Schema                 = types.filterNot(_.getType == Schema.Type.NULL).head
        val fieldLogicalType: Option[LogicalType] = Option(fieldType.getLogicalType)
        fieldFromLogicalType(fieldType.getType.getName, fieldName, fieldLogicalType, isNullable)
      case Schema.Type.RECORD =>
        Field(fieldName, RadicalRecordType, nullable = false)
      case _ =>
        val logicalTypeField: Option[LogicalType] = Option(fieldSchema.getLogicalType)
        fieldFromLogicalType(fieldSchema.getType.getName, fieldName, logicalTypeField)
    }
  }
}

final private[rtsae] case class Field(name: String, `type`: String, nullable: Boolean)
