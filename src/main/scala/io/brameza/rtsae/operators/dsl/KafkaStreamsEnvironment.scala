/*
 * Entry point that starts a pipeline definition, plain or co-pipeline, by wrapping a descriptor
 * string in a new settled pipeline object.
 */
package io.brameza.rtsae.operators.dsl

import io.brameza.rtsae.operators.dsl.pipeline.{ KafkaStreamsSettledCoPipeline, KafkaStreamsSettledPipeline }

object KafkaStreamsEnvironment {

  def definePipeline(pipelineDescriptor: String): KafkaStreamsSettledPipeline =
    new KafkaStreamsSettledPipeline(pipelineDescriptor)

  def defineCoPipeline(pipelineDescriptor: String): KafkaStreamsSettledCoPipeline =
    new KafkaStreamsSettledCoPipeline(pipelineDescriptor)

}
