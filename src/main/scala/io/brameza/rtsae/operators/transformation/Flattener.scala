package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord._

import scala.language.postfixOps
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.{InputData, InputInformation, OutputData, OutputInformation}
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.transformation.configuration.models.FlattenerProperties

@OperatorBlueprint(label = "Flattener", category = "transformation")
object Flattener extends RNA with TransformationsToolKit {

  /**
    * Transform the incoming [[NewRadicalRecord]] basing on the provided configurtion
    *
    * @param configurationManager configuration of this specific transformation
    * @return an instance of [[AtomicFunction]] that will be applied to the incoming stream
    */

  @InputInformation(Array(new InputData("inputGroup1")))
  @OutputInformation(Array(new OutputData("outputGroup1")))
  override def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction = {
    // Parsed once when the function is built, not per record, so every record shares these
    // properties.
    val flattenerProperties = configurationManager.fromJson[FlattenerProperties]
    val outputFields = flattenerProperties.outputFields
    log.info("Found the following FlattenerProperties: {}.", flattenerProperties)
    Operator onGenericFunction "flattener-operator" implementsForNewRR { (recordIn: NewRadicalRecord, collector: RnaCollector[NewRadicalRecord]) =>
      // An empty list emits nothing, so the incoming record is dropped.
      val inputList = recordIn.getRequiredAs[List[NewRadicalRecord]](flattenerProperties.listField)
      // one output record per element of the list, carrying the mapped fields of the incoming record
      inputList.foreach { rr =>
        // The flattened field is removed from the mapping so only the list element fills it. For
        // example, a list of three elements yields three records with identical mapped fields,
        // each holding one element.
        collector add configurationManager
          .makeRecordFromOutput
          .fillWithValuesOfRecordAndMapping(recordIn)(outputFields - flattenerProperties.flattenedEventsOutputField)
          .setValue(flattenerProperties.flattenedEventsOutputField, rr)
          .finalizeRecord
      }
      // Returned only after every element has been added.
      collector
    } build
  }
}
