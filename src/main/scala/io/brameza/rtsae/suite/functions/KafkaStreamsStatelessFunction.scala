/*
 * Wraps a single function as a Kafka Streams transformer supplier. Each record is passed to the
 * function, and every resulting record is forwarded downstream with the original key. Each get
 * call yields a new transformer, whose context comes from init.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext

private[suite] class KafkaStreamsStatelessFunction(enabler: AtomicFunction)
    extends TransformerSupplier[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] {

  private val processFunction = () =>
    new Transformer[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] {

      private var context: ProcessorContext = _

      override def init(context: ProcessorContext): Unit =
        this.context = context

      override def transform(key: Bytes, value: NewRadicalRecord): KeyValue[Bytes, NewRadicalRecord] = {

        enabler.function
          .apply(value, None, None, None)
          .materialize
          .foreach(context.forward[Bytes, NewRadicalRecord](key, _))

        // Null tells Kafka Streams not to emit a pair from the return value; the outputs were
        // already forwarded above, so one input can yield zero, one or many records.
        null
      }

      override def punctuate(timestamp: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}
  }

  override def get(): Transformer[Bytes, NewRadicalRecord, KeyValue[Bytes, NewRadicalRecord]] = processFunction()
}
