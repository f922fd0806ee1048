/*
 * Holds the settings for a time-windowed aggregation operator as one immutable record, with no
 * logic of its own. Each field carries annotations that describe how it is presented as a
 * property: its kind (select, checkbox or text), its label, and where its choices come from.
 * Choices come from the "inputGroup1" input fields, the "outputGroup1" output fields, or fixed
 * value lists. Only groupByFields is marked optional; the other fields carry no such marker.
 */
package io.brameza.rtsae.operators.analytics.aggregators.configuration

import io.brameza.rtsae.operators.annotations._
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind._
import io.brameza.rtsae.operators.annotations.properties.compulsority._
import io.brameza.rtsae.operators.annotations.properties.behavior._
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget._

/**
 * All the values are plain strings rather than typed values. The checkbox flags assignTimestamp
 * and mergeIntermediateResult are strings, windowTime is text with its unit held separately in
 * windowTimeUnit, and aggregationType is one of the listed names such as "Sum". Any code that uses
 * these values must parse them itself. The value lists double as labels, so adding an option means
 * adding it to both arrays. outputFields is the only field populated from both groups: indices
 * come from the output group and values from the input group.
 */
@RnaConfiguration("Window")
final case class WindowProperties(
    @RNAProperty(
      group = "default",
      kind = SELECT_PROPERTY,
      label = "Group By Fields",
      description = "The keys used for aggregation e.g. (f1, f2, f3 ...)"
    )
    @PopulateFromInput(target = POPULATE_VALUES, value = "inputGroup1")
    @OptionalProperty
    groupByFields: List[String],
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Aggregation field",
                 description = "The input field used for the aggregation")
    @PopulateFromInput(target = POPULATE_VALUES, value = "inputGroup1")
    aggregationField: String,
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Aggregation Type",
                 description = "The type of requested aggregation")
    @PopulateFromValues(target = POPULATE_VALUES,
                        labels = Array[String]("Sum", "Count", "Min", "Max", "Mean"),
                        values = Array[String]("Sum", "Count", "Min", "Max", "Mean"))
    aggregationType: String,
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Timestamp field",
                 description = "The input field used to chronologically order the events")
    @PopulateFromInput(target = POPULATE_VALUES, value = "inputGroup1")
    timestampField: String,
    @RNAProperty(group = "default", kind = CHECKBOX_PROPERTY, label = "Assign Timestamp", description = "Whether to assign timestamp")
    assignTimestamp: String,
    @RNAProperty(group = "default", kind = CHECKBOX_PROPERTY, label = "Incremental Window", description = "Is incremental window ok")
    mergeIntermediateResult: String,
    @RNAProperty(group = "default",
                 kind = TEXT_PROPERTY,
                 label = "Window Length",
                 description = "The window time length (use range for unit)")
    windowTime: String,
    @RNAProperty(group = "default", kind = SELECT_PROPERTY, label = "Time Unit", description = "The window time unit")
    @PopulateFromValues(
      target = POPULATE_VALUES,
      labels = Array[String]("Millisecond", "Second", "Minute", "Hour", "Day", "Week", "Month", "Year"),
      values = Array[String]("Millisecond", "Second", "Minute", "Hour", "Day", "Week", "Month", "Year")
    )
    windowTimeUnit: String,
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Output Timestamp Field",
                 description = "The output field used for timestamp")
    @PopulateFromOutput(target = POPULATE_VALUES, value = "outputGroup1")
    outputTimestampField: String,
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Output Aggregation Field",
                 description = "The output field used for Output Aggregation")
    @PopulateFromOutput(target = POPULATE_VALUES, value = "outputGroup1")
    outputAggregationField: String,
    @RNAProperty(group = "default",
                 kind = SELECT_PROPERTY,
                 label = "Output Fields",
                 description = "Mapping between input and output fields")
    @PopulateFromOutput(target = POPULATE_INDICES, value = "outputGroup1")
    @PopulateFromInput(target = POPULATE_VALUES, value = "inputGroup1")
    outputFields: Map[String, String]
)
