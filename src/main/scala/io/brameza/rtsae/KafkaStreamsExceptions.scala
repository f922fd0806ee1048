/*
 * Runtime exceptions for values that cannot be serialized or deserialized and for invalid state
 * names, each also tagged with RNAException.
 */
package io.brameza.rtsae

import io.brameza.rtsae.exceptions.RNAException

object KafkaStreamsExceptions {

  case class NoSerializableValue(message: String) extends RuntimeException(message) with RNAException

  case class NoDeserializableValue(message: String) extends RuntimeException(message) with RNAException

  case class InvalidStateName(message: String) extends RuntimeException(message) with RNAException
}
