/*
 * Builds a one-in, one-out record transformation that fills each output-schema field from the
 * input field mapped to it. The `transformation` method reads the mapping and a forced-conversion
 * flag from configuration, and hands them, with both schemas, to `extractOutputMapping`. For every
 * incoming record, `fromInputRecord` folds over the output fields, starting from an empty record.
 * It sends each value through `createOutput` for nullability rules and through `doConversion` when
 * the types differ.
 */
package io.brameza.rtsae.operators.transformation

import io.circe.generic.auto._
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.annotations.data.InputData
import io.brameza.rtsae.operators.annotations.data.InputInformation
import io.brameza.rtsae.operators.annotations.data.OutputData
import io.brameza.rtsae.operators.annotations.data.OutputInformation
import io.brameza.rtsae.atomics._
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.transformation.configuration.models.ConverterProperties

@OperatorBlueprint(label = "Converter", category = "transformation")
object Converter extends RNA with TransformationsToolKit {

  /**
   * The match tuple is ordered (input nullable, output nullable, force), the reverse of the first
   * two parameters. Case order matters: the two `(true, false, _)` cases must precede `(true, _,
   * _)`.
   */
  final private def createOutput(outIsNullable: Boolean,
                                 inIsNullable: Boolean,
                                 acc: RecordWithSchema,
                                 outputKey: String,
                                 value: Any,
                                 forceOptionExtraction: Boolean)(
      f: Any => Any): RecordWithSchema = (inIsNullable, outIsNullable, forceOptionExtraction) match {
    case (false, true, _) => acc.setValue(outputKey, f(value))
    // Nullable input into a non-nullable output is allowed only when forced, and a null value then
    // throws instead of leaving the field unset.
    case (true, false, true) =>
      val someVal = Option(value).getOrElse(
        throw new IllegalArgumentException(
          s"You asked to force option extraction but the input $outputKey turned out Empty."))
      acc.setValue(outputKey, f(someVal))
    case (true, false, false) =>
      throw new IllegalArgumentException(
        s"To perform this action for extracting option to $outputKey forced conversions must be enabled.")
    // Both sides are nullable here, so a null input leaves `acc` unchanged rather than writing
    // null.
    case (true, _, _) =>
      Option(value).fold(acc)(value => acc.setValue(outputKey, f(value)))
    case (false, _, _) =>
      acc.setValue(outputKey, f(value))
  }

  /**
   * Type names are trimmed and lower-cased once, outside the returned closure, so "Int " and "int"
   * match alike.
   */
  final private def doConversion(outType: String, inType: String): Any => Any = {
    val cleanInType  = inType.trim.toLowerCase
    val cleanOutType = outType.trim.toLowerCase
    in =>
      (cleanInType, cleanOutType) match {
        // Only these pairs convert; any other pair throws a MatchError on the first value. For
        // example, int 42 becomes "42", and "3.5" becomes 3.5.
        case ("double" | "int" | "float" | "long" | "decimal", "string") => in.toString
        case ("string", "double")                                        => in.asInstanceOf[String].toDouble
        // Bytes and decimal pass the value through unchanged in either direction.
        case ("bytes", "decimal") | ("decimal", "bytes")                 => in
    }
  }

  final def fromInputRecord(input: NewRadicalRecord,
                            properties: Map[String, String],
                            inputSchema: SourceSchema,
                            outputSchema: SourceSchema,
                            forcedConversion: Boolean): NewRadicalRecord = {
    val rrFieldsToMap = inputSchema.fields
    val outputFieldsMap = outputSchema.fields
    val radicalRecord =
      outputFieldsMap.foldLeft(NewRadicalRecord.emptyRR(outputSchema)) {
        case (acc, (outputKey, outputField)) =>
          // `properties` maps each output key to an input field key. A missing entry, or a name
          // absent from the input schema, gives None.
          val replacedValue = properties.get(outputKey).flatMap(rrFieldsToMap.get)
          replacedValue match {
            case Some(field) =>
              val fieldName = field.name
              val result    = input.getRequired(fieldName)
              val inType    = field.`type`
              val outType   = outputField.`type`
              // Types that are equal ignoring case copy the value as is, whatever the forced flag.
              if (outType.equalsIgnoreCase(inType)) {
                createOutput(outputField.nullable, field.nullable, acc, outputKey, result, forcedConversion)(identity)
              } else {
                if (forcedConversion) {
                  createOutput(outputField.nullable, field.nullable, acc, outputKey, result, forcedConversion)(
                    doConversion(outType, inType))
                } else {
                  throw new RuntimeException(s"Field type: $outType isn't equal to $inType, and forced property is false")
                }
              }
            // An unmapped output field is skipped if nullable, otherwise the whole record fails.
            case None =>
              if (outputField.nullable)
                acc
              else
                throw new RuntimeException(
                  s"An exception occurred during conversion of ($outputKey -> $outputField)")
          }
    }
    radicalRecord.finalizeRecord()
  }

  def extractOutputMapping(outputMapping: Map[String, String],
                           inputSchema: SourceSchema,
                           outputSchema: SourceSchema,
                           forcedConversion: Boolean) =
    (in: NewRadicalRecord, out: RnaCollector[NewRadicalRecord]) => {
      out.add(fromInputRecord(in, outputMapping, inputSchema, outputSchema, forcedConversion))
      out
    }

  @InputInformation(Array(new InputData("inputGroup1")))
  @OutputInformation(Array(new OutputData("outputGroup1")))
  override def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction = {

    val converterProperties = configurationManager.fromJson[ConverterProperties]

    val outputMapping    = converterProperties.outputMapping
    // `toBoolean` accepts only "true" or "false" in any case, and throws IllegalArgumentException
    // otherwise.
    val forcedConversion = converterProperties.forcedConversion.toBoolean

    val inputSchema  = configurationManager.mainInputSchema
    val outputSchema = configurationManager.outputSchema

    import io.brameza.rtsae.operators.dsl.RnaDSL._

    // The operator is registered under a fixed name, with the mapping function as its per-record
    // body.
    Operator
      .onGenericFunction("converter-operator")
      .implementsForNewRR(extractOutputMapping(outputMapping, inputSchema, outputSchema, forcedConversion))
      .build

  }
}
