/*
 * Holds the deployment settings for a Kafka Streams pipeline as one immutable record, with every
 * field stored as a String apart from the optional transactional id. Each field carries
 * RNAProperty metadata: a label, an input kind and a description. The isolation level is a select
 * whose choices are two fixed label/value pairs. ParseJson builds this record by decoding the
 * pipeline JSON's "deployProperties" object with DecoderInstances.deploymentDecoder.
 */
package io.brameza.rtsae.configuration

import io.brameza.rtsae.operators.annotations.RnaDeployment
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior.PopulateFromValues
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.compulsority.OptionalProperty
import io.brameza.rtsae.operators.annotations.properties.kind.PropertyKind

/**
 * The RnaDeployment annotation tags this class with engine "kafkastreams" and a version and title.
 * Numeric settings such as parallelism, replication and commit interval stay plain strings, so the
 * class does not check them. A value like "4" is kept exactly as it was written. transactionalId
 * is an Option[String], and its OptionalProperty annotation records String as the inner type.
 */
@RnaDeployment(engine = "kafkastreams", version = "1.1.1", title = "KafkaStreams 1.1.1 Deployment configuration")
case class KafkaStreamsDeployment(
    @RNAProperty(label = "Parallelism",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Kafka Streams runtime parallelism.")
    parallelism: String,
    @RNAProperty(label = "Replication",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Kafka Streams runtime replication factor.")
    replication: String,
    @RNAProperty(label = "Auto Offset Reset",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Kafka Streams auto offset reset")
    autoOffsetReset: String,
    @RNAProperty(label = "Commit Interval",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Kafka Streams commit interval")
    commitIntervalMs: String,
    @RNAProperty(label = "Cache Buffering Size",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Kafka Streams cache max bytes buffering")
    cacheMaxBytesBuffering: String,
    @RNAProperty(label = "Commit Interval",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Clean Kafka Streams app state")
    cleanUpStatesOnStartup: String,
    @RNAProperty(label = "Isolation Level",
                 kind = PropertyKind.SELECT_PROPERTY,
                 description = "Consumers reading mode on commit of other consumers.")
    @PopulateFromValues(target = PopulationTarget.POPULATE_VALUES,
                        labels = Array("READ_UNCOMMITTED", "READ_COMMITTED"),
                        values = Array("read_uncommitted", "read_committed"))
    isolationLevel: String,
    @RNAProperty(label = "Acks",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "How many should acknowledge writings to producer")
    acks: String,
    @RNAProperty(label = "Transaction IDs",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "Define this to enable transactions.")
    @OptionalProperty(innerType = "String")
    transactionalId: Option[String]
)
