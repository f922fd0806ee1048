/*
 * Declares the settings of the operator registered as "AggregateByKey" as one case class. Each
 * field carries an RNAProperty annotation giving its group, label, kind and description. Most
 * fields also name the input or output group whose fields fill their choices. The two
 * expected-event counts are free text, so they stay Strings here, and any numeric meaning must
 * come from whatever reads them.
 */
package io.brameza.rtsae.operators.analytics.aggregators.configuration

import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput}
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.RnaConfiguration

/**
 * Left-side fields draw their values from inputGroup1 and right-side fields from inputGroup2, so a
 * new side-specific field must name the matching group. outputFields is the only map: its keys
 * (indices) come from outputGroup1, and its values may come from either input group.
 */
@RnaConfiguration("AggregateByKey")
case class AggregateByKeyProperties(
    @RNAProperty(
      group = "default",
      label = "Left container Key",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @PopulateFromInput(value = "inputGroup1", target = PopulationTarget.POPULATE_VALUES)
    leftContainerKey: String,
    @RNAProperty(
      group = "default",
      label = "Right container Key",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @PopulateFromInput(value = "inputGroup2", target = PopulationTarget.POPULATE_VALUES)
    rightContainerKey: String,
    @RNAProperty(
      group = "default",
      label = "Left aggregation field",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @PopulateFromInput(value = "inputGroup1", target = PopulationTarget.POPULATE_VALUES)
    leftAggregationField: String,
    @RNAProperty(
      group = "default",
      label = "Right aggregation field",
      kind = PropertyKind.SELECT_PROPERTY,
      description = ""
    )
    @PopulateFromInput(value = "inputGroup2", target = PopulationTarget.POPULATE_VALUES)
    rightAggregationField: String,
    @RNAProperty(
      group = "default",
      kind = PropertyKind.TEXT_PROPERTY,
      description = "Number of expected left events",
      label = "Number of expected left events"
    )
    numberOfExpectedEventsLeft: String,
    @RNAProperty(
      group = "default",
      kind = PropertyKind.TEXT_PROPERTY,
      description = "Number of expected right events",
      label = "Number of expected right events"
    )
    numberOfExpectedEventsRight: String,
    @RNAProperty(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      description = "Mapping between input and output fields",
      label = "Output Fields"
    )
    @PopulateFromOutput(value = "outputGroup1", target = PopulationTarget.POPULATE_INDICES)
    @PopulateFromInput(value = Array("inputGroup1", "inputGroup2"), target = PopulationTarget.POPULATE_VALUES)
    outputFields: Map[String, String]
)
