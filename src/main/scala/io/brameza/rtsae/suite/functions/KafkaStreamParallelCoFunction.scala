/*
 * Joins a main and a side stream through two shared key-value stores. transform runs onMainStream
 * for left-flagged inputs and onSideStream otherwise, passes both stores wrapped as list states,
 * and forwards each result under the input key. init must run first so that the stores are bound.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.common.states.KafkaStreamsListState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.suite.internal.KafkaConnectedStream
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext
import org.apache.kafka.streams.state.KeyValueStore

private[suite] class KafkaStreamParallelCoFunction(
    enabler: AtomicJoinedFunction,
    leftStateName: String,
    rightStateName: String
) extends TransformerSupplier[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

  /**
   * Each call creates a new Transformer with its own context and store fields, so get returns a
   * separate instance every time.
   */
  final private val CoProcess = () =>
    new Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

      type State = KeyValueStore[String, NewRadicalRecord]

      type MaterializedFunction = (Bytes, NewRadicalRecord) => List[NewRadicalRecord]

      private var context: ProcessorContext = _

      private var leftBuffer: State = _

      private var rightBuffer: State = _

      // Curries the chosen atomic function with both stores into a per-record function, and
      // materialize turns its output into the list of records to forward.
      private val materializedEnablerFunction: (AtomicFunction, State, State) => MaterializedFunction =
        (atomic: AtomicFunction, leftState: State, rightState: State) =>
          (key: Bytes, record: NewRadicalRecord) =>
            atomic
              .function(
                record,
                None,
                Some(KafkaStreamsListState(s"${key.hashCode()}_${System.nanoTime()}", leftState)),
                Some(KafkaStreamsListState(s"${key.hashCode()}_${System.nanoTime()}", rightState))
            )
              .materialize

      @SuppressWarnings(Array("org.wartremover.warts.Null"))
      override def init(context0: ProcessorContext): Unit = {
        this.context = context0

        // A store that is not a KeyValueStore fails here with a ClassCastException, and the String
        // and NewRadicalRecord type arguments are unchecked.
        leftBuffer = context.getStateStore(leftStateName).asInstanceOf[State]
        rightBuffer = context.getStateStore(rightStateName).asInstanceOf[State]
      }

      @SuppressWarnings(Array("org.wartremover.warts.Null"))
      override def transform(key: Bytes, value: KafkaConnectedStream): KeyValue[Bytes, NewRadicalRecord] = {

        val enablerFunction =
          if (value.isLeft) materializedEnablerFunction(enabler.onMainStream, leftBuffer, rightBuffer)
          else materializedEnablerFunction(enabler.onSideStream, leftBuffer, rightBuffer)

        enablerFunction(key, value.record)
          .foreach(context.forward(key, _))

        // Results have already gone out through context.forward, so null tells Kafka Streams to
        // emit nothing more for this input.
        null
      }

      @SuppressWarnings(Array("org.wartremover.warts.Null"))
      override def punctuate(timestamp: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}

    }

  @SuppressWarnings(Array("org.wartremover.warts.Overloading"))
  override def get(): Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] =
    CoProcess()
}
