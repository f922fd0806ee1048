package io.brameza.rtsae.operators.dsl.pipeline

import io.brameza.rtsae.atomics.AtomicKafkaStreamsCoPipeline

/**
 * This class wraps a KafkaStreamsCoPipeline into an operator
 * @param coPipeline the official CoPipeline.
 */
case class KafkaStreamsCoPipelineOperator(coPipeline: AtomicKafkaStreamsCoPipeline) {

  /**
   * @return the [[io.brameza.rtsae.atomics.AtomicKafkaStreamsCoPipeline]] object corresponding to this operator.
   */
  def build(): AtomicKafkaStreamsCoPipeline = coPipeline

}
