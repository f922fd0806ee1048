/*
 * Abstract base for DSL builders whose build call returns a finished Atom subtype.
 */
package io.brameza.rtsae.operators.dsl

import io.brameza.rtsae.atomics.Atom

abstract class DSLFinalizer[T <: Atom] {

  def build: T

}
