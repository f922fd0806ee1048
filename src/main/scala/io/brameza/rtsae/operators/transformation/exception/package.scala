/*
 * Declares a message-only RuntimeException subtype, nested in an object inside the transformation
 * package object.
 */
package io.brameza.rtsae.operators.transformation

package object exception {

  object TrasformationOperatorsException {
    class NonCompliantSchema(msg: String) extends RuntimeException(msg)
  }
}
