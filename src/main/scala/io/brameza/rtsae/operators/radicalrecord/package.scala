package io.brameza.rtsae.operators

package object radicalrecord {

  /**
   * An Avro map as a record holds it: String keys.
   */
  type InternalMap[T] = Map[String, T]

}
