/*
 * Describes the settings of a Kafka-backed source as an immutable case class whose constructor
 * fields double as a form description. Each field carries annotation metadata: RNAProperty gives
 * its group, widget kind, label and help text, and PopulateFromValues fixes the choices of a
 * select. PopulateFromOutput instead takes the choices from the output group named "outputGroup1".
 * OptionalProperty marks timestampField, the only field typed as an Option. EnvironmentProperty
 * ties bootstrapServers to the key "bootstrap.servers" rather than to a form widget, since that
 * field has no RNAProperty.
 */
package io.brameza.rtsae.operators.source.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.{EnvironmentProperty, RNAProperty}
import io.brameza.rtsae.operators.annotations.properties.compulsority.OptionalProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.behavior.{PopulateFromOutput, PopulateFromValues}
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

import scala.annotation.meta.field

@RnaConfiguration("SystemSource")
final case class KafkaSourceProperties(
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.TEXT_PROPERTY,
      label = "Topic",
      description = "The kafka topic"
    )
    topic: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.TEXT_PROPERTY,
      label = "Group ID",
      description = "ID of the consumer group"
    )
    groupId: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.CHECKBOX_PROPERTY,
      label = "Enabling Auto Commit",
      description = "If Flink checkpointing is ON, then, this property will be ignored."
    )
    enableAutoCommit: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Auto Offsets Reset",
      description = "This property will work only when is not possible to find a valid offset for the given group.id."
    )
    @(PopulateFromValues @field)(
      target = PopulationTarget.POPULATE_VALUES,
      labels = Array("Latest", "Earliest", "None"),
      values = Array("latest", "earliest", "none")
    )
    autoOffsetReset: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.CHECKBOX_PROPERTY,
      label = "Search always for offsets",
      description = "If this property is not set, auto.offset.reset is the working policy."
    )
    groupIdOffsets: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Isolation Level",
      description = "If the consumer reads transaction messages, choose to wait for all committed or none"
    )
    @(PopulateFromValues @field)(
      target = PopulationTarget.POPULATE_VALUES,
      labels = Array("READ_COMMITTED", "READ_UNCOMMITTED"),
      values = Array("read_committed", "read_uncommitted")
    )
    isolationLevel: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.CHECKBOX_PROPERTY,
      label = "Enable Event Time",
      description = "Use event time for the stream"
    )
    enableEventTime: String,
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Timestamp Input Field",
      description = "The field used for generating timestamps"
    )
    @(PopulateFromOutput @field)(target = PopulationTarget.POPULATE_VALUES, value = "outputGroup1")
    @(OptionalProperty @field)
    timestampField: Option[String],
    @(RNAProperty @field)(
      group = "default",
      kind = PropertyKind.SELECT_PROPERTY,
      label = "Serialization/Deserialization Strategy",
      description = "Choose the serialization/deserialization strategy"
    )
    @(PopulateFromValues @field)(
      target = PopulationTarget.POPULATE_VALUES,
      labels = Array("Binary", "Json"),
      values = Array("binary", "json")
    )
    serDeStrategy: String,
    @(EnvironmentProperty @field)(name = "bootstrap.servers")
    bootstrapServers: String
)
