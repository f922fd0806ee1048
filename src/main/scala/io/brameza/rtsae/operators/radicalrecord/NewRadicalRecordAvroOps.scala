package io.brameza.rtsae.operators.radicalrecord

import io.brameza.rtsae.exceptions.RadicalRecordException.FieldNotFound
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.{RecordWithSchema, emptyRR}
import io.brameza.rtsae.operators.schema.{AvroInformation, SchemaTypes, SourceSchema}
import io.brameza.rtsae.serdes.AvroCasting
import org.apache.avro.Schema
import org.apache.avro.generic.{GenericData, GenericRecord}

import scala.collection.JavaConverters._
import scala.reflect.ClassTag

private[rtsae] trait NewRadicalRecordAvroOps {

  private def genericRecordValue[T: ClassTag](fieldName: String, record: GenericRecord): T =
    record.get(fieldName).asInstanceOf[T]

  /**
   * if Array type is
   * a collection of avro utf8 string convert each element in native scala string
   *
   * @param arrayFieldType type of the array
   * @param in             list of value
   * @return list of decoded value
   */
  private def arrayUtf8ToString(arrayFieldType: Schema.Type, in: List[Any]): List[Any] =
    // Only string elements need decoding; record elements were already turned into RadicalRecords.
    if (arrayFieldType == Schema.Type.STRING) in.map(AvroCasting.utf8StringToString)
    else in

  /**
   * converts map keys in native scala string, and values too if the map values type is Utf8
   *
   * @param mapFieldType map values type
   * @param in           map
   * @return map decoded
   */
  private def mapValuesUtf8ToString(mapFieldType: Schema.Type, in: Map[Any, Any]): InternalMap[Any] =
    // Keys are always made Strings because Avro map keys are strings; values are decoded only for
    // string-valued maps.
    if (mapFieldType == Schema.Type.STRING) in.map {
      case (key, value) =>
        (AvroCasting.utf8StringToString(key).asInstanceOf[String], AvroCasting.utf8StringToString(value))
    } else in.map { case (key, value) => (AvroCasting.utf8StringToString(key).asInstanceOf[String], value) }

  /**
   * Convert GenericRecord to RadicalRecord
   *
   * @param genericRecord avro generic record
   * @return Radical record
   */
  final def fromGenericRecord(
    genericRecord: GenericRecord,
    schemaId: Int,
    name: Option[String] = None
  ): NewRadicalRecord = {

    val schema = genericRecord.getSchema
    val schemaName: String = name.getOrElse(schema.getName)

    def aux(genericRecord: GenericRecord, emptyRR: RecordWithSchema, schema: Schema): RecordWithSchema =
      schema.getFields.asScala.foldLeft(emptyRR) { (acc, avroField) =>
        val fieldType = avroField.schema().getType
        //if nested record, recursively call that method on nested record
        if (fieldType == Schema.Type.RECORD) {
          // A nullable nested record is a union and goes through the union branch, so this value
          // is expected to be non-null; null fails at getSchema.
          val nestedRecord = genericRecord.get(avroField.name()).asInstanceOf[GenericRecord]
          // Nested records carry the top-level schemaId; only the outer record can be renamed
          // through name.
          val newAvroInfo  = AvroInformation(nestedRecord.getSchema.toString, schemaId)
          val newSchema    = SourceSchema(nestedRecord.getSchema.getName, Some(newAvroInfo))
          acc.setValue(
            avroField.name(),
            aux(nestedRecord, NewRadicalRecord.emptyRR(newSchema), nestedRecord.getSchema).finalizeRecord
          )
        } else {
          //if simple type, get from generic record the value and set it into radicalrecord
          if (fieldType == Schema.Type.UNION) {
            val fieldName = avroField.name()
            val convertedValue = AvroCasting
              .Converter(genericRecord)
              .convertFieldValue(fieldName, genericRecord.get(fieldName))
            // A union whose converted value is null leaves the field unset instead of storing
            // null, so a nullable union reads back as absent.
            Option(convertedValue).fold(acc) { value =>
              acc.setValue(avroField.name(), value)
            }
          } else if (fieldType == Schema.Type.ARRAY) {
            val fieldName   = avroField.name()
            val arrayValue  = genericRecordValue[GenericData.Array[_]](fieldName, genericRecord)
            val arrayType   = arrayValue.getSchema.getElementType.getType
            val toList      = arrayValue.listIterator().asScala.toList
            val res: List[Any] = if (arrayType == Schema.Type.RECORD) {
              toList.map { anyType =>
                val asGenericRecord = anyType.asInstanceOf[GenericRecord]
                // Every element shares the array's element schema, so each nested RadicalRecord
                // gets the same AvroInformation.
                val newAvroInfo = AvroInformation(arrayValue.getSchema.getElementType.toString, schemaId)
                val newSchema   = SourceSchema(arrayValue.getSchema.getElementType.getName, Some(newAvroInfo))
                aux(asGenericRecord, NewRadicalRecord.emptyRR(newSchema), newSchema.schema.get).finalizeRecord
              }
            } else {
              toList
            }
            acc.setValue(fieldName, arrayUtf8ToString(arrayType, res))
          } else if (fieldType == Schema.Type.MAP) {
            val fieldName = avroField.name()
            // The value type comes from the field schema, because an empty map gives no element to
            // inspect.
            val mapType   = genericRecord.getSchema.getField(fieldName).schema().getValueType.getType
            val javaMapToScala: collection.mutable.Map[Any, Any] =
              genericRecordValue[java.util.HashMap[Any, Any]](fieldName, genericRecord).asScala
            acc.setValue(fieldName, mapValuesUtf8ToString(mapType, javaMapToScala.toMap))
          } else {
            val fieldName = avroField.name()
            val convertedValue = AvroCasting
              .Converter(genericRecord)
              .convertFieldValue(fieldName, genericRecord.get(fieldName))
            acc.setValue(avroField.name(), convertedValue)
          }
        }
      }

    aux(genericRecord, emptyRR(SourceSchema(schemaName, Some(AvroInformation(schema.toString, schemaId)))), schema)
      .finalizeRecord
  }

  /**
   * Implicit class containing the method (only the method) necessary to convert a RadicalRecord into
   * its related GenericRecord. To perform this operation there is no necessity to have a schema because it has
   * been already saved inside the radicalrecord as a reference to it's related avro schema (avroString)
   *
   * @param radicalRecord RadicalRecord/Row
   */
  implicit class RadicalRecord2GenericRecord(radicalRecord: NewRadicalRecord) {

    private def emptyAvroRecordFromSchema(avroString: String): GenericData.Record = {
      val schema = radicalRecord.retrieveSchema.avroSchema
      new GenericData.Record(schema)
    }

    /**
     * Private helper for converting radical list in generic list recursively
     */
    private def convertList[T](list: List[T]): java.util.List[Any] =
      // Only the first element is inspected, so a list is converted as all records or left as is;
      // an empty list gives an empty Java list.
      list.headOption.toList
        .flatMap {
          case _: NewRadicalRecord =>
            list.map(_.asInstanceOf[NewRadicalRecord].toGenericRecord)
          case _ => list
        }
        .asJava

    /**
     * Converter method, it converts a radicalrecord to it's related avro generic record
     *
     * @return the avro generic record, or null if the record has no avro schema or no fields
     */
    def toGenericRecord: GenericRecord =
      // Records without an Avro schema or with no fields give null, not an exception.
      radicalRecord.retrieveSchema match {
        case SourceSchema(SchemaTypes.AvroSchema, _, fields, Some(AvroInformation(avroString, _))) if fields.nonEmpty =>
          val genericData = emptyAvroRecordFromSchema(avroString)

          fields.values
            .map { field =>
              (field, radicalRecord.get(field.name))
            }
            .foreach {
              // Case order matters: the typed nested cases must come before the Some catch-all,
              // and nullable None before the required None case that throws.
              case (field, Some(nestedRadicalRecord: NewRadicalRecord)) if field.`type` == "record" =>
                genericData.put(field.name, nestedRadicalRecord.toGenericRecord)
              case (field, Some(list: List[_])) if field.`type` == "array" =>
                genericData.put(field.name, convertList(list))
              case (field, Some(map: Map[_, _])) if field.`type` == "map" =>
                genericData.put(field.name, map.asJava)
              case (field, None) if field.nullable =>
                genericData.put(field.name, null)
              // A record, array or map field whose value has an unexpected shape falls through to
              // here and goes to the generic decoder.
              case (field, Some(notNestedValue)) =>
                val result = AvroCasting.Decoder(genericData).decodeFieldValue(field.name, notNestedValue)
                genericData.put(field.name, result)
              case (field, None) if !field.nullable =>
                FieldNotFound(s"Field not found in schema with this key: ${field
                  .name}, but it's required").throwEx
            }

          genericData
        case _ =>
          null
      }

  }

}
