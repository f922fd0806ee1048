/*
 * Holds a descriptor and one key extractor per joined stream, and turns them into the next DSL
 * step of a keyed join. withValueState and withParallelStates hand all three values to stateful
 * variants, while onFirstStream wraps a per-record action for the first stream into an
 * AtomicFunction keyed by the first extractor and returns an incomplete joined function that still
 * carries the second extractor.
 */
package io.brameza.rtsae.operators.dsl.cotransformation.keyed

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.dsl.cotransformation.IncompleteStatelessJoinedFunctionWithDescriptor
import io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.parallel.GenericKeyedDoubledStatefulJoinedFunctionWithDescriptor
import io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.single.GenericKeyedStatefulJoinedFunctionWithDescriptor
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

final case class GenericKeyedJoinedFunctionWithDescriptor(functionDescriptor: String,
                                                          firstKeyByFunction: NewRadicalRecord => Any,
                                                          secondKeyByFunction: NewRadicalRecord => Any) {

  def withValueState(initValue: NewRadicalRecord) =
    GenericKeyedStatefulJoinedFunctionWithDescriptor(functionDescriptor, firstKeyByFunction, secondKeyByFunction, initValue)

  def withParallelStates() =
    GenericKeyedDoubledStatefulJoinedFunctionWithDescriptor(functionDescriptor, firstKeyByFunction, secondKeyByFunction)

  def onFirstStream(
      action: (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord]) = {
    val firstFunction: AtomicFunction = AtomicFunction.fromParamsNewRR(
      (in: NewRadicalRecord, _: Option[RadicalState], _: Option[RadicalState], _: Option[RadicalState]) => {
        // The three state arguments are ignored, and a new collector is made for each input
        // record, so nothing the action collects outlives that call.
        val collector = new RnaCollector[NewRadicalRecord]
        action(in, collector)
      },
      functionDescriptor = functionDescriptor,
      keyByUDF = Some(firstKeyByFunction),
      isStatefulFunction = true
    )
    IncompleteStatelessJoinedFunctionWithDescriptor(firstFunction, Some(secondKeyByFunction))
  }
}
