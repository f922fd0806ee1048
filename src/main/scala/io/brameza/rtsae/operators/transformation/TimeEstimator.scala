/*
 * Turns a numeric field of each record, read as a probability p, into an estimated time of -ln(p)
 * days, or that value times 24 in hours. transformation reads the settings from configuration and
 * passes them to checkOutputFormat. The closure that checkOutputFormat returns is registered as
 * the generic function "time-estimator". For each record, that closure computes the value, copies
 * the mapped fields into a fresh output record, and adds the finalized record to the collector.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.operators.TransformationsToolKit
import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.annotations.data.{InputData, InputInformation, OutputData, OutputInformation}
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.transformation.configuration.models.TimeEstimatorProperties

import scala.util.Try

@OperatorBlueprint(label = "Time Estimator", category = "transformation")
object TimeEstimator extends RNA with TransformationsToolKit {

  /** @note Utility object for associating HOUR TO 24
    */
  object TimeFormat {
    final val HOUR = 24
  }

  // Values that cannot be read as a number, or an unknown function type, leave the record unchanged
  final private def checkOutputFormat(fType: String,
                                      valueKey: String,
                                      outputSchema: SourceSchema,
                                      outputFields: scala.collection.immutable.Map[String, String],
                                      newRadicalRecord: RecordWithSchema): (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] =
    (rr, out) => {

      // The field is read outside the Try, so only the cast and the computation fall back to the
      // unchanged record.
      val extractValueFromRR = rr.getRequired(valueKey)
      val valueToDouble      = Try(extractValueFromRR.asInstanceOf[Number].doubleValue)
      // Try.map also catches the MatchError raised for any function type other than day or hour,
      // which gives the fallback record.
      val transformedValue = valueToDouble.map { prob =>
        fType.trim.toLowerCase() match {
          // For p = 0.5 this gives about 0.693 days; p = 1 gives 0, p = 0 gives positive infinity
          // and a negative p gives NaN.
          case "day"  => -Math.log(prob)
          // This scales the day value, so p = 0.5 gives about 16.64 hours.
          case "hour" => -Math.log(prob) * TimeFormat.HOUR
        }
      }

      // This record is built for every input, even when the transformed copy below is used
      // instead.
      val radicalRecord = newRadicalRecord.fillWithValuesOfRecordAndMapping(rr)(outputFields)

      out.add(
        transformedValue
          .map { value =>
            // The value key is dropped from the mapping so the computed number replaces the raw
            // one.
            newRadicalRecord
              .fillWithValuesOfRecordAndMapping(rr)(outputFields - valueKey)
              .setValue(valueKey, value)
          }
          .getOrElse(radicalRecord)
          .finalizeRecord())

      out
    }

  @InputInformation(
    InputData("inputGroup1")
  )
  @OutputInformation(
    OutputData("outputGroup1")
  )
  override def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction = {

    val manufacturingProps = configurationManager.fromJson[TimeEstimatorProperties]
    val outputSchema       = configurationManager.outputSchema

    val extractFunctionType = manufacturingProps.functionType
    val extractValueKey     = manufacturingProps.inputTargetField
    val outputFields        = manufacturingProps.outputFields

    Operator
      .onGenericFunction("time-estimator")
      .implementsForNewRR(
        checkOutputFormat(extractFunctionType, extractValueKey, outputSchema, outputFields,
          configurationManager.makeRecordFromOutput))
      .build
  }

}
