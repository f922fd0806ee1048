/*
 * Parses one of four state-update strategies from configuration text, rejecting anything else.
 * shouldUpdate then decides, for a side flagged by isLeft, whether that strategy updates its
 * state.
 */
package io.brameza.rtsae.operators.models.join

object UpsertionStrategy {

  sealed trait StateUpdateStrategy
  case object ToNone  extends StateUpdateStrategy
  case object ToLeft  extends StateUpdateStrategy
  case object ToRight extends StateUpdateStrategy
  case object ToBoth  extends StateUpdateStrategy

  final val UpsertionStrategies = Seq(ToNone, ToLeft, ToRight, ToBoth)

  final val fromString: String => StateUpdateStrategy = {
    case "ToNone"  => ToNone
    case "ToLeft"  => ToLeft
    case "ToRight" => ToRight
    case "ToBoth"  => ToBoth
    case up =>
      throw new IllegalArgumentException(
        s"Join operator supports ToNone, ToLeft, ToRight, ToBoth upsertion strategies on tables; $up given.")
  }

  /**
   * For example, ToLeft gives true only when isLeft is true, and ToRight only when it is false.
   * ToBoth always gives true and ToNone always false.
   */
  final val shouldUpdate: (StateUpdateStrategy, Boolean) => Boolean = (strategy, isLeft) => {
    strategy match {
      case ToRight if !isLeft     => true
      case ToLeft if isLeft       => true
      case ToBoth                 => true
      case _                      => false
    }
  }
}
