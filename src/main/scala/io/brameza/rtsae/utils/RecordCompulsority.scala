package io.brameza.rtsae.utils

/**
  * Join With Optional/Compulsory Records
  * Like SQL JOINS, the user can set whether her join has to include records for Stream A, Stream B, both or...none!
  */
object RecordCompulsority {

  /**
   * Sealed, so matches on these four strategies are checked for exhaustiveness.
   */
  sealed trait OptionalStrategy
  case object RightOptional extends OptionalStrategy
  case object LeftOptional extends OptionalStrategy
  case object BothOptional extends OptionalStrategy
  case object BothCompulsory extends OptionalStrategy

  /**
    * @return a list of all the possible policies with respect to optional records.
    */
  lazy final val compulsorityStrategies = List(RightOptional, LeftOptional, BothCompulsory, BothOptional)

  /**
    * A Join has to be left-outer w.r.t. the stream records if the strategy is either:
    * - RightOptional
    * - BothOptional
    */
  final def isLeftOuter: RecordCompulsority.OptionalStrategy => Boolean = {
    // An optional right side keeps left records that have no match; BothOptional is outer on both
    // sides, a full join.
    case RightOptional | BothOptional => true
    case _ => false
  }

  /**
    * A Join has to be right-outer w.r.t. the stream records if the strategy is either:
    * - LeftOptional
    * - BothOptional
    */
  final def isRightOuter: RecordCompulsority.OptionalStrategy => Boolean = {
    // BothCompulsory is false here and in isLeftOuter, giving an inner join.
    case LeftOptional | BothOptional => true
    case _ => false
  }

}
