/*
 * Builds the Kafka sink operator as an AtomicSystemSink named "system-sink" from a
 * SinkConfigurationManager. Its schema is the main input schema, and its properties are decoded
 * from JSON as KafkaSinkProperties.
 */
package io.brameza.rtsae.operators.sink

import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicSystemSink
import io.brameza.rtsae.operators.annotations.data.{InputData, InputInformation}
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.configuration.managers.SinkConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL.{FormulateSink, Operator}
import io.brameza.rtsae.operators.sink.configuration.models.KafkaSinkProperties
import io.brameza.rtsae.operators.{RNA, SystemSinkToolKit}

@OperatorBlueprint(label = "Kafka Sink", category = "sink")
object SystemSink extends RNA with SystemSinkToolKit {

  // The sink accepts a single input group, "inputGroup1".
  @InputInformation(Array(new InputData("inputGroup1")))
  override def sink(configurationManager: SinkConfigurationManager): AtomicSystemSink =
    // The infix DSL chain runs left to right: descriptor, schema, properties, then the postfix
    // build.
    Operator createSinkWithDescriptor "system-sink" producingSchema configurationManager.mainInputSchema withProperties configurationManager
      .fromJson[KafkaSinkProperties] build

}
