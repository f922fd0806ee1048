/*
 * Supplies Kafka Streams transformers that run a joined function over a connected stream, choosing
 * its main-stream or side-stream function by whether each value is a Left. Both sides share one
 * key-value store. init must run before transform, since transform uses the context and store it
 * sets. Each input's materialized results are forwarded one by one under the input key.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.common.states.KafkaStreamsValueState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.suite.internal.KafkaConnectedStream
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext
import org.apache.kafka.streams.state.KeyValueStore

private[suite] class KafkaStreamSingleStateCoFunction(enabler: AtomicJoinedFunction, stateName: String)
    extends TransformerSupplier[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

  /**
   * Each call builds a new transformer with its own context and store fields, so every get returns
   * a separate instance.
   */
  final private val CoProcess = () =>
    new Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

      private var context: ProcessorContext          = _
      private var buffer: KeyValueStore[String, NewRadicalRecord] = _

      // Curried so the chosen side's function and the store are bound first, leaving a (key,
      // record) function. Both sides read and write the same state entry, named from the key's
      // hashCode, so each stream sees the other's updates.
      final private val materializedEnablerFunction: (AtomicFunction, KeyValueStore[String, NewRadicalRecord]) => (Bytes, NewRadicalRecord) => List[NewRadicalRecord]  = (
          atomic: AtomicFunction,
          state: KeyValueStore[String, NewRadicalRecord]
      ) =>
        (key: Bytes, record: NewRadicalRecord) => {
          val valueState = KafkaStreamsValueState(s"${key.hashCode}}", state)
          // A key seen for the first time starts from the initial value of the joined function.
          if (valueState.get.isEmpty) enabler.initStateValue.foreach(valueState.update)
          atomic.function(record, Some(valueState), None, None).materialize
        }

      override def init(processorContext: ProcessorContext): Unit = {
        this.context = processorContext
        buffer = context.getStateStore(stateName).asInstanceOf[KeyValueStore[String, NewRadicalRecord]]
      }

      override def transform(key: Bytes, value: KafkaConnectedStream): KeyValue[Bytes, NewRadicalRecord] = {
        val enablerFunction: (Bytes, NewRadicalRecord) => List[NewRadicalRecord] =
          if (value.isLeft) materializedEnablerFunction(enabler.onMainStream, buffer)
          else materializedEnablerFunction(enabler.onSideStream, buffer)

        enablerFunction(key, value.record).foreach(context.forward(key, _))

        // results are forwarded through the context, nothing is returned downstream
        null
      }

      override def punctuate(l: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}
    }

  override def get(): Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] = CoProcess()
}
