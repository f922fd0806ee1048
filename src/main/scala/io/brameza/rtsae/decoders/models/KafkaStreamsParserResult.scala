/*
 * Bundles a parsed job's connections, named executors, environment and deployment into one
 * ParserResult for Kafka Streams.
 */
package io.brameza.rtsae.decoders.models

import io.brameza.rtsae.configuration.KafkaStreamsDeployment
import io.brameza.rtsae.deployments.models.ParserResult
import io.brameza.rtsae.executors.Executor

/**
 * connections keeps order and allows duplicate pairs, while operators holds one Executor per key.
 */
final case class KafkaStreamsParserResult(connections: List[(String, String)],
                                          operators: Map[String, Executor],
                                          env: KafkaStreamsEnvironment,
                                          deployments: KafkaStreamsDeployment,
                                          jobName: String)
    extends ParserResult
