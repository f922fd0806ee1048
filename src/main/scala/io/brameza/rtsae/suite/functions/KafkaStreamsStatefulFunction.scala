/*
 * Supplies Kafka Streams transformers that apply one atomic function to each record, with per-key
 * state kept in a named key-value store. init must run first to capture the processor context and
 * look up the store by stateName. transform then wraps the store in a value state named from the
 * key's hashCode, runs the function, and forwards each materialized result under the original key.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.common.states.KafkaStreamsValueState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext
import org.apache.kafka.streams.state.KeyValueStore

private[suite] class KafkaStreamsStatefulFunction(enabler: AtomicFunction, stateName: String)
    extends TransformerSupplier[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] {

  final private val processFunction = () =>
    new Transformer[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] {

      private var context: ProcessorContext = _
      private var state: KeyValueStore[String, NewRadicalRecord] =
        _

      override def init(processorContext: ProcessorContext): Unit = {
        this.context = processorContext
        state = context.getStateStore(stateName).asInstanceOf[KeyValueStore[String, NewRadicalRecord]]
      }

      override def transform(key: Bytes, value: NewRadicalRecord): KeyValue[Bytes, NewRadicalRecord] = {

        // No initial value is seeded here, unlike the joined co-function, so a key seen for the
        // first time reaches the function with an empty state.
        enabler
          .function(value, Some(KafkaStreamsValueState(s"${key.hashCode}", state)), None, None)
          .materialize
          .foreach(
            context.forward(key, _)
          )

        // results are forwarded through the context, nothing is returned downstream
        null
      }

      override def punctuate(l: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}
    }

  override def get(): Transformer[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] = processFunction()
}
