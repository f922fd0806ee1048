/*
 * Wraps an AtomicFunction in either a stateful transformer bound to one named store or a stateless
 * one.
 */
package io.brameza.rtsae.suite.functions

import io.brameza.rtsae.atomics.AtomicFunction

object FunctionFactory {

  def statefulTransform(enabler: AtomicFunction, stateName: String): KafkaStreamsStatefulFunction =
    new KafkaStreamsStatefulFunction(enabler, stateName)

  def statelessTransform(enabler: AtomicFunction) = new KafkaStreamsStatelessFunction(enabler)

}
