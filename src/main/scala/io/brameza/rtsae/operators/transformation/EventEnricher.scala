/*
 * Builds a transformation operator that reads EventEnricherProperties from the JSON configuration
 * once, then applies a per-record function to the stream. For each incoming record it creates a
 * new output record and copies values through the configured output field mapping. The timestamp
 * output field is left out of that copy and set separately. The function emits exactly one
 * enriched record per input record.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.InputData
import io.brameza.rtsae.operators.annotations.data.InputInformation
import io.brameza.rtsae.operators.annotations.data.OutputData
import io.brameza.rtsae.operators.annotations.data.OutputInformation
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.operators.transformation.configuration.models.EventEnricherProperties

@OperatorBlueprint(label = "Event Enricher", category = "transformation")
object EventEnricher extends RNA with TransformationsToolKit {

  @InputInformation(new InputData("inputGroup1"))
  @OutputInformation(new OutputData("outputGroup1"))
  override def transformation(configurationManager: TransformationConfigurationManager) = {

    // Parsed when the transformation is built, not per record, so every record uses the same
    // properties.
    val enricherProperties = configurationManager.fromJson[EventEnricherProperties]

    // The timestamp field is subtracted from this collection before copying, so a copied value can
    // never collide with it; with fields a, b and ts (timestamp), only a and b are copied.
    val outputFields = enricherProperties.outputFields

    log.info("Found the following EventEnricherProperties: {}.", enricherProperties)

    RnaDSL
      .FormulateGenericFunction(RnaDSL.Operator)
      .onGenericFunction(functionDescriptor = "enricher-operator")
      .implementsForNewRR { (recordIn, collector) =>
        // The timestamp field is not copied from the input: it gets the current processing time
        val r = configurationManager.makeRecordFromOutput
          .fillWithValuesOfRecordAndMapping(recordIn)(outputFields - enricherProperties.timestampOutputField)
          .setValue(enricherProperties.timestampOutputField, System.currentTimeMillis())
          .finalizeRecord()
        // One record is added for each input, so output count equals input count.
        collector.add(r)
        collector
      }
      .build
  }

}
