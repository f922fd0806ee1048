/*
 * Declares the configuration record for the operator registered as "Accumulator": four
 * single-field selections plus an output-to-input field mapping, each described by an RNAProperty
 * in the "default" group and shown as a select. The PopulateFromInput and PopulateFromOutput
 * annotations tie each choice to the inputGroup1 or outputGroup1 schema, the same group names the
 * Union operator declares for its streams. The accumulate-by and expected-events fields take their
 * options from the input side, while the two result fields take theirs from the output side.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{ PopulateFromInput, PopulateFromOutput }
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind._

/**
 * In outputFields the keys are populated from output indices and the values from input values, so
 * an entry such as outputField -> inputField maps one input field onto one output field; all five
 * properties are plain strings or a string map.
 */
@RnaConfiguration("Accumulator")
case class AccumulatorProperties(
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Accumulate By",
      description = "The key used for accumulation"
    )
    @PopulateFromInput(
      value = "inputGroup1",
      target = PopulationTarget.POPULATE_VALUES
    )
    accumulateByField: String,
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Number Of Expected Events Field",
      description = "Number Of Expected Events Field"
    )
    @PopulateFromInput(
      value = "inputGroup1",
      target = PopulationTarget.POPULATE_VALUES
    )
    numberOfExpectedEventsField: String,
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Accumulated Events Output Field",
      description = "The output field used for Accumulation result"
    )
    @PopulateFromOutput(
      value = "outputGroup1",
      target = PopulationTarget.POPULATE_VALUES
    )
    accumulatedEventsOutputField: String,
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Accumulated By Output Field",
      description = "The output field that propagate the input used for accumulation"
    )
    @PopulateFromOutput(
      value = "outputGroup1",
      target = PopulationTarget.POPULATE_VALUES
    )
    accumulatedByOutputField: String,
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
    outputFields: Map[String, String]
)
