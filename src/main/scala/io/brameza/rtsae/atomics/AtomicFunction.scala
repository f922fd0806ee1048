package io.brameza.rtsae.atomics

import io.brameza.rtsae.operators.models._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * This defines the most basic unit of computation of an RT-SAE pipeline.
 * An [[AtomicFunction]] describes a pipeline which consumes [[NewRadicalRecord]]s
 * and produce [[NewRadicalRecord]]s as result of the defined processing.
 *
 */
private[rtsae] trait AtomicFunction extends Atomics[NewRadicalRecord, RnaCollector[NewRadicalRecord]] {

  /**
   * Allows to assign the key used to partition the incoming stream.
   */
  def keyByFunction: Option[NewRadicalRecord => Any]
  def timestampAssigner: Option[NewRadicalRecord => Long]

}

object AtomicFunction extends Serializable {

  /**
   * keyByUDF and functionTimestampAssigner default to None, but isStatefulFunction has no default.
   * Callers that leave out the optional arguments must pass it by name.
   */
  def fromParamsNewRR(
      userDefinedFunction: (NewRadicalRecord,
                            Option[RadicalState],
                            Option[RadicalState],
                            Option[RadicalState]) => RnaCollector[NewRadicalRecord],
      functionDescriptor: String,
      keyByUDF: Option[NewRadicalRecord => Any] = None,
      functionTimestampAssigner: Option[NewRadicalRecord => Long] = None,
      isStatefulFunction: Boolean
  ): AtomicFunction = new AtomicFunction {

    override def function: (NewRadicalRecord,
                            Option[RadicalState],
                            Option[RadicalState],
                            Option[RadicalState]) => RnaCollector[NewRadicalRecord] =
      // Returned unwrapped, so each call goes straight to the user function.
      userDefinedFunction

    override def descriptor: String = functionDescriptor

    override def keyByFunction: Option[NewRadicalRecord => Any] = keyByUDF

    override def timestampAssigner: Option[NewRadicalRecord => Long] = functionTimestampAssigner

    // Reported as given. Nothing here checks it against whether the function reads any state.
    override def isStateful: Boolean = isStatefulFunction
  }
}
