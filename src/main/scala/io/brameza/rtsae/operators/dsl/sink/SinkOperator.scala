/*
 * Finalizing the DSL chain returns the wrapped system sink exactly as given.
 */
package io.brameza.rtsae.operators.dsl.sink

import io.brameza.rtsae.atomics.AtomicSystemSink
import io.brameza.rtsae.operators.dsl.DSLFinalizer

final case class SinkOperator(atomic: AtomicSystemSink) extends DSLFinalizer[AtomicSystemSink] {
  override def build: AtomicSystemSink = atomic
}
