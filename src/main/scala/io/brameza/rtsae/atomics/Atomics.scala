package io.brameza.rtsae.atomics

import io.brameza.rtsae.operators.models._
import io.brameza.rtsae.operators.radicalrecord.RadicalRecord

private[rtsae] trait Atomics[IN, OUT] extends Atom {

  /**
   * Called with the input and up to three optional states. Any of them may be None, so
   * implementations must cope with missing state.
   */
  def function: (IN, Option[RadicalState], Option[RadicalState], Option[RadicalState]) => OUT
}

private[rtsae] object Atomics extends Serializable {

  final val innerFunctionSuffix = "sub-function"
}

private[rtsae] trait Atom extends Serializable {

  /**
   * Textual representation of the defined computation.
   * It corresponds to a single step of an RTSAE pipeline.
   */
  def descriptor: String

  def isStateful: Boolean
}

/**
 * Fixes the output to a collector of RadicalRecord and leaves the input type open.
 */
private[rtsae] trait AtomicIN2RadicalRecord[IN] extends Atomics[IN, RnaCollector[RadicalRecord]]

private[rtsae] trait AtomicRadicalRecord2IN[OUT] extends Atomics[RadicalRecord, RnaCollector[OUT]]
