/*
 * Declares the settings record for the operator registered as "TimeInvalidator": six String
 * fields, each tagged with RNAProperty metadata giving its group, label, input kind and
 * description. The timestamp selectors and key selectors come in pairs, with the first of each
 * pair tied through PopulateFromInput to inputGroup1 and the second to inputGroup2. Invalidation
 * time is free text and the event-time flag is a checkbox, yet every value is held as a String.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.PopulateFromInput
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

@RnaConfiguration("TimeInvalidator")
case class TimeInvalidatorProperties(
    @(RNAProperty @field)(
      group = "default",
      label = "First Timestamp",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    firstTimestamp: String,
    @(RNAProperty @field)(
      group = "default",
      label = "Second Timestamp",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup2")
    secondTimestamp: String,
    @(RNAProperty @field)(
      group = "default",
      label = "Invalidation Time",
      kind = PropertyKind.TEXT_PROPERTY,
      description = ""
    )
    invalidationTime: String,
    @(RNAProperty @field)(
      group = "default",
      label = "Assign Timestamps",
      kind = PropertyKind.CHECKBOX_PROPERTY,
      description = """Whether to enable event time""""
    )
    enableEventTime: String,
    @(RNAProperty @field)(
      group = "default",
      label = "First Key",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    firstKey: String,
    @(RNAProperty @field)(
      group = "default",
      label = "Second Key",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup2")
    secondKey: String
)
