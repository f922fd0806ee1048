package io.brameza.rtsae.operators.radicalrecord

import io.brameza.rtsae.exceptions.RadicalRecordException.{FieldNotFound, InvalidField}
import io.brameza.rtsae.operators.radicalrecord.validation.RadicalRecordValidation
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}

import scala.reflect.ClassTag

/**
  * RadicalRecord is the main entity that Rtsae operates on.
  * It is constructed with a @schema and a map of String as key and @RadicalField as value.
  * Values can be retrieved with the dedicated methods.
  */
final case class NewRadicalRecord(private val schema: SourceSchema,
                                  private val values: Map[String, RadicalField]) {

  /**
    * Retrieves the schema.
    * @return the schema.
    */
  @inline private[radicalrecord] def retrieveSchema: SourceSchema = schema

  def getSchemaName: String = schema.name

  /**
    * Utility function that retrieves a value with a given key.
    * @param key the input key.
    * @return an Option of Any, None if the required value isn't found.
    */
  def get(key: String): Option[Any] = values.get(key) flatMap { rrField =>
    // Option(...) maps a stored null value to None.
    Option(rrField.value)
  }

  /**
    * Utility function that retrieves a value with a given key and casts it to T.
    * @param key the input key
    * @tparam T the type of the value required.
    * @return an Option of T, None if the required value isn't found.
    */
  def getAs[T: ClassTag](key: String): Option[T] =
    // Unlike get, this can return Some(null). The cast is unchecked because T is erased, so a
    // wrong T only fails where the value is later used.
    values.get(key).map(_.value.asInstanceOf[T])

  /**
    * Applies a function to each (key, value) pair in the RadicalRecord.
    * @param transform a transformation to operate on each (key, value) pair.
    * @tparam OUT the output type of the transformation.
    * @return an Iterable of OUT.
    */
  def map[OUT](transform: (String, Any) => OUT): scala.collection.immutable.Iterable[OUT] =
    values.map { case (k, v) => transform(k, v.value) }

  /**
    * Like getAs but fails if value isn't found.
    * @param key the input key
    * @tparam T the type of the value retrieved.
    * @return the required value, if found; throws FieldNotFound otherwise.
    */
  @throws[FieldNotFound]
  def getRequiredAs[T: ClassTag](key: String): T =
    // A missing nullable field comes back as null. Cast to a primitive T such as Int at the call
    // site, that null unboxes to 0 instead of failing.
    radicalFieldOrNull(valueOrThrow(key)).asInstanceOf[T]

  /**
   * A key present both in the schema and in the record returns its field. A nullable schema key
   * with no value gives None. A key missing from the schema, or a non-nullable key with no value,
   * throws FieldNotFound, even if values holds that key.
   */
  private def valueOrThrow(key: String): Option[RadicalField] = {
    val isNullableField    = schema.fields.get(key).map(_.nullable)
    val radicalField       = values.get(key)
    (isNullableField, radicalField) match {
      case (Some(_), Some(_)) => radicalField
      case (Some(true), None) => None
      case _                  => FieldNotFound(s"Field not found in schema with this key: $key").throwEx
    }
  }

  private final val radicalFieldOrNull: Option[RadicalField] => Any = _.map(_.value).orNull

  /**
    * Like get but fails if value isn't found.
    * @param key the input key
    * @return the Any value retrieved, if found; throws FieldNotFound otherwise
    */
  @throws[FieldNotFound]
  @inline def getRequired(key: String): Any = radicalFieldOrNull(valueOrThrow(key))

  def toRecordWithSchema: NewRadicalRecord.RecordWithSchema =
    new NewRadicalRecord.RecordWithSchema(schema, values)

  @inline def hasEqualSchema(schema: SourceSchema): Boolean = this.schema == schema

  override def toString(): String =
    s"RadicalRecord(${values.values.mkString(", ")})"

}

object NewRadicalRecord extends NewRadicalRecordAvroOps {

  /**
   * Immutable builder: every setter returns a new instance and leaves this one untouched.
   */
  final class RecordWithSchema protected[radicalrecord] (private[this] val schema: SourceSchema,
                                                         private[this] val values: Map[String, RadicalField] = Map.empty)
      extends RadicalRecordValidation {

    private final lazy val schemaFields: Map[String, Field] = schema.fields

    // null fields are not stored in the record
    private final val updateRecord: RadicalField => RecordWithSchema = radicalField =>
      // A RadicalNull field returns the record unchanged. Setting null on a key that already holds
      // a value therefore keeps the old value.
      if (radicalField.`type` == "RadicalNull") this
      else new RecordWithSchema(schema, values + (radicalField.name -> radicalField))

    /**
      * Set a value to a key in the current record.
      * @param key the key to set.
      * @param value the value to set.
      * @param encoder an implicit encoder that encodes a T in a @RadicalField.
      * @tparam T the type of the value so set.
      * @return the updated record.
      */
    def setValue[T](key: String, value: T)(implicit encoder: RadicalFieldEncoder[T]): RecordWithSchema = {

      // The key must exist in the schema before anything is encoded.
      val field = schemaFields.getOrElse(key, FieldNotFound(s"Field not found in schema with this key: $key").throwEx)

      val producedRadicalValue: RadicalField =
        // Null never reaches the encoder. It becomes a null field and still goes through the type
        // validation below.
        if (value == null) RadicalField.nullField(key)
        else encoder.setRecord(key, value, field.nullable)

      validateRadicalFieldType(field)(producedRadicalValue)
        .fold(errors => InvalidField(s"${errors.mkString(", ")}.").throwEx)(updateRecord(producedRadicalValue))

    }

    /**
      * Same as setValue.
      * @param toSet a pair that represents the key value association to set into the record.
      * @param encoder an implicit encoder that encodes a T in a @RadicalField.
      * @tparam T the type of the value so set.
      * @return the updated record.
      */
    def setValue[T](toSet: (String, T))(implicit encoder: RadicalFieldEncoder[T]): RecordWithSchema =
      toSet match {
        case (key, value) => setValue(key, value)
      }

    /**
      * Creates the record from a Map of keys and values.
      * @param toSet a [String, Any] Map.
      * @return a record with setted values.
      */
    def fromMap(toSet: Map[String, Any]): RecordWithSchema = {
      val anySetter = implicitly[RadicalFieldEncoder[Any]]
      // Keys are applied one at a time, each step returning a new record. The first invalid key
      // throws, and no partial record is returned.
      toSet.foldLeft(this) {
        case (rec, (key, value)) => rec.setValue(key, value)(anySetter)
      }
    }

    /**
      * Fills the current record with values of a record, based on the output of a transformation.
      * @param rr a record whose values will fill the current record.
      * @param toReplace the output of the mapping transformation.
      *                  It's a Map[String, String] where key is the name of the field that will be filled in the current record
      *                  and value the name of the field whose value will be set.
      * @return a record with some values of rr
      */
    def fillWithValuesOfRecordAndMapping(rr: NewRadicalRecord)(
        toReplace: Map[String, String] = Map.empty): RecordWithSchema =
      if (toReplace.isEmpty) this
      else
        (this /: toReplace) {
          // getRequired yields null for an absent nullable input, and setValue then stores nothing
          // for out.
          case (rec, (out, in)) => rec.setValue(out, rr.getRequired(in))
        }

    /**
      * Same as fillWithValuesOfRecordAndMapping but with two records.
      * @param rr1 the left input record.
      * @param rr2 the right input record.
      * @param outputFields the output of the mapping transformation.
      *                     It's a Map[String, String] where
      *                     key: the name of the field that will be filled in the current record.
      *                     value: [SchemaName].[FieldName]
      *                     where [SchemaName] can be the name of the schema of rr1 or rr2 and [FieldName] the name of the field whose value will be used to fill the record.
      * @return a record with some values of rr1 and rr2
      */
    def fillWithValuesOfRecordsAndMapping(rr1: NewRadicalRecord,
                                          rr2: NewRadicalRecord,
                                          outputFields: Map[String, String]): RecordWithSchema =
      (this /: outputFields) {
        case (pRec, (k, v)) =>
          // Splitting on '.' must give exactly two parts. "left.id" gives ("left", "id"), while
          // "a.b.c" and "id" are rejected. A trailing dot, as in "left.", is also rejected because
          // split drops the empty last part.
          val splittedField = v.split('.')
          if (splittedField.length != 2)
            InvalidField(s"Expected output fields of this pattern `[RrName].[Rrfield]` found $v").throwEx

          val Array(leftRRKey, rightRRKey) = splittedField
          leftRRKey match {
            // rr1 is checked first, so if both records share a schema name, rr1 always supplies
            // the value. A prefix matching neither schema leaves the field unset without an error.
            case leftSchema if leftSchema == rr1.getSchemaName =>
              pRec.setValue(k, rr1.getRequired(rightRRKey))
            case rightSchema if rightSchema == rr2.getSchemaName =>
              pRec.setValue(k, rr2.getRequired(rightRRKey))
            case _ => pRec
          }
      }

    /**
      * Build the record and makes it ready to use (ex. inside a map transformation).
      * @return a properly formatted @RadicalRecord.
      */
    def finalizeRecord(): NewRadicalRecord =
      // Per-field checks ran in setValue. This pass checks the collected values against the whole
      // schema before the record is built.
      validateRadicalFieldsFromSchema(schemaFields)(values)
        .fold(errors => InvalidField(s"${errors.mkString(", ")}.").throwEx)(new NewRadicalRecord(schema, values))

  }

  def emptyRR(schema: SourceSchema): RecordWithSchema = new RecordWithSchema(schema)

}
