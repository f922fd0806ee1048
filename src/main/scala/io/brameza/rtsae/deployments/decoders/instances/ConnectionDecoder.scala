package io.brameza.rtsae.deployments.decoders.instances

import cats.implicits._
import io.circe.Decoder

/**
 * Both "from" and "to" must be strings; the first missing or mistyped field fails the decode.
 */
private[rtsae] trait ConnectionDecoder {

  /**
   * Decodes a connection as a (from, to) pair.
   */
  implicit val decoderConnection: Decoder[(String, String)] = Decoder.instance { c =>
    (c.downField("from").as[String] |@|
      c.downField("to").as[String]).map((_, _))
  }

}
