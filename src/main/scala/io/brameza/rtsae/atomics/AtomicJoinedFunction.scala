package io.brameza.rtsae.atomics

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * This defines the most basic unit of computation of an RT-SAE pipeline which is made up by
 * two separated streams. Each stream is processed by its own [[AtomicFunction]].
 */
private[rtsae] trait AtomicJoinedFunction extends Atom {

  def onMainStream: AtomicFunction

  def onSideStream: AtomicFunction

  def initStateValue: Option[NewRadicalRecord] = Option.empty[NewRadicalRecord]

  /**
   * Stateful only when both sides are. One stateless side makes the joined atom stateless.
   */
  override def isStateful: Boolean = onMainStream.isStateful && onSideStream.isStateful
}
