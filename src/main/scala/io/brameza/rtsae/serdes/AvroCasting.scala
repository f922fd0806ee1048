package io.brameza.rtsae.serdes

import java.math.BigDecimal
import java.nio.ByteBuffer

import org.apache.avro.Conversions.DecimalConversion
import org.apache.avro.{LogicalType, Schema}
import org.apache.avro.Schema.Type
import org.apache.avro.util.Utf8
import org.apache.avro.generic.GenericRecord

import scala.reflect.ClassTag

object AvroCasting {

  lazy val decimalConverter: DecimalConversion = new DecimalConversion

  /**
   * Convert internal Avro Utf8 String Representation to normal String
   *
   * @param value - value to be converted
   * @return the string value
   */
  final def utf8StringToString(value: Any): Any = value match {
    case avroValue: Utf8 => avroValue.toString
    case nonAvroType     => nonAvroType
  }

  /**
   * Main function: it receives the logical schema, the field name and the field value.
   * It returns the converted value, according to the logical schema associated, if any
   *
   * @param logicalSchema - the logical schema
   * @param fieldName - the field name
   * @param fieldValue - the field value
   * @param conversion - function to be applied for the conversion
   * @param stringConversion - function to be applied for utf8 conversion
   * @return the converted value
   */
  final private def convertGenericRecord[T: ClassTag](logicalSchema: Schema,
                                                      fieldName: String,
                                                      fieldValue: Any)(
    conversion: (T, Schema, LogicalType) => Any)(
    stringConversion: Any => Any): Any =
    // No logical type means only stringConversion applies, so a Utf8 field becomes a String when
    // converting.
    Option(logicalSchema.getLogicalType).fold(stringConversion(fieldValue)) { lgt =>
      (LogicalTypeUtils.asCons(lgt.getName), logicalSchema.getType, fieldValue) match {
        // Only BYTES-backed decimals whose value has the runtime class T are converted. The
        // ClassTag makes that check real. Fixed-backed decimals and other logical types come back
        // untouched, without the Utf8 step.
        case (Some(LogicalTypeUtils.Decimal), Type.BYTES, value: T) => conversion(value, logicalSchema, lgt)
        case _                                                      => fieldValue
      }
    }

  implicit class Converter(genericRecord: GenericRecord) {

    /**
     * Given a field name and its value, returns the correct -- possibly converted -- value
     *
     * @param fieldName - the field name
     * @param fieldValue - the field value
     */
    def convertFieldValue(fieldName: String, fieldValue: Any): Any = {

      // Avro's getField returns null for an unknown name, so this throws a NullPointerException
      // instead of passing the value through.
      val fieldSchema   = genericRecord.getSchema.getField(fieldName).schema()
      val logicalSchema = getLogicalSchema(fieldSchema)

      convertGenericRecord[ByteBuffer](logicalSchema, fieldName, fieldValue)(decimalConverter.fromBytes)(utf8StringToString)
    }
  }

  implicit class Decoder(genericRecord: GenericRecord) {

    // Turns decimal values back into their Avro bytes representation; other values are kept as they are
    def decodeFieldValue(fieldName: String, fieldValue: Any): Any = {

      val fieldSchema   = genericRecord.getSchema.getField(fieldName).schema()
      val logicalSchema = getLogicalSchema(fieldSchema)

      // A Scala BigDecimal does not match java.math.BigDecimal here, so it is returned
      // unconverted.
      convertGenericRecord[BigDecimal](logicalSchema, fieldName, fieldValue)(decimalConverter.toBytes)(identity)
    }

  }

  private def getLogicalSchema(fieldSchema: Schema) = {
    import scala.collection.JavaConverters._
    if (fieldSchema.getType == Schema.Type.UNION) {
      val types = fieldSchema.getTypes.asScala
      // Picks the first non-null branch, so ["null", decimal bytes] resolves to the bytes schema.
      // Any later branches are ignored, and a union holding only null fails at head.
      types.filter(_.getType != Schema.Type.NULL).head
    } else {
      fieldSchema
    }
  }
}
