/*
 * Settings for an event-enriching operator, declared as an annotated case class. The annotations
 * give each setting its group, label and select-style kind, and they link its selectable options
 * to the operator's input and output field groups.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput}
import io.brameza.rtsae.operators.annotations.properties.{RNAProperty, kind}

/**
 * The timestamp field draws only on output values of outputGroup1. The Map field is populated from
 * both sides: indices from outputGroup1 and values from inputGroup1.
 */
@RnaConfiguration("EventEnricher")
case class EventEnricherProperties(
    @RNAProperty(
      group = "default",
      label = "Timestamp Output Field",
      description = "The output field that propagate the assigned timestamp field",
      kind = kind.PropertyKind.SELECT_PROPERTY
    )
    @PopulateFromOutput(target = PopulationTarget.POPULATE_VALUES, value = "outputGroup1")
    timestampOutputField: String,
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
