package io.brameza.rtsae.operators.models

import scala.collection.mutable

/**
 * Helper class build as a buffer to materialize different kind of results.
 * @tparam T The type of the underlying buffer.
 */
final class RnaCollector[T] {

  private val records: mutable.ListBuffer[T] = new mutable.ListBuffer[T]

  /**
   * Appends a new record to the buffer.
   * @param record incoming data.
   */
  def add(record: T): Unit = records += record

  /**
   * Materializes all buffered data and clears the buffer itself.
   * @return a data snapshot.
   */
  def materialize: List[T] = {
    // The snapshot is taken as an immutable List before clearing, so the caller keeps the data. An
    // empty buffer yields Nil.
    val outcome = records.toList
    records.clear()
    outcome
  }

}
