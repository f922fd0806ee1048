/*
 * Wraps a Kafka Streams KStream as a SeamlessStream, whose type hides its key and value types.
 */
package io.brameza.rtsae.executors

import org.apache.kafka.streams.kstream.KStream
import io.brameza.rtsae.executors.models.SeamlessStream

final case class KafkaStreamsStream[K, T](stream: KStream[K, T])                                              extends SeamlessStream
