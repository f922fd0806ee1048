/*
 * Lets code write RnaDSL.Operator.onKafkaStreamsFeature() through an implicit conversion, which
 * returns the KafkaStreamsEnvironment object.
 */
package io.brameza.rtsae.operators

import io.brameza.rtsae.operators.dsl.{KafkaStreamsEnvironment, RnaDSL}

object KafkaStreamsFeature {

  final implicit class FormulateKafkaStreamsFeatures(op: RnaDSL.Operator.type) extends Serializable {

    def onKafkaStreamsFeature() = KafkaStreamsEnvironment
  }

}
