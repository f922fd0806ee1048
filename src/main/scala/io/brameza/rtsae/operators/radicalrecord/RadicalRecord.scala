package io.brameza.rtsae.operators.radicalrecord

import java.io.IOException

import io.brameza.rtsae.operators.schema.{AvroInformation, Field, SchemaTypes, SourceSchema}
import io.brameza.rtsae.serdes.AvroCasting
import io.brameza.rtsae.utils.Clock.Timestamp
import io.brameza.rtsae.utils.RecordCompulsority.{BothCompulsory, BothOptional, LeftOptional, OptionalStrategy, RightOptional}
import org.apache.avro.Schema
import org.apache.avro.generic.GenericRecord

import scala.collection.mutable
import scala.reflect.ClassTag

/**
 * This class represents the main carrier of data within the Radical processing.
 * @param recordSchema the [[RadicalRecord]] [[SourceSchema]].
 * @param values the values carried by this [[RadicalRecord]].
 */
@Deprecated
final case class RadicalRecord(private val recordSchema: SourceSchema,
                               values: mutable.Map[String, Any]) {

  /**
   * Returns the [[SourceSchema]] of this [[RadicalRecord]].
   */
  @Deprecated
  def schema: SourceSchema = recordSchema

  /**
   * Returns a copy of this [[RadicalRecord]] with the given schema and values.
   * @param schema the [[SourceSchema]] of the copy.
   * @param values the values of the copy.
   * @return the copied [[RadicalRecord]].
   */
  def copy(schema: SourceSchema = this.recordSchema, values: mutable.Map[String, Any] = this.values): RadicalRecord =
    // This calls new rather than the companion apply, so the check that schema fields match value
    // keys is skipped. That is how setField can add a key the schema does not list.
    new RadicalRecord(schema, values)

  /**
   * Retrieves the value from position <code>key</code>, failing if it is missing.
   * @param key the field name.
   * @tparam CONCRETE the type this method will return.
   * @return the value of the field.
   * @throws IOException if the field is not present.
   */
  def getRequired[CONCRETE: ClassTag](key: String): CONCRETE =
    // A missing key throws IOException, and the message includes toString, so it lists every
    // value. A value present under another type is not rejected here.
    getField[CONCRETE](key)
      .getOrElse(throw new IOException(s"$this does not contain required key $key."))
      .asInstanceOf[CONCRETE]

  /**
   * Retrieves the value from position <code>key</code> if present.
   * @param key the field name.
   * @tparam AS the expected type of the value.
   * @return the value of the field if present.
   */
  def getField[AS: ClassTag](key: String): Option[Any] =
    // AS is not checked against the stored value. Values built by fromInputRecords or from a union
    // field come back as Option.
    values.get(key)

  /**
   * Sets a new field to this [[RadicalRecord]].
   * @param key the field name.
   * @param value the field value.
   * @return this [[RadicalRecord]] enriched with the new field.
   */
  def setField(key: String, value: Any): RadicalRecord = copy(recordSchema, values + (key -> value))

  /**
   * hasAvro is derived from schemaType rather than from whether avroInfo is set.
   */
  override def toString(): String =
    new StringBuilder()
      .append(s"ReprOf${recordSchema.name}($values)\n\t[Fields: ${recordSchema.fields}]\n\t[Type:")
      .append(s" ${recordSchema.schemaType} - hasAvro: ${recordSchema.schemaType == SchemaTypes.AvroSchema}]")
      .toString

}

object RadicalRecord {

  /**
   * This exception is thrown whenever an error occur in building a [[RadicalRecord]].
   */
  private[rtsae] final class RnaSchemaException(msg: String) extends RuntimeException(msg, new NullPointerException)

  final val EmptyMap: Map[String, Field] = Map.empty[String, Field]

  /**
   * Create and returns an empty [[RadicalRecord]].
   */
  @inline final def emptyRR(outputSchema: SourceSchema): RadicalRecord = apply(outputSchema, mutable.Map.empty[String, Any])

  /**
   * Creates a new [[RadicalRecord]] with <code>outputSchema</code> from two RadicalRecords.
   * @param outputSchema the schema to apply to this newly generated [[RadicalRecord]].
   * @param input a [[Tuple2]] of [[RadicalRecord]] representing the input records.
   * @param properties query properties.
   * @param strategy strategy of compulsority (if left, right or both are optional).
   * @param fakeRight if true right keys are kept as they are, otherwise they are prefixed with the right record name.
   * @param fakeLeft if true left keys are kept as they are, otherwise they are prefixed with the left record name.
   * @return the built [[RadicalRecord]].
   */
  final def fromInputRecords[T](outputSchema: SourceSchema,
                                input: (RadicalRecord, RadicalRecord),
                                properties: Map[String, String],
                                strategy: OptionalStrategy = BothCompulsory,
                                fakeRight: Boolean = false,
                                fakeLeft: Boolean = false): RadicalRecord = {
    val (left, right) = input

    val mergedValues: mutable.Map[String, Any] = strategy match {
      case BothOptional =>
        // all fields that were compulsory by exiting untouched are now Option[T]
        val newLeft = adjustValueCompulsorityAndDistinguishKeys(left.values, left.schema.name, fakeLeft) {
          // Values already wrapped stay as they are, so nothing becomes Option(Option(x)). A null
          // value becomes None through Option(null).
          case wrapped: Option[_] => wrapped
          case leftValue          => Option(leftValue)
        }
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right.values, right.schema.name, fakeRight) {
          case wrapped: Option[_] => wrapped
          case rightValue         => Option(rightValue)
        }
        // ++ lets the right side win on a duplicate key. This can happen when both sides skip
        // prefixing, or when both schemas share a name.
        newLeft ++ newRight
      case LeftOptional =>
        val newLeft = adjustValueCompulsorityAndDistinguishKeys(left.values, left.schema.name, fakeLeft) {
          case wrapped: Option[_] => wrapped
          case leftValue          => Option(leftValue)
        }
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right.values, right.schema.name, fakeRight)(identity)
        newLeft ++ newRight
      case RightOptional =>
        val newLeft = adjustValueCompulsorityAndDistinguishKeys(left.values, left.schema.name, fakeLeft)(identity)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right.values, right.schema.name, fakeRight) {
          case wrapped: Option[_] => wrapped
          case rightValue         => Option(rightValue)
        }
        newLeft ++ newRight
      // This covers BothCompulsory: keys may be prefixed, but values pass through unchanged.
      case _ =>
        val newLeft = adjustValueCompulsorityAndDistinguishKeys(left.values, left.schema.name, fakeLeft)(identity)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right.values, right.schema.name, fakeRight)(identity)
        newLeft ++ newRight
    }

    // Empty field names and None here mean no output field is filled from a timestamp, target or
    // additional value. Every output field is looked up through properties, so each output field
    // name needs a properties entry naming a merged key. With prefixing on, a key looks like
    // "leftName.key". A missing entry or merged key throws NoSuchElementException.
    fromValues(outputSchema, mergedValues, properties, "", None, "", None)
  }

  /**
   * Creates a new [[RadicalRecord]] with <code>outputSchema</code> from a source RadicalRecord.
   * @param outputSchema the schema to apply to this newly generated [[RadicalRecord]].
   * @param input the input [[RadicalRecord]].
   * @param properties query properties.
   * @param timestampField the name of the record timestamp.
   * @param timestamp the timestamp of this record.
   * @param targetField the name of the record target.
   * @param target the value of the record target.
   * @param additionalField the name of a further field to add to this [[RadicalRecord]].
   * @param additional the value of the additional field to add to this [[RadicalRecord]].
   * @tparam T the type of the additional field.
   * @return the built [[RadicalRecord]].
   */
  final def fromInputRecord[T](outputSchema: SourceSchema,
                               input: RadicalRecord,
                               properties: Map[String, String],
                               timestampField: String,
                               timestamp: Option[Timestamp],
                               targetField: String,
                               target: Option[Double],
                               additionalField: String = "",
                               additional: Option[T] = None): RadicalRecord = {
    val inputValues = input.values
    fromValues(outputSchema,
               inputValues,
               properties,
               timestampField,
               timestamp,
               targetField,
               target,
               additionalField,
               additional)
  }

  final private def fromValues[T](outputSchema: SourceSchema,
                                  radicalValues: mutable.Map[String, Any],
                                  properties: Map[String, String],
                                  timestampField: String,
                                  timestamp: Option[Timestamp],
                                  targetField: String,
                                  target: Option[Double],
                                  additionalField: String = "",
                                  additional: Option[T] = None): RadicalRecord = {
    val outputFields = outputSchema.fields
    @SuppressWarnings(Array("org.wartremover.warts.Null"))
    val values: Map[String, Any] = outputFields.values.collect {
      case Field(name, _, _) if name == targetField && target.isDefined       => targetField -> target.get
      case Field(name, _, _) if name == timestampField && timestamp.isDefined => timestampField -> timestamp.get
      case Field(name, _, _) if name == additionalField && additional.isDefined =>
        additionalField -> additional.get
      case Field(name, _, _) => name -> radicalValues(properties(name))
    }.toMap

    // apply compares the keys of outputFields with the names collected here, so every schema key
    // must equal its Field's name or the require fails.
    apply(outputSchema.copy(fields = outputFields), values)
  }

  /**
   * Creates a new [[RadicalRecord]] from an Avro [[GenericRecord]].
   * @param genericRecord the input Avro [[GenericRecord]].
   * @param schemaId the Avro schema ID.
   * @param name an optional name for this [[RadicalRecord]].
   * @return the built [[RadicalRecord]].
   */
  final def fromGenericRecord(genericRecord: GenericRecord,
                              schemaId: Int,
                              name: Option[String] = None): RadicalRecord = {
    import scala.collection.JavaConverters._
    val sourceType: SchemaTypes.SchemaType = SchemaTypes.AvroSchema
    val schema: Schema                     = genericRecord.getSchema
    val schemaName: String                 = name.getOrElse(schema.getName)
    val outValues: List[(String, Any)] = schema.getFields.asScala.foldLeft(List.empty[(String, Any)]) {
      case (outFields, avroField) =>
        val fieldName: String = avroField.name()
        val fieldValue: Any = avroField.schema().getType match {
          // The nested record is built without passing name, so it takes the name from its own
          // Avro schema.
          case Schema.Type.RECORD =>
            fromGenericRecord(
              genericRecord
                .get(fieldName)
                .asInstanceOf[GenericRecord],
              schemaId
            )
          // Union fields are wrapped in Option, so a null union value becomes None and other
          // values become Some.
          case Schema.Type.UNION =>
            Option(
              AvroCasting.Converter(genericRecord).convertFieldValue(fieldName, genericRecord.get(fieldName)))
          case _ => AvroCasting.Converter(genericRecord).convertFieldValue(fieldName, genericRecord.get(fieldName))
        }
        // Prepending reverses the field order, which is harmless because the list ends up in a
        // Map.
        fieldName -> fieldValue :: outFields
    }
    val avroInformation = AvroInformation(avroJson = schema.toString, schemaRegistrySchemaId = schemaId)
    val sourceSchema =
      SourceSchema(schemaType = sourceType,
                   name = schemaName,
                   fields = List.empty[Field],
                   avroInfo = Some(avroInformation))
    apply(sourceSchema, outValues.toMap)
  }

  /**
   * Create a new [[RadicalRecord]] from a map of values. Field types are taken from the runtime class of each value.
   * @param recordName an identifier for this [[RadicalRecord]].
   * @param values the input values.
   * @return the built [[RadicalRecord]].
   */
  final def quickRadicalRecord(recordName: String, values: Map[String, Any]): RadicalRecord = {
    val fields: Map[String, Field] = values.foldLeft(Map.empty[String, Field]) {
      case (outputFields, (key, value)) =>
        // The type name comes from the runtime class, boxed for primitives. For example, 1 gives
        // "java.lang.Integer" and Some(1) gives "scala.Some". Nullable is true only for Option
        // values. A null value throws NullPointerException on getClass.
        outputFields + (key -> Field(key, value.getClass.getTypeName, value.isInstanceOf[Option[_]]))
    }
    val schema = SourceSchema(SchemaTypes.ScalaSchema, recordName, fields, None)
    RadicalRecord(schema, values)
  }

  /**
   * Create a new [[RadicalRecord]].
   * @param schema an optional [[SourceSchema]].
   * @param inputMap the values of the records.
   * @return the built [[RadicalRecord]].
   */
  final def apply(schema: Option[SourceSchema], inputMap: Map[String, Any]): RadicalRecord = {
    // A None schema throws RnaSchemaException listing the input keys, and no record is built.
    val validSchema = schema.getOrElse(throw new RnaSchemaException(s"Required schema for fields ${inputMap.keys}"))
    RadicalRecord(validSchema, inputMap)
  }

  /**
   * Create a new [[RadicalRecord]].
   * @param schema the [[SourceSchema]].
   * @param inputMap the values of the records.
   * @return the built [[RadicalRecord]].
   */
  final def apply(schema: SourceSchema, inputMap: Map[String, Any]): RadicalRecord = {
    val outValues: mutable.Map[String, Any] = mutable.Map.empty
    val schemaFields: List[String]          = schema.fields.keys.toList
    val inputFields: List[String]           = inputMap.keys.toList
    // The diff runs both ways, so any mismatch fails with IllegalArgumentException. For example,
    // schema {a, b} and input {a, c} give List(b) ++ List(c), which is not empty.
    require(
      (schemaFields.diff(inputFields) ++ inputFields.diff(schemaFields)).isEmpty,
      s"Fields $inputFields are not matching $schemaFields"
    )

    // The values are copied into a fresh mutable map in schema key order. The record never shares
    // the caller's map.
    schemaFields.foreach(fieldName => outValues += (fieldName -> inputMap(fieldName)))
    RadicalRecord(schema, outValues)
  }

  /**
   * Applies <code>transform</code> to every value; unless <code>composedKeys</code> is set,
   * keys are prefixed with <code>clazzName</code> to keep them distinct after merging.
   */
  final private def adjustValueCompulsorityAndDistinguishKeys(values: mutable.Map[String, Any],
                                                              clazzName: String,
                                                              composedKeys: Boolean)(
      transform: Any => Any): mutable.Map[String, Any] = values.map {
    case (key, value) if composedKeys => key -> transform(value)
    // The prefix keeps equal keys from the two inputs distinct once they are merged.
    case (key, value)                 => s"$clazzName.$key" -> transform(value)
  }

}
