/*
 * Mixin for Throwable subclasses that requires a message and can throw itself through throwEx.
 */
package io.brameza.rtsae.exceptions

trait RNAException {
  this: Throwable =>
  def message: String
  def throwEx = throw this
}
