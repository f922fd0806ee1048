/*
 * Pairs a key with its window end time, so a store entry is unique per key and window.
 */
package io.brameza.rtsae.operators.analytics.aggregators.model

import io.brameza.rtsae.common.serde.InternalSerdes
import org.apache.kafka.common.serialization.Serde

private[aggregators] object ComposedKey {
  def serDes[K](): Serde[ComposedKey[K]] = InternalSerdes[ComposedKey[K]]
}

final private[aggregators] case class ComposedKey[K](value: K, windowEndTime: Long)
