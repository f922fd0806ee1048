/*
 * Pipeline definitions for single and co-enriched streams: each is an Atomics whose function takes
 * the enriched stream type and yields its element type, and carries meta information.
 */
package io.brameza.rtsae.atomics

import io.brameza.rtsae.atomics.models.{CoEnrichedStream, EnrichedStream}
import io.brameza.rtsae.executors.models.MetaInformation

private[rtsae] trait AtomicCoPipelineDefinition[DSIN <: CoEnrichedStream[IN], IN]
    extends Atomics[DSIN, IN]
    with AtomicWithMetaInformation

private[rtsae] trait AtomicPipelineDefinition[DSIN <: EnrichedStream[IN], IN]
    extends Atomics[DSIN, IN]
    with AtomicWithMetaInformation

/**
 * Sealed, so only traits in this file can mix it in.
 */
sealed trait AtomicWithMetaInformation {

  /**
   * Additional meta information attached to the Atom.
   */
  def additionalProperties: MetaInformation
}
