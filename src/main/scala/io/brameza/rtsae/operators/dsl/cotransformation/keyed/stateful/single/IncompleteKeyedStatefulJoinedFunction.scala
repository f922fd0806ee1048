package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.single

import io.brameza.rtsae.atomics._
import io.brameza.rtsae.operators.dsl.cotransformation.JoinedBaseFunction
import io.brameza.rtsae.operators.models._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * class carrying an atomic stateful keyed function, that can only be completed providing a second apply function
 *
 * @param firstFunction atomic stateful keyed function
 * @param secondKeyByFunction keyBy function used for the side stream
 * @param initStateValue initial state value
 */
final case class IncompleteKeyedStatefulJoinedFunction(firstFunction: AtomicFunction,
                                                       secondKeyByFunction: NewRadicalRecord => Any,
                                                       initStateValue: NewRadicalRecord)
    extends JoinedBaseFunction {

  /**
   * Complete the function definition of the previous operator providing a secondApply function to the join connection
   * This method permits to obtain a fully working join connection
   *
   * This second function has three input parameters:
   *  - the input value coming from the side stream
   *  - the current state value within the context where the value has been classified. This context is obtained from the keyBy
   *  - the collector where the values produced by the function computation are gathered
   *
   *
   *  @param action the apply method performed on each element of the stream
   *  @return boilerplate function of the abstract class JoinedStream with build method
   */
  def onSecondStream(
      action: (NewRadicalRecord, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord])
    : CompleteKeyedStatefulJoinedFunction = {
    // The side function reuses the main function's descriptor and keys by secondKeyByFunction, so
    // both streams are identified and keyed together in the join.
    val secondFunction = AtomicFunction.fromParamsNewRR(
      (in: NewRadicalRecord,
       state: Option[RadicalState],
       _: Option[RadicalState],
       _: Option[RadicalState]) => {
        // A fresh collector for every side-stream record keeps one record's outputs from mixing
        // with another's.
        val collector = new RnaCollector[NewRadicalRecord]
        // Only the first state is used and the other two are ignored; state.get throws if no state
        // is supplied, so this function must run as stateful.
        action(in, state.get, collector)
      },
      firstFunction.descriptor,
      Some(secondKeyByFunction),
      isStatefulFunction = true
    )
    // The initial state value is passed on unchanged so the completed join starts from it.
    CompleteKeyedStatefulJoinedFunction(firstFunction, secondFunction, initStateValue)
  }

  /**
   * In order to allow timebased operations, also on the incomplete keyed stateful join function it is possible to pass an assigner for the timestamp and the watermark
   *
   * @param assigner the assigner for the timestamp and the watermark, for further informations refer to the official flink documentation
   *                 https://ci.apache.org/projects/flink/flink-docs-stable/dev/event_time.html
   * @return copy of the datastructure with assigner setted
   */
  def withTimestampAndWatermarks(assigner: NewRadicalRecord => Long): IncompleteKeyedStatefulJoinedFunction =
    // Only the main-stream function gets the assigner; copy leaves this instance as it was.
    this.copy(firstFunction = updateTimestampAndWatermarks(firstFunction, assigner))
}
