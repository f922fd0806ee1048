package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput, PopulateFromValues}
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

// property annotations are targeted at the backing fields, where they are read
@RnaConfiguration("Join")
final case class JoinProperties(
    @(RNAProperty @field)(group = "default", label = "First Timestamp",
      kind = PropertyKind.SELECT_PROPERTY, description = "")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup1"))
    firstTimestamp: String,
    @(RNAProperty @field)(group = "default", label = "Second Timestamp",
      kind = PropertyKind.SELECT_PROPERTY, description = "")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup2"))
    secondTimestamp: String,
    @(RNAProperty @field)(group = "default", label = "Assign Timestamps",
      kind = PropertyKind.CHECKBOX_PROPERTY, description = "Whether to enable event time.")
    enableEventTime: String,
    @(RNAProperty @field)(group = "default", label = "First Key",
      kind = PropertyKind.SELECT_PROPERTY, description = "")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup1"))
    leftKey: String,
    @(RNAProperty @field)(group = "default", label = "Second Key",
      kind = PropertyKind.SELECT_PROPERTY, description = "")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup2"))
    rightKey: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Output Mappings",
      description = "Values to be mirrored to output")
    @(PopulateFromOutput @field)(target = PopulationTarget.POPULATE_INDICES, value = "outputGroup1")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup1", "inputGroup2"))
    outputFields: Map[String, String],
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Join Strategy",
      description = "Select the proper Join Strategy")
    @(PopulateFromValues @field)(target = PopulationTarget.POPULATE_VALUES,
      values = Array("Inner", "LeftOuter", "RightOuter", "FullOuter"),
      labels = Array("Inner", "LeftOuter", "RightOuter", "FullOuter"))
    joinType: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Upsert Strategy on States",
      description = "Upsertion applies whenever the users want to update as tables or append as a log")
    @(PopulateFromValues @field)(target = PopulationTarget.POPULATE_VALUES,
      values = Array("ToNone", "ToLeft", "ToRight", "ToBoth"),
      labels = Array("ToNone", "ToLeft", "ToRight", "ToBoth"))
    upsertionStrategy: String,
    @(RNAProperty @field)(group = "default", label = "Emit Outer Events.",
      kind = PropertyKind.CHECKBOX_PROPERTY,
      description = "If false, the events are bufferized until their counterpart comes.")
    emitOuters: String
)
