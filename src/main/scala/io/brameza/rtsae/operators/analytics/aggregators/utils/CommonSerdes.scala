/*
 * Supplies factories that build a new InternalSerdes, for NewRadicalRecord values or for any
 * value, on each call.
 */
package io.brameza.rtsae.operators.analytics.aggregators.utils

import io.brameza.rtsae.common.serde.InternalSerdes
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

object CommonSerdes {
  final val InternalRecordSerdes = () => InternalSerdes[NewRadicalRecord]
  final val AnySerdes            = () => InternalSerdes[Any]
}
