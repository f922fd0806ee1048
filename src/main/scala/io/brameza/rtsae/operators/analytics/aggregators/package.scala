/*
 * Reads a record field as a Double for aggregation.
 */
package io.brameza.rtsae.operators.analytics

import io.brameza.rtsae.operators.radicalrecord._

package object aggregators {

  def retrieveAggregationField(event: NewRadicalRecord, field: String): Double =
    // Absent or non-numeric values count as 0, so a text field yields 0.0.
    event.get(field) match {
      case Some(number: Number) => number.doubleValue
      case Some(_)              => 0
      case None                 => 0
    }

}
