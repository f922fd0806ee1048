/*
 * Gives short names for pipeline definitions over any enriched or co-enriched stream type and any
 * second type argument.
 */
package io.brameza.rtsae

import io.brameza.rtsae.atomics.models.{CoEnrichedStream, EnrichedStream}

package object atomics {

  type AtomicPipeline   = AtomicPipelineDefinition[_ <: EnrichedStream[_], _]
  type AtomicCoPipeline = AtomicCoPipelineDefinition[_ <: CoEnrichedStream[_], _]

}
