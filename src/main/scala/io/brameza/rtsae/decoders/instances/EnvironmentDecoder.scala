/*
 * Supplies circe JSON decoders for the environment and deployment models, each derived at compile
 * time from its fields; mixing in this trait puts both in implicit scope.
 */
package io.brameza.rtsae.decoders.instances

import io.circe
import io.circe.generic.semiauto.deriveDecoder
import io.brameza.rtsae.configuration.KafkaStreamsDeployment
import io.brameza.rtsae.decoders.models.KafkaStreamsEnvironment

trait EnvironmentDecoder {

  implicit val environmentDecoder: circe.Decoder[KafkaStreamsEnvironment] = deriveDecoder[KafkaStreamsEnvironment]

  implicit val deploymentDecoder: circe.Decoder[KafkaStreamsDeployment] = deriveDecoder[KafkaStreamsDeployment]

}
