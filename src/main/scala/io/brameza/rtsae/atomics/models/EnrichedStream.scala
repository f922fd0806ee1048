/*
 * Wraps a main stream with an operator id, and CoEnrichedStream adds a side stream.
 */
package io.brameza.rtsae.atomics.models

trait EnrichedStream[IN] {
  def operatorId: String
  def mainStream: IN
}

trait CoEnrichedStream[IN] extends EnrichedStream[IN] {
  def sideStream: IN
}
