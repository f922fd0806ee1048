package io.brameza.rtsae.utils

/**
  * Just a timer.
  */
object Clock {

  /**
   * Epoch milliseconds from the wall clock, so it can jump backwards.
   */
  type Timestamp = Long

  /**
    * @return the current time in milliseconds.
    */
  def now: Timestamp = System.currentTimeMillis
}
