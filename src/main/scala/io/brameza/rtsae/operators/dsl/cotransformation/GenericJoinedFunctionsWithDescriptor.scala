/*
 * Starts a joined-stream function from its descriptor: keyBy pairs it with one key extractor per
 * stream, while onFirstStream wraps the first stream's action in a stateless atomic function and
 * returns it for the second stream's action to be added.
 */
package io.brameza.rtsae.operators.dsl.cotransformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.dsl.cotransformation.keyed.GenericKeyedJoinedFunctionWithDescriptor
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

final case class GenericJoinedFunctionsWithDescriptor(functionDescriptor: String) {
  def keyBy(firstKeyFunction: NewRadicalRecord => Any, secondKeyFunction: NewRadicalRecord => Any) =
    GenericKeyedJoinedFunctionWithDescriptor(functionDescriptor, firstKeyFunction, secondKeyFunction)

  def onFirstStream(action: (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord]) = {
    val firstGenericFunction = AtomicFunction.fromParamsNewRR(
      userDefinedFunction = (in, _, _, _) => {
        // Each call builds a new collector, so records emitted for one input are not carried into
        // the next.
        val collector = new RnaCollector[NewRadicalRecord]()
        action(in, collector)
      },
      functionDescriptor = functionDescriptor,
      isStatefulFunction = false
    )

    IncompleteStatelessJoinedFunctionWithDescriptor(firstGenericFunction)
  }
}
