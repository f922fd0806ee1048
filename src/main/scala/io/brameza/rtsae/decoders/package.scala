/*
 * Mixes several decoder traits into the single DecoderInstances object, so all their members can
 * be reached through that one object.
 */
package io.brameza.rtsae

import io.brameza.rtsae.decoders.instances.{EnvironmentDecoder, KafkaStreamsOperatorDecoder}
import io.brameza.rtsae.deployments.decoders.instances._

package object decoders {

  object DecoderInstances
      extends StructuresDecoder
      with SourceSchemaDecoder
      with KafkaStreamsOperatorDecoder
      with ConnectionDecoder
      with EnvironmentDecoder

}
