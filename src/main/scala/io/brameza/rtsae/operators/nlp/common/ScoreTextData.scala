package io.brameza.rtsae.operators.nlp.common

private[operators] object ScoreTextData {
  /**
   * Sealed, so all statuses live in this file and the compiler can check matches on Status for
   * exhaustiveness.
   */
  sealed trait Status

  case object VeryNegative extends Status
  case object Negative     extends Status
  case object Neutral      extends Status
  case object Positive     extends Status
  case object VeryPositive extends Status
  case object NaN          extends Status

  // Maps a sentiment class from 0 to 4 to its status; anything else is NaN
  def sentimentToValue(sentiment: Int) = sentiment match {
    case 0 => VeryNegative
    case 1 => Negative
    case 2 => Neutral
    case 3 => Positive
    case 4 => VeryPositive
    case _ => NaN
  }

}
