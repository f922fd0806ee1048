package io.brameza.rtsae.operators.dsl.source

import io.brameza.rtsae.atomics.AtomicSystemSource
import io.brameza.rtsae.operators.dsl.DSLFinalizer

/**
  * Represents the final DSL object for a source operator.
  *
  * @param atomic the source operator.
  */
final case class SourceOperator(atomic: AtomicSystemSource) extends DSLFinalizer[AtomicSystemSource] {
  /**
   * Returns the wrapped source as is, so every call yields the same instance.
   */
  override def build: AtomicSystemSource = atomic
}
