/*
 * Wraps a Kafka Streams builder, one or two streams of NewRadicalRecord keyed by Bytes, and an
 * operator id into enricher case classes, then fixes the generic pipeline definitions to those
 * enricher types. The overloaded factory returns the single-stream enricher when given only a main
 * stream and the co-stream enricher when a side stream is added.
 */
package io.brameza.rtsae.atomics

import io.brameza.rtsae.atomics.models.{CoEnrichedStream, EnrichedStream}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.kstream.KStream

private[rtsae] object KafkaStreamsEnricher {

  /**
   * Used when no side stream is passed; the three arguments are stored unchanged in the case
   * class.
   */
  def apply(builder: StreamsBuilder, mainStream: KStream[Bytes, NewRadicalRecord], operatorId: String) =
    KafkaStreamsPipelineEnricher(builder, mainStream, operatorId)

  /**
   * The compiler picks this overload by the extra side-stream argument; main and side streams keep
   * their positions in the result.
   */
  def apply(builder: StreamsBuilder,
            mainStream: KStream[Bytes, NewRadicalRecord],
            sideStream: KStream[Bytes, NewRadicalRecord],
            operatorId: String) =
    KafkaStreamsCoPipelineEnricher(builder, mainStream, sideStream, operatorId)

}

sealed case class KafkaStreamsPipelineEnricher(builder: StreamsBuilder,
                                               mainStream: KStream[Bytes, NewRadicalRecord],
                                               operatorId: String)
    extends EnrichedStream[KStream[Bytes, NewRadicalRecord]]

sealed case class KafkaStreamsCoPipelineEnricher(builder: StreamsBuilder,
                                                 mainStream: KStream[Bytes, NewRadicalRecord],
                                                 sideStream: KStream[Bytes, NewRadicalRecord],
                                                 operatorId: String)
    extends CoEnrichedStream[KStream[Bytes, NewRadicalRecord]]

/**
 * Pins the co-pipeline definition to the two-stream enricher and to KStream values keyed by Bytes.
 */
trait AtomicKafkaStreamsCoPipeline
    extends AtomicCoPipelineDefinition[KafkaStreamsCoPipelineEnricher, KStream[Bytes, NewRadicalRecord]]

trait AtomicKafkaStreamsPipeline
    extends AtomicPipelineDefinition[KafkaStreamsPipelineEnricher, KStream[Bytes, NewRadicalRecord]]
