/*
 * Defines a closed set of operator tags as case objects: two connectives, comparison and range
 * checks, membership, string prefix, substring and suffix tests, emptiness and null tests, and
 * Identity.
 */
package io.brameza.rtsae.operators.models

/**
 * Sealed, so the compiler can check that matches over these objects are exhaustive, and adding a
 * case makes incomplete matches warn.
 */
sealed trait LogicOperator

object LogicOperator {

  case object AND extends LogicOperator

  case object OR extends LogicOperator

  case object IsEqual extends LogicOperator

  case object In extends LogicOperator

  case object Less extends LogicOperator

  case object LessOrEqual extends LogicOperator

  case object Greater extends LogicOperator

  case object GreaterOrEqual extends LogicOperator

  case object Between extends LogicOperator

  case object BeginsWith extends LogicOperator

  case object Contains extends LogicOperator

  case object EndsWith extends LogicOperator

  case object IsEmpty extends LogicOperator

  case object IsNull extends LogicOperator

  case object Identity extends LogicOperator
}
