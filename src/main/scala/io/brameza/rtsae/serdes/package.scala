/*
 * Declares SerDeException, an IllegalStateException that carries only a message.
 */
package io.brameza.rtsae

package object serdes {

  class SerDeException(msg: String) extends IllegalStateException(msg) {}

}
