/*
 * Starts building a two-stream keyed stateful join. onFirstStream wraps the first stream's action
 * into a stateful function keyed by firstKeyByFunction. It then passes secondKeyByFunction on to
 * the incomplete stage, where the second stream's action completes the join.
 */
package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.parallel

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

final case class GenericKeyedDoubledStatefulJoinedFunctionWithDescriptor(
  functionDescriptor: String,
  firstKeyByFunction: NewRadicalRecord => Any,
  secondKeyByFunction: NewRadicalRecord => Any
) {

  def onFirstStream(
    action: Function4[
      NewRadicalRecord,
      RadicalState,
      RadicalState,
      RnaCollector[NewRadicalRecord],
      RnaCollector[NewRadicalRecord]
    ]
  ) = {
    val firstFunction = AtomicFunction.fromParamsNewRR(
      userDefinedFunction = (in, centralState, leftListState, rightListState) => {
        // A new collector is made for each record, so the action's output never carries over
        // between calls; the central state is not passed to the action.
        val collector = new RnaCollector[NewRadicalRecord]()
        action(in, leftListState.get, rightListState.get, collector)
      },
      functionDescriptor = functionDescriptor,
      keyByUDF = Some(firstKeyByFunction),
      isStatefulFunction = true
    )

    IncompleteKeyedDoubledStatefulJoinedFunction(
      firstFunction,
      secondKeyByFunction
    )
  }

}
