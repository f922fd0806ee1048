/*
 * Pairs two AtomicFunctions into an AtomicJoinedFunction, with the first serving the main stream
 * and the second the side stream.
 */
package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.parallel

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.operators.dsl.cotransformation.JoinedBaseFunction
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

final case class CompleteKeyedDoubledStatefulJoinedFunction(
    firstFunction: AtomicFunction,
    secondFunction: AtomicFunction
) extends JoinedBaseFunction {

  def withTimestampAndWatermarks(
      assigner: NewRadicalRecord => Long): CompleteKeyedDoubledStatefulJoinedFunction =
    // Only the side-stream function gets the assigner; copy leaves this instance unchanged, so the
    // returned one must be used.
    this.copy(secondFunction = this.updateTimestampAndWatermarks(secondFunction, assigner))

  def build(): AtomicJoinedFunction =
    new AtomicJoinedFunction {

      def onSideStream: AtomicFunction = secondFunction

      def onMainStream: AtomicFunction = firstFunction

      def descriptor: String = firstFunction.descriptor

    }

}
