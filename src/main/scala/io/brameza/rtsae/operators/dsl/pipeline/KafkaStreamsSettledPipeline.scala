/*
 * Turns a user-supplied transformation of the main record stream, given the builder and operator
 * name, into a pipeline operator whose atomic step carries this descriptor and optional metadata.
 * The wrapped function unpacks the enricher and never reads the three optional states.
 */
package io.brameza.rtsae.operators.dsl.pipeline

import io.brameza.rtsae.atomics.{AtomicKafkaStreamsPipeline, KafkaStreamsPipelineEnricher}
import io.brameza.rtsae.executors.models.MetaInformation
import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.kstream.KStream

final case class KafkaStreamsSettledPipeline(functionDescriptor: String) {

  def implements(pipelineFunctions: (StreamsBuilder, KStream[Bytes, NewRadicalRecord], String) => KStream[Bytes,
                                                                                                          NewRadicalRecord],
                 additionalInfo: MetaInformation = MetaInformation.empty) =
    KafkaStreamsPipelineOperator(new AtomicKafkaStreamsPipeline {
      // The three optional state arguments are ignored, which matches isStateful reporting false,
      // so no state is ever passed to the user function.
      override def function: (KafkaStreamsPipelineEnricher,
                              Option[RadicalState],
                              Option[RadicalState],
                              Option[RadicalState]) => KStream[Bytes, NewRadicalRecord] = (in, _, _, _) => {
        // Destructures the enricher into the builder, stream and name the user function expects,
        // passed in that same order.
        val KafkaStreamsPipelineEnricher(builder, mainStream, operatorName) = in
        pipelineFunctions(builder, mainStream, operatorName)
      }

      override def descriptor: String = functionDescriptor

      override def isStateful: Boolean = false

      override def additionalProperties: MetaInformation = additionalInfo
    })

}
