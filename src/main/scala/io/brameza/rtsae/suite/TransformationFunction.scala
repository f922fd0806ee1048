/*
 * Supplies Kafka Streams Transformers that apply the enabler's function to each value and forward
 * every materialized output under the input key. An empty result forwards nothing, and several
 * outputs forward several records.
 */
package io.brameza.rtsae.suite

import io.brameza.rtsae.atomics.Atomics
import io.brameza.rtsae.operators.models.RnaCollector
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext

/**
 * Simple Kafka transformation function, applying the enabler to each incoming value.
 *
 * @param enabler user level operations (atomics).
 */
class TransformationFunction[K, IN, OUT](enabler: Atomics[IN, RnaCollector[OUT]])
    extends TransformerSupplier[K, IN, KeyValue[K, OUT]] {

  /**
   * Each call creates a fresh transformer holding its own context.
   */
  override def get(): Transformer[K, IN, KeyValue[K, OUT]] = new Transformer[K, IN, KeyValue[K, OUT]] {
    @transient private var ctx: ProcessorContext = _

    override def init(context: ProcessorContext): Unit = this.ctx = context

    override def punctuate(timestamp: Long): KeyValue[K, OUT] = null

    override def transform(key: K, value: IN): KeyValue[K, OUT] = {
      // ctx is set only in init, so transform depends on init running first.
      enabler.function(value, None, None, None).materialize.foreach(out => ctx.forward(key, out))
      null
    }

    override def close(): Unit = {}
  }

}
