/*
 * Holds the settings of a keyed, windowed aggregation in one immutable case class whose
 * constructor parameters also serve as an annotated form description. Every parameter carries an
 * RNAProperty annotation in the "default" group. Most parameters also carry a PopulateFrom
 * annotation naming where their choices come from: the input group "inputGroup1", the output group
 * "outputGroup1", or a fixed list of labels and values. The @field meta-annotation places these
 * annotations on the generated fields rather than on the constructor parameters, so code that
 * reads them by reflection must look at the fields. No code here checks or converts any value;
 * each is stored exactly as given.
 */
package io.brameza.rtsae.operators.analytics.aggregators.configuration

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromInput, PopulateFromOutput, PopulateFromValues}
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

/**
 * There are ten settings, all plain Strings except outputFields, which is a String-to-String map.
 * Nothing here parses windowTime: it is free text, and its unit is held separately in
 * windowTimeUnit. The eight stored values of windowTimeUnit equal their labels, so picking
 * "Minute" stores "Minute". aggregationType instead stores a lowercase value under a capitalised
 * label, so picking "Mean" stores "mean". assignTimestamp is a checkbox property yet is typed
 * String, so whatever reads it must interpret the text. outputFields is the only parameter with
 * two population sources: output field names fill its indices, and input field names fill its
 * values.
 */
@RnaConfiguration("KeyedWindowAggregator")
@Deprecated
final case class KeyedWindowAggregatorProperties(
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Aggregation field",
                                                    description = "The input field used for the aggregation"
                                                  )
                                                  @(PopulateFromInput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "inputGroup1"
                                                  )
                                                  aggregationField: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.TEXT_PROPERTY,
                                                    label = "Window Length",
                                                    description = "The window time length (use range for unit)"
                                                  )
                                                  windowTime: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Group By",
                                                    description = "The key used for aggregation"
                                                  )
                                                  @(PopulateFromInput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "inputGroup1"
                                                  )
                                                  groupByField: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Timestamp field",
                                                    description = "The input field used to chronologically order the events"
                                                  )
                                                  @(PopulateFromInput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "inputGroup1"
                                                  )
                                                  timestampField: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Aggregation Type",
                                                    description = "The type of requested aggregation"
                                                  )
                                                  @(PopulateFromValues @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    labels = Array("Sum", "Count", "Min", "Max", "Mean"),
                                                    values = Array("sum", "count", "min", "max", "mean")
                                                  )
                                                  aggregationType: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Time Unit",
                                                    description = "The window time unit"
                                                  )
                                                  @(PopulateFromValues @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    labels = Array("Millisecond",
                                                                   "Second",
                                                                   "Minute",
                                                                   "Hour",
                                                                   "Day",
                                                                   "Week",
                                                                   "Month",
                                                                   "Year"),
                                                    values = Array("Millisecond",
                                                                   "Second",
                                                                   "Minute",
                                                                   "Hour",
                                                                   "Day",
                                                                   "Week",
                                                                   "Month",
                                                                   "Year")
                                                  )
                                                  windowTimeUnit: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Output Timestamp Field",
                                                    description = "The output field used for emission timestamp"
                                                  )
                                                  @(PopulateFromOutput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "outputGroup1"
                                                  )
                                                  outputTimestampField: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Output Aggregation Field",
                                                    description = "The output field used for Output Aggregation"
                                                  )
                                                  @(PopulateFromOutput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "outputGroup1"
                                                  )
                                                  outputAggregationField: String,
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.SELECT_PROPERTY,
                                                    label = "Output Mappings",
                                                    description = "Values to be mirrored to output"
                                                  )
                                                  @(PopulateFromOutput @field)(
                                                    target = PopulationTarget.POPULATE_INDICES,
                                                    value = "outputGroup1"
                                                  )
                                                  @(PopulateFromInput @field)(
                                                    target = PopulationTarget.POPULATE_VALUES,
                                                    value = "inputGroup1"
                                                  )
                                                  outputFields: Map[String, String],
                                                  @(RNAProperty @field)(
                                                    group = "default",
                                                    kind = PropertyKind.CHECKBOX_PROPERTY,
                                                    label = "Assign Timestamp",
                                                    description = "Whether to assign timestamp"
                                                  )
                                                  assignTimestamp: String
)
