/*
 * Wraps a Kafka Streams StreamsBuilder as the RadicalContext passed to deploy methods.
 */
package io.brameza.rtsae.executors

import io.brameza.rtsae.executors.models.RadicalContext
import org.apache.kafka.streams.StreamsBuilder

final case class KafkaStreamsContext(ctx: StreamsBuilder)                                                   extends RadicalContext
