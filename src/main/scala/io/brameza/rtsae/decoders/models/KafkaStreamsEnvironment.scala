/*
 * Holds two Kafka connection strings under backquoted, dotted configuration-key field names.
 */
package io.brameza.rtsae.decoders.models

final case class KafkaStreamsEnvironment(`kafkastreams.bootstrap.servers`: String,
                                         `kafkastreams.zookeeper.connect`: String)
