package io.brameza.rtsae.operators.dsl.cotransformation.unkeyed

import io.brameza.rtsae.atomics._
import io.brameza.rtsae.operators.dsl.cotransformation.JoinedBaseFunction
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * class carrying a complete unkeyed join operation: apply functions to the main stream and to the side stream are been provided
 *
 * @param firstFunction the function to be applied on the main stream
 * @param secondFunction the function to be applied on the side stream
 */
final case class CompleteUnkeyedStatelessJoinedFunctionWithDescriptor(firstFunction: AtomicFunction,
                                                                       secondFunction: AtomicFunction)
    extends JoinedBaseFunction {

  /**
   * It is possible to provide timestamp and watermarks assignements also in an already complete join operation
   *
   * @param assigner the assigner for the timestamp and the watermark, for further informations refer to the official flink documentation
   *                 https://ci.apache.org/projects/flink/flink-docs-stable/dev/event_time.html
   * @return copy of this datastructure with timestamp and watermarks assigner setted
   */
  def withTimestampAndWatermarks(
      assigner: NewRadicalRecord => Long): CompleteUnkeyedStatelessJoinedFunctionWithDescriptor = {
    // Only the side-stream function gets the assigner; the main-stream function is kept as it is.
    val updatedSecondFunction = updateTimestampAndWatermarks(secondFunction, assigner)
    this.copy(secondFunction = updatedSecondFunction)
  }

  /**
   * build the join transformation to be later on executed
   *
   * @return the join datastructure to be executed
   */
  def build(): AtomicJoinedFunction = new AtomicJoinedFunction {
    def onMainStream: AtomicFunction = firstFunction

    def onSideStream: AtomicFunction = secondFunction

    // The joined operation takes its descriptor from the main-stream function.
    def descriptor: String = firstFunction.descriptor
  }

}
