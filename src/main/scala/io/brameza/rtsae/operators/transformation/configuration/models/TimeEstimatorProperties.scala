/*
 * Holds the settings of a "TimeEstimator" operator, with annotations that mark each setting as a
 * select property and name where its choices come from. The time function offers the fixed values
 * "day" and "hour". The target field's choices come from "inputGroup1". The output mapping takes
 * its keys from "outputGroup1" indices and its values from "inputGroup1".
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput, PopulateFromValues}
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

/**
 * Each annotation is wrapped with the field meta-annotation so Scala places it on the generated
 * field instead of only on the constructor parameter, where field reflection would miss it.
 */
@RnaConfiguration("TimeEstimator")
case class TimeEstimatorProperties(
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Time Function",
      description = "Apply a time function to the outcome."
    )
    @(PopulateFromValues @field)(
      target = PopulationTarget.POPULATE_VALUES,
      labels = Array("Day", "Hour"),
      values = Array("day", "hour")
    )
    functionType: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Probability Value",
      description = "Key in order to execute funtion"
    )
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    inputTargetField: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Output Mappings",
      description = "Values to be mirrored to output"
    )
    @(PopulateFromOutput @field)(target = PopulationTarget.POPULATE_INDICES, value = "outputGroup1")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    outputFields: Map[String, String]
)
