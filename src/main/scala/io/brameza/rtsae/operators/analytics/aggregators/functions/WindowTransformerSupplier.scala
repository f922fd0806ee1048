/*
 * Supplies Kafka Streams with WindowTransformer instances bound to the named store.
 */
package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.analytics.aggregators.model._
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, TransformerSupplier, Windowed}

private[aggregators] class WindowTransformerSupplier[K, V](storeName: String)
    extends TransformerSupplier[Windowed[K], V, KeyValue[ComposedKey[K], V]] {
  /**
   * Returns a new transformer per call, so each task keeps its own last-emitted window.
   */
  override def get(): Transformer[Windowed[K], V, KeyValue[ComposedKey[K], V]] =
    new WindowTransformer[K, V](storeName)
}
