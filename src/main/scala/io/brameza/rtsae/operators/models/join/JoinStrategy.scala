/*
 * Parses a configuration string into one of three join kinds; any other text throws
 * IllegalArgumentException, so a bad pipeline setting fails at parse time.
 */
package io.brameza.rtsae.operators.models.join

object JoinStrategy {
  sealed trait JoinKind
  case object LeftOuter extends JoinKind
  case object Inner     extends JoinKind
  case object FullOuter extends JoinKind

  /**
   * Matching is exact and case-sensitive, so "leftouter" or "Left Outer" is rejected.
   */
  final def fromString(rawJoinKind: String): JoinKind = rawJoinKind match {
    case "LeftOuter" => LeftOuter
    case "Inner"     => Inner
    case "FullOuter" => FullOuter
    case _ =>
      throw new IllegalArgumentException(
        "Join Operator supports Left Outer, Full Outer or Inner Join strategy. Please, change your pipeline configuration.")
  }
}
