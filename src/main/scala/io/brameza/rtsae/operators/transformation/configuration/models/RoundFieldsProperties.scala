package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromValues}
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

// property annotations are targeted at the backing fields, where they are read
@RnaConfiguration("RoundFields")
final case class RoundFieldsProperties(
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.TEXT_PROPERTY,
      label = "Number of Digits to Retain",
      description = "The number of decimal digits to be preserve along rounding.")
    digits: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Rounding Strategy",
      description = "Rounding either to lower (Floor) or higher (Ceiling) multiple. Default is Ceiling")
    @(PopulateFromValues @field)(target = PopulationTarget.POPULATE_VALUES,
      values = Array("ceiling", "floor"),
      labels = Array("Ceiling", "Floor"))
    roundMode: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Fields to Round Off",
      description = "Fields to be rounded off in output")
    @(PopulateFromInput @field)(target = PopulationTarget.POPULATE_VALUES, value = Array("inputGroup1"))
    impliedFields: List[String]
)
