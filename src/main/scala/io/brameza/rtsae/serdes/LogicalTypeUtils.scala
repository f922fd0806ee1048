/*
 * Maps a logical-type name to the TimeMillis or Decimal case object by searching a fixed sequence
 * of the two.
 */
package io.brameza.rtsae.serdes

object LogicalTypeUtils {

  sealed trait LogicalTypeEnums {
    def name: String
  }

  case object TimeMillis extends LogicalTypeEnums {
    override def name: String = "timestamp-millis"
  }

  case object Decimal extends LogicalTypeEnums {
    override def name: String = "decimal"
  }

  private final val cons = Seq(TimeMillis, Decimal)

  @inline
  final def asCons(str: String): Option[Product with Serializable with LogicalTypeEnums] =
    // The match is exact and case-sensitive; any other string gives None.
    cons.find(c => c.name == str)
}
