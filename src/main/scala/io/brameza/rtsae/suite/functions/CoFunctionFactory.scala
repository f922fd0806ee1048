/*
 * Builds co-function transformers around an AtomicJoinedFunction, choosing the variant by how many
 * state store names are given: none, one, or two.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.AtomicJoinedFunction

private[rtsae] object CoFunctionFactory {

  def parallelStateless(enabler: AtomicJoinedFunction) = new KafkaStreamsStatelessCoFunction(enabler)

  def parallelStateful(enabler: AtomicJoinedFunction, leftStateName: String, rightStateName: String) =
    new KafkaStreamParallelCoFunction(enabler, leftStateName, rightStateName)

  def singleState(enabler: AtomicJoinedFunction, stateName: String) =
    new KafkaStreamSingleStateCoFunction(enabler, stateName)

}
