/*
 * Adapts a two-sided joined function into a Kafka Streams transformer supplier. Each incoming
 * connected-stream value goes to either the main-stream or the side-stream function, depending on
 * its side. Every record that function produces is forwarded downstream under the input key. Each
 * get call builds a fresh transformer with its own processor context, which init must set before
 * transform runs.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.suite.internal.KafkaConnectedStream
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext

private[suite] class KafkaStreamsStatelessCoFunction(enabler: AtomicJoinedFunction)
    extends TransformerSupplier[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

  private val CoProcess = () =>
    new Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

      @transient private var context: ProcessorContext = _

      // The returned closure reads context only when it is invoked, so it sees whatever init
      // stored, not the initial null.
      private val materializeStream = (f: AtomicFunction) =>
        (key: Bytes, record: NewRadicalRecord) =>
          f.function
            .apply(record, None, None, None)
            .materialize
            .foreach(context.forward[Bytes, NewRadicalRecord](key, _))

      override def init(context: ProcessorContext): Unit =
        this.context = context

      override def transform(key: Bytes, value: KafkaConnectedStream): KeyValue[Bytes, NewRadicalRecord] = {
        val materializedFun =
          // Left values go to onMainStream, and every other value goes to onSideStream.
          if (value.isLeft) {
            materializeStream(enabler.onMainStream)
          } else {
            materializeStream(enabler.onSideStream)
          }

        materializedFun(key, value.record)

        // Returning null emits nothing further, because all output already went through
        // context.forward; if the chosen function yields zero records, the input is simply
        // dropped.
        null
      }

      override def punctuate(timestamp: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}
    }

  override def get(): Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] =
    CoProcess()
}
