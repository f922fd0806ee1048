/*
 * Builds the record function for a co-transformation. A fixed state configuration chooses which
 * optional state arguments are read, and the chosen path adds the input record to a fresh
 * collector and returns that collector.
 */
package io.brameza.rtsae.operators.dsl.cotransformation

import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

object CotransformationModels {

  sealed trait StateConfiguration
  case object NoStateConfiguration extends StateConfiguration

  case object SingleStateConfiguration extends StateConfiguration

  case object ParallelStateConfiguration extends StateConfiguration

  /**
   * Returns a four-argument function. The default configuration reads no state, so
   * atomicFunction()(r, None, None, None) gives a collector holding only r.
   */
  final def atomicFunction(state: StateConfiguration = NoStateConfiguration) =
    (in: NewRadicalRecord, single: Option[RadicalState], parallel1: Option[RadicalState], parallel2: Option[RadicalState]) => {

      val collector = new RnaCollector[NewRadicalRecord]()

      state match {
        case NoStateConfiguration => {
          userFunction(in, collector)
        }
        case SingleStateConfiguration => {
          // Calling get throws NoSuchElementException when the state is None, so callers must pass
          // Some for each state that this configuration reads.
          userSingleStateFunction(in, single.get, collector)
        }
        case ParallelStateConfiguration => {
          userParallelStateFunction(in, parallel1.get, parallel2.get, collector)
        }
      }

    }

  final def userFunction: (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] =
    (rr, collector) => collectFunction(rr, collector)

  final def userSingleStateFunction: (NewRadicalRecord, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] = (rr, state, collector) => {
    collectFunction(rr, collector)
  }

  final def userParallelStateFunction: (NewRadicalRecord, RadicalState, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] = (rr, state1, state2, collector) => {
    collectFunction(rr, collector)
  }

  /**
   * Adds the record, then returns the same collector, so each user function hands back the
   * collector it was given.
   */
  private def collectFunction: (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] =
    (rr, collector) => {
      collector add rr
      collector
    }

}
