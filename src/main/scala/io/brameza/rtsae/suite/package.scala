/*
 * Adds implicit conversions from the engine-neutral SeamlessStream and RadicalContext to Kafka
 * Streams types. They downcast to the Kafka-specific classes and read out the wrapped stream or
 * builder.
 */
package io.brameza.rtsae

import io.brameza.rtsae.executors.KafkaStreamsContext
import io.brameza.rtsae.executors.KafkaStreamsStream
import io.brameza.rtsae.executors.models.{RadicalContext, SeamlessStream}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.kstream.KStream

package object suite {

  // Kafka Streams engine specific implicit methods to convert
  // a general [[RadicalContext]] and [[SeamlessStream]] into engine specific types
  implicit class SeamlessStreamConversions(seamlessStream: SeamlessStream) {
    def toNewRadicalRecordStream: KStream[Bytes, NewRadicalRecord] =
      // A non-KafkaStreamsStream fails here with ClassCastException. The type arguments are erased
      // and unchecked, so a key or value mismatch appears only later, when the elements are used.
      seamlessStream.asInstanceOf[KafkaStreamsStream[Bytes, NewRadicalRecord]].stream

    def toStream[K, IN]: KStream[K, IN] = seamlessStream.asInstanceOf[KafkaStreamsStream[K, IN]].stream
  }

  implicit class RadicalContextConversion(radicalContext: RadicalContext) {
    /**
     * A context that is not a KafkaStreamsContext throws ClassCastException.
     */
    def toKafkaStreamContext: StreamsBuilder = radicalContext.asInstanceOf[KafkaStreamsContext].ctx
  }

}
