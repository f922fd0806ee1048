package io.brameza.rtsae.operators.models

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * Simple interface for different storing structures.
 */
trait RadicalState {

  /**
   * Appends the given value to the state.
   * @param value incoming [[NewRadicalRecord]].
   */
  def update(value: NewRadicalRecord): Unit

  /**
   * @return the entire set of values in the state.
   */
  def get: List[NewRadicalRecord]

  /**
   * Clears all state's content.
   */
  def clear(): Unit

}

/**
 * Companion object for [[RadicalState]].
 */
object RadicalState {

  /**
   * @param operatorName the operator's name, whitespace is removed
   * @param operatorId the operator's id
   * @return a conventional name for [[RadicalState]].
   */
  def formulateStateName(operatorName: String, operatorId: String): String = {
    // All whitespace, including tabs and newlines, is removed, and the id is appended with no
    // separator. For example, "Window Count" with "7" gives "WindowCount7".
    val cleanedOperatorName = operatorName.replaceAll("\\s", "")
    s"$cleanedOperatorName$operatorId"
  }
}
