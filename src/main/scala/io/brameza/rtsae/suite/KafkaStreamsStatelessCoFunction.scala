/*
 * Supplies a Kafka Streams Transformer that sends each connected-stream value to one of two atomic
 * functions. Left values go to onMainStream and the rest go to onSideStream. The chosen function
 * runs on the record with no extra arguments. Its materialized list is then forwarded record by
 * record under the original key. Output leaves only through the processor context, so init must
 * run before transform.
 */
package io.brameza.rtsae.suite

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.suite.internal.KafkaConnectedStream
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext

private[rtsae] class KafkaStreamsStatelessCoFunction(enabler: AtomicJoinedFunction)
    extends TransformerSupplier[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

  /**
   * CoProcess is a def, so each get() builds a new transformer with its own context.
   */
  override def get(): Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] = CoProcess

  private final def CoProcess: Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] =
    new Transformer[Bytes, KafkaConnectedStream, KeyValue[Bytes, NewRadicalRecord]] {

      @transient private var context: ProcessorContext = _

      private val materializeStream: AtomicFunction => (Bytes, NewRadicalRecord) => List[NewRadicalRecord] =
        f => (key, record) => f.function(record, None, None, None).materialize

      override def init(context: ProcessorContext): Unit = this.context = context

      /**
       * The central method of the [[Transformer]] API.
       * For each input received, this will enable the right
       * mapping function.
       *
       */
      override def transform(key: Bytes, value: KafkaConnectedStream): KeyValue[Bytes, NewRadicalRecord] = {
        val materializedFun =
          if (value.isLeft) materializeStream(enabler.onMainStream)
          else materializeStream(enabler.onSideStream)

        materializedFun(key, value.record).foreach(record => this.context.forward(key, record))
        // Null tells Kafka Streams there is nothing more to emit, because every record has already
        // been forwarded.
        null
      }

      override def punctuate(timestamp: Long): KeyValue[Bytes, NewRadicalRecord] = null

      override def close(): Unit = {}
    }
}
