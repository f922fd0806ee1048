/*
 * Supplies circe JSON decoders for AvroInformation and Field, derived from their structure, to
 * rtsae code that mixes in this trait.
 */
package io.brameza.rtsae.deployments.decoders.instances

import io.circe.Decoder
import io.circe.generic.semiauto.deriveDecoder
import io.brameza.rtsae.operators.schema.{AvroInformation, Field}

private[rtsae] trait StructuresDecoder {

  implicit val avroInformationDecoder: Decoder[AvroInformation] = deriveDecoder[AvroInformation]

  implicit val fieldDecoder: Decoder[Field] = deriveDecoder[Field]

}
