/*
 * Holds the settings for a Kafka sink as one immutable case class, and uses annotations to attach
 * metadata to each setting. Seven fields carry RNAProperty metadata: a group, an input kind, a
 * label and a description, all in the "default" group. The three select-kind fields also carry
 * PopulateFromValues, which lists display labels and stored values. Only bootstrapServers differs:
 * it carries EnvironmentProperty with the name "bootstrap.servers" and has no RNAProperty. No code
 * runs here, so whatever reads these annotations decides how each field is filled in.
 */
package io.brameza.rtsae.operators.sink.configuration.models

import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.{EnvironmentProperty, RNAProperty}
import io.brameza.rtsae.operators.annotations.properties.behavior.PopulateFromValues
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

/**
 * The class-level RnaConfiguration tag "SystemSink" applies to all eight fields below. Every field
 * is a String with no default, so construction needs all eight values, and the checkbox field
 * enableAutoCommit is stored as text rather than Boolean. In each PopulateFromValues, the labels
 * and values arrays pair up by position, so both arrays must stay the same length and order when
 * edited. For example, the label "Earliest" maps to the stored value "earliest", and "ExactlyOnce"
 * maps to "EXACTLY_ONCE". Case-class equality compares these exact strings, so casing matters.
 */
@RnaConfiguration("SystemSink")
final case class KafkaSinkProperties(
                                      @RNAProperty(
                                        group = "default",
                                        kind = PropertyKind.TEXT_PROPERTY,
                                        label = "Topic",
                                        description = "The kafka topic"
                                      )
                                      topic: String,
                                      @RNAProperty(
                                        group = "default",
                                        kind = PropertyKind.TEXT_PROPERTY,
                                        label = "Group ID",
                                        description = "ID of the consumer group"
                                      )
                                      groupId: String,
                                      @RNAProperty(group = "default",
                                        kind = PropertyKind.CHECKBOX_PROPERTY,
                                        label = "Auto Commit",
                                        description = "Enable auto commit")
                                      enableAutoCommit: String,
                                      @RNAProperty(
                                        group = "default",
                                        kind = PropertyKind.SELECT_PROPERTY,
                                        label = "Auto Offset Reset",
                                        description = "Choose the offset when reading the topic"
                                      )
                                      @PopulateFromValues(
                                        target = PopulationTarget.POPULATE_VALUES,
                                        labels = Array("Latest", "Earliest", "None"),
                                        values = Array("latest", "earliest", "none")
                                      )
                                      autoOffsetReset: String,
                                      @RNAProperty(group = "default",
                                        kind = PropertyKind.SELECT_PROPERTY,
                                        label = "Producer Semantic Delivery",
                                        description = "Exactly once enables Transaction API at the producers (from Kafka 0.11).")
                                      @PopulateFromValues(target = PopulationTarget.POPULATE_VALUES,
                                        labels = Array("ExactlyOnce", "AtLeastOnce", "None"),
                                        values = Array("EXACTLY_ONCE", "AT_LEAST_ONCE", "NONE"))
                                      deliverySemantic: String,
                                      @RNAProperty(group = "default",
                                        kind = PropertyKind.TEXT_PROPERTY,
                                        label = "Acks",
                                        description = "How many acks after to claim commits valid")
                                      acks: String,
                                      @RNAProperty(group = "default",
                                        kind = PropertyKind.SELECT_PROPERTY,
                                        label = "Serialization/Deserialization Strategy",
                                        description = "Choose the serialization/deserialization strategy")
                                      @PopulateFromValues(
                                        target = PopulationTarget.POPULATE_VALUES,
                                        labels = Array("AvroBinary", "AvroJson", "ConfluentBinary"),
                                        values = Array("avro-binary", "avro-json", "confluent-binary")
                                      )
                                      serDeStrategy: String,
                                      @EnvironmentProperty(name = "bootstrap.servers")
                                      bootstrapServers: String)
