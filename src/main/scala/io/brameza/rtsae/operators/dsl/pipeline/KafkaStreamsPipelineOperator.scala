package io.brameza.rtsae.operators.dsl.pipeline

import io.brameza.rtsae.atomics.AtomicKafkaStreamsPipeline

/**
 * This class wraps a KafkaStreamsPipeline into an operator
 * @param pipeline the official Pipeline.
 */
final case class KafkaStreamsPipelineOperator(pipeline: AtomicKafkaStreamsPipeline) {

  /**
   * @return the [[io.brameza.rtsae.atomics.AtomicKafkaStreamsPipeline]] object corresponding to this operator.
   */
  def build(): AtomicKafkaStreamsPipeline = pipeline
}
