/*
 * Declares the configuration record for the operator registered as "Converter": an output-to-input
 * field mapping populated like AccumulatorProperties.outputFields, plus a checkbox flag.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{ PopulateFromInput, PopulateFromOutput }
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind._

/**
 * forcedConversion is typed String though shown as a checkbox, so its state is held as text; it
 * has no population annotation, so no schema supplies its options.
 */
@RnaConfiguration("Converter")
case class ConverterProperties(
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Output Fields",
      description = "Mapping between input and output fields"
    )
    @PopulateFromOutput(
      value = "outputGroup1",
      target = PopulationTarget.POPULATE_INDICES
    )
    @PopulateFromInput(
      value = "inputGroup1",
      target = PopulationTarget.POPULATE_VALUES
    )
    outputMapping: Map[String, String],
    @RNAProperty(
      group = "default",
      label = "Forced Conversion",
      kind = CHECKBOX_PROPERTY,
      description = "forced conversion in RR"
    )
    forcedConversion: String
)
