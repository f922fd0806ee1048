/*
 * Settings of a flattening operator, declared as an annotated case class. They name the input
 * field to flatten, the output field that receives the flattened result, and how input fields map
 * onto output fields.
 */
package io.brameza.rtsae.operators.transformation.configuration.models
import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput}
import io.brameza.rtsae.operators.annotations.properties.{RNAProperty, kind}

/**
 * Options come from two groups. listField draws on values of inputGroup1 and
 * flattenedEventsOutputField on values of outputGroup1. outputFields combines outputGroup1 indices
 * with inputGroup1 values, the same pattern as the event enricher's mapping field.
 */
@RnaConfiguration("Flattener")
case class FlattenerProperties(
    @RNAProperty(
      group = "default",
      label = "List Field",
      description = "The field to be flattened",
      kind = kind.PropertyKind.SELECT_PROPERTY
    )
    @PopulateFromInput(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    listField: String,
    @RNAProperty(
      group = "default",
      label = "Flattened Events Output Field",
      description = "The output field used for Flattened result",
      kind = kind.PropertyKind.SELECT_PROPERTY
    )
    @PopulateFromOutput(target = PopulationTarget.POPULATE_VALUES, value = "outputGroup1")
    flattenedEventsOutputField: String,
    @RNAProperty(
      group = "default",
      label = "Output Fields",
      description = "Mapping between input and output fields",
      kind = kind.PropertyKind.SELECT_PROPERTY
    )
    @PopulateFromOutput(target = PopulationTarget.POPULATE_INDICES, value = "outputGroup1")
    @PopulateFromInput(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    outputFields: Map[String, String]
)
