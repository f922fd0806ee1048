package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.single

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
  * This class represents a joined function with a descriptor added.
  *
  * @param functionDescriptor function descriptor
  * @param firstKeyByFunction key selector for the first stream
  * @param secondKeyByFunction key selector for the second stream
  * @param initStateValue initial state for the function
  */
final case class GenericKeyedStatefulJoinedFunctionWithDescriptor(functionDescriptor: String,
                                                                  firstKeyByFunction: NewRadicalRecord => Any,
                                                                  secondKeyByFunction: NewRadicalRecord => Any,
                                                                  initStateValue: NewRadicalRecord) {

  /**
    * Adds the first stream function and transitions to [[IncompleteKeyedStatefulJoinedFunction]].
    *
    * @param action The action applied by the function.
    * @return a [[IncompleteKeyedStatefulJoinedFunction]]
    */
  def onFirstStream(
      action: (NewRadicalRecord, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord]
  ): IncompleteKeyedStatefulJoinedFunction = {
    val firstFunction: AtomicFunction = AtomicFunction
      .fromParamsNewRR((in, state, _, _) => {
        // A new collector for every call, so output from one record never carries into the next.
        val collector = new RnaCollector[NewRadicalRecord]()
        // state.get throws if no state is passed in. The function is registered as stateful just
        // below.
        action(in, state.get, collector)
      }, functionDescriptor, Some(firstKeyByFunction), isStatefulFunction = true)
    // The first key selector is already inside firstFunction, so only the second one is passed on.
    IncompleteKeyedStatefulJoinedFunction(firstFunction, secondKeyByFunction, initStateValue)
  }

}
