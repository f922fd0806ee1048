/*
 * Second stage of the join builder: it holds the finished first-stream function, and
 * onSecondStream builds the matching second-stream function to yield the complete join. Timestamps
 * can be set on the first side before that step.
 */
package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.parallel

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.dsl.cotransformation.JoinedBaseFunction
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

final case class IncompleteKeyedDoubledStatefulJoinedFunction(
  firstFunction: AtomicFunction,
  secondKeyByFunction: NewRadicalRecord => Any
) extends JoinedBaseFunction {

  def onSecondStream(
    action: Function4[
      NewRadicalRecord,
      RadicalState,
      RadicalState,
      RnaCollector[NewRadicalRecord],
      RnaCollector[NewRadicalRecord]
    ]
  ): CompleteKeyedDoubledStatefulJoinedFunction = {

    val secondFunction = AtomicFunction.fromParamsNewRR(
      userDefinedFunction = (in, centralState, leftState, rightState) => {
        val collector = new RnaCollector[NewRadicalRecord]()
        action(in, leftState.get, rightState.get, collector)
      },
      functionDescriptor = firstFunction.descriptor,
      keyByUDF = Some(secondKeyByFunction),
      isStatefulFunction = true
    )

    CompleteKeyedDoubledStatefulJoinedFunction(
      firstFunction,
      secondFunction
    )
  }

  def withTimestampAndWatermarks(
    assigner: NewRadicalRecord => Long
  ): IncompleteKeyedDoubledStatefulJoinedFunction =
    // Only the first function gets the assigner; the copy keeps secondKeyByFunction, so
    // onSecondStream can still be called on the result.
    this.copy(firstFunction = updateTimestampAndWatermarks(firstFunction, assigner))

}
