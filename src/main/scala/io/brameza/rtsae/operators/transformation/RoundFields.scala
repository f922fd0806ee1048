/*
 * Rounds chosen numeric fields of each record to a configured number of decimal places. At setup,
 * transformation reads its properties and rejects any requested field whose schema type is not
 * floating or decimal. It then builds a streaming function that passes each record through
 * roundValues and emits exactly one record per input. roundValues reads values from the incoming
 * record and writes the rounded ones into a schema-bound copy, which it finalizes at the end.
 */
package io.brameza.rtsae.operators.transformation

import java.math.{BigDecimal => JBigDecimal}

import io.circe.generic.auto._
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data._
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.operators.transformation.configuration.models.RoundFieldsProperties

/**
 * Operator that makes rounding of given fields with provided with rounding mode
 *   and precision
 * Rounding is only possibile for double, float, decimal and bytes, which values are
 *   decimals encoded on two complement.
 */
@OperatorBlueprint(label = "Rounding Operator", category = "transformation")
object RoundFields extends RNA with TransformationsToolKit {

  @InputInformation(new InputData("inputGroup1"))
  @OutputInformation(new OutputData("outputGroup1"))
  @MirroredInformation(new MirroredType(referTo = "outputGroup1", inputToMirror = "inputGroup1"))
  override def transformation(configurationManager: TransformationConfigurationManager) = {

    val properties   = configurationManager.fromJson[RoundFieldsProperties]
    val outputSchema = configurationManager.outputSchema

    // Validation runs once, before any record flows, so a misconfigured field fails the job at
    // build time rather than per record; requested names absent from the output schema pass
    // unchecked here.
    log.debug("RoundFields: Check implied fields type support floating point types")
    val requestedImplications = properties.impliedFields.toSet
    outputSchema.fields.values
      .filter(field => requestedImplications(field.name))
      .foreach { field =>
        field.`type` match {
          case "double" | "float" | "decimal" | "bytes" => // ok
          case _ =>
            throw new IllegalArgumentException(
              s"RoundFieldsError: Requested rounding for ${field.name} field, but ${field.`type`} is not floating decimal type"
            )
        }
      }

    Operator
      .onGenericFunction("round-fields-operator")
      .implementsForNewRR { (inputRecord: NewRadicalRecord, collector) =>
        // Digits and rounding mode are recomputed per record from the same properties, so every
        // record uses identical settings.
        val outputRecord = roundValues(
          inputRecord,
          properties.impliedFields,
          properties.digits.toInt,
          extractRoundingMode(properties.roundMode),
          configurationManager.makeRecordFromOutput
        )
        collector.add(outputRecord)
        collector
      }
      .build

  }

  def roundValues(inputRecord: NewRadicalRecord,
                  fields: List[String],
                  digits: Int,
                  roundMode: BigDecimal.RoundingMode.RoundingMode,
                  recordWithSchema: RecordWithSchema): NewRadicalRecord = {
    @scala.annotation.tailrec
    def round(record: RecordWithSchema, fields: List[String]): RecordWithSchema = fields match {
      case Nil => record
      case current :: rest =>
        val (nextRecord, nextFields) = inputRecord.get(current) match {
          case Some(x: Double) =>
            log.debug("Double {} for field {} rounding ...", x, current)
            // Example: 2.341 with digits 2 and CEILING becomes 2.35, while FLOOR gives 2.34;
            // negative digits round left of the point, so 123.4 with digits -1 and CEILING becomes
            // 130.
            val newValue = BigDecimal(x).setScale(digits, roundMode).toDouble
            record.setValue[Double](current, newValue) -> rest
          case Some(x: Float) =>
            log.debug("Float\u00a0{} for field {} rounding ...", x, current)
            val newValue = BigDecimal.decimal(x).setScale(digits, roundMode).toFloat
            record.setValue[Float](current, newValue) -> rest
          case Some(x: JBigDecimal) =>
            log.debug("Decimal\u00a0{} for field {} rounding ...", x, current: Any)
            // The Java value is lifted to a Scala BigDecimal for setScale, then unwrapped so the
            // stored type matches the record's decimal field.
            val newValue = (x: BigDecimal).setScale(digits, roundMode)
            record.setValue[JBigDecimal](current, newValue.bigDecimal) -> rest
          // A missing field leaves the record unchanged instead of failing.
          case None => record -> rest
          case other =>
            throw new IllegalArgumentException(s"RoundFieldsError: $current given but not roundable type ${other.getClass}")
        }
        round(nextRecord, nextFields)
    }
    round(inputRecord.toRecordWithSchema, fields).finalizeRecord
  }

  /**
   * Only "ceiling" and "floor" are recognised; any other name falls back to CEILING.
   */
  private def extractRoundingMode =
    (_: String) match {
      case "ceiling" => BigDecimal.RoundingMode.CEILING
      case "floor"   => BigDecimal.RoundingMode.FLOOR
      case _         => BigDecimal.RoundingMode.CEILING
    }
}
