/*
 * Shared by the joined-function builders, which swap the returned atomic function into their copy
 * whenever a timestamp assigner is set.
 */
package io.brameza.rtsae.operators.dsl.cotransformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
  * Rebuilds an atomic function keeping all its parameters but the timestamp assigner.
  */
private[cotransformation] trait JoinedBaseFunction {

  final def updateTimestampAndWatermarks(
      previousAtomic: AtomicFunction,
      assigner: NewRadicalRecord => Long
  ): AtomicFunction = {
    // Any assigner already on previousAtomic is dropped, because only the new one is passed,
    // wrapped in Some.
    val currentAtomic = AtomicFunction.fromParamsNewRR(
      previousAtomic.function,
      previousAtomic.descriptor,
      previousAtomic.keyByFunction,
      Some(assigner),
      previousAtomic.isStateful
    )
    currentAtomic
  }

}
