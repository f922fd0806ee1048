package io.brameza.rtsae.operators.dsl.pipeline

import io.brameza.rtsae.atomics.{AtomicKafkaStreamsCoPipeline, KafkaStreamsCoPipelineEnricher}
import io.brameza.rtsae.executors.models.MetaInformation
import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.kstream._

/**
 * Class to abstract the creation of the CoPipeline function and the overall Atomic operator.
 * @param functionDescriptor a brief description about what the CoPipeline does.
 */
case class KafkaStreamsSettledCoPipeline(functionDescriptor: String) {

  /**
   * Method to generate a [[io.brameza.rtsae.operators.dsl.pipeline.KafkaStreamsCoPipelineOperator]] by specifying the CoPipeline function.
   * @param additionalInfo multiple info represented like a [[io.brameza.rtsae.executors.models.MetaInformation]] object.
   * @param coPipelineFunction the following function:
   *
   *{{{
   *  (builder: StreamsBuilder, mainStream: KStream[Bytes, NewRadicalRecord], sideStream: KStream[Bytes, NewRadicalRecord], operatorId: String) => KStream[Bytes, NewRadicalRecord]
   *}}}
   *
   *  Which generalizes a Pipeline function in the case where more than one
   *  input stream come into play.
   *
   *  The builder, the mainStream, the sideStream and the operator id are provided by
   *  the framework. It is the user's responsibility to write the necessary
   *  code to materialize the logic behind the copipeline by using directly the
   *  KafkaStreams DSL and return the transformed KStream
   * @return the [[io.brameza.rtsae.operators.dsl.pipeline.KafkaStreamsCoPipelineOperator]] obtained.
   */
  def implements(
      coPipelineFunction: (StreamsBuilder,
                           KStream[Bytes, NewRadicalRecord],
                           KStream[Bytes, NewRadicalRecord],
                           String) => KStream[Bytes, NewRadicalRecord],
      additionalInfo: MetaInformation = MetaInformation.empty
  ): KafkaStreamsCoPipelineOperator = {
    // an anonymous class is created to wrap the functionality of the new operator
    val coPipeline = new AtomicKafkaStreamsCoPipeline {

      /**
       * Pipeline function needed to process the data; the states are ignored.
       */
      override def function: (KafkaStreamsCoPipelineEnricher,
                              Option[RadicalState],
                              Option[RadicalState],
                              Option[RadicalState]) => KStream[Bytes, NewRadicalRecord] = {
        (in, _, _, _) =>
          // The enricher is taken apart by position, so the third field is always treated as the
          // side stream and the fourth as the operator id. A null enricher fails here with a
          // MatchError before the user function runs.
          val KafkaStreamsCoPipelineEnricher(builder, mainStream, sideStream, operatorName) = in
          // All three state arguments are dropped, which matches isStateful returning false: the
          // user function never sees any RadicalState. Main and side streams keep their order when
          // passed on, so swapping them would swap their roles in the user's logic. The KStream
          // the user returns is handed back as is.
          coPipelineFunction(builder, mainStream, sideStream, operatorName)
      }

      /**
       * Description of the function.
       */
      override def descriptor: String = functionDescriptor

      /**
       * Flag to state if the operators depends to a state or not.
       */
      override def isStateful: Boolean = false

      /**
       * Additional properties describing the operator.
       */
      override def additionalProperties: MetaInformation = additionalInfo
    }

    // the new operator is wrapped into a KafkaStreamsCoPipelineOperator
    KafkaStreamsCoPipelineOperator(coPipeline)
  }
}
