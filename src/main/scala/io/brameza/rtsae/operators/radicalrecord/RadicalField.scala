package io.brameza.rtsae.operators.radicalrecord

import io.brameza.rtsae.exceptions.RadicalRecordException.NotSupportedValue

/**
 * A value of a [[NewRadicalRecord]] with its name, the schema type name it carries and whether the
 * field may be null.
 */
final case class RadicalField(name: String, value: Any, `type`: String, isNullable: Boolean)

object RadicalField {

  /**
   * The field of a null value; records do not store it.
   */
  def nullField(name: String): RadicalField = RadicalField(name, null, "RadicalNull", isNullable = true)
}

/**
 * Turns a value into a [[RadicalField]] for the setters of [[NewRadicalRecord.RecordWithSchema]].
 */
trait RadicalFieldEncoder[T] extends Serializable {
  def setRecord(key: String, value: T, nullable: Boolean): RadicalField
}

object RadicalFieldEncoder {

  /**
   * Gives each value the name its schema field type has: an Option is unwrapped, None and null give
   * the null field.
   */
  implicit def encoder[T]: RadicalFieldEncoder[T] = new RadicalFieldEncoder[T] {
    override def setRecord(key: String, value: T, nullable: Boolean): RadicalField = encode(key, value, nullable)
  }

  private def encode(key: String, value: Any, nullable: Boolean): RadicalField = value match {
    case null | None => RadicalField.nullField(key)
    case Some(inner) => encode(key, inner, nullable)
    case other       => RadicalField(key, other, typeName(key, other), nullable)
  }

  private def typeName(key: String, value: Any): String = value match {
    case _: String                                           => "string"
    case _: Int                                              => "int"
    case _: Long                                             => "long"
    case _: Double                                           => "double"
    case _: Float                                            => "float"
    case _: Boolean                                          => "boolean"
    case _: java.nio.ByteBuffer | _: Array[Byte]             => "bytes"
    case _: java.math.BigDecimal                             => "decimal"
    case _: NewRadicalRecord                                 => "record"
    case _: Seq[_] | _: java.util.List[_]                    => "array"
    case _: collection.Map[_, _] | _: java.util.Map[_, _]    => "map"
    case other => NotSupportedValue(s"Value $other of field $key has a type that records can't hold.").throwEx
  }
}
