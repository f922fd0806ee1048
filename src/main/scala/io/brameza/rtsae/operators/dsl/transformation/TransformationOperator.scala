package io.brameza.rtsae.operators.dsl.transformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.dsl.DSLFinalizer

/**
 * Final builder for a Transformation Operator.
 * @param atomic the [[AtomicFunction]] representing the concrete transformation operator.
 */
final case class TransformationOperator(atomic: AtomicFunction) extends DSLFinalizer[AtomicFunction] {
  /**
   * Returns the wrapped function unchanged, so repeated calls yield the same instance.
   */
  def build(): AtomicFunction = atomic
}
