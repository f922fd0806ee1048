/*
 * Generic supplier whose transformers run each value through a function producing an RnaCollector
 * of outputs and forward every materialized output with the input key.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.Atomics
import io.brameza.rtsae.operators.models.RnaCollector
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier}
import org.apache.kafka.streams.processor.ProcessorContext

class TransformationFunction[K, IN, OUT](enabler: Atomics[IN, RnaCollector[OUT]])
    extends TransformerSupplier[K, IN, KeyValue[K, OUT]] {

  override def get(): Transformer[K, IN, KeyValue[K, OUT]] =
    new Transformer[K, IN, KeyValue[K, OUT]] {

      // Set by init and dereferenced in transform, so init has to run first.
      @transient private var ctx: ProcessorContext = _

      override def init(context: ProcessorContext): Unit =
        ctx = context

      // Scheduled callbacks emit nothing.
      override def punctuate(timestamp: Long): KeyValue[K, OUT] = null

      override def transform(key: K, value: IN): KeyValue[K, OUT] = {

        enabler
          .function(value, None, None, None)
          .materialize
          .foreach(out => ctx.forward(key, out))

        null
      }

      override def close(): Unit = {}

    }
}
