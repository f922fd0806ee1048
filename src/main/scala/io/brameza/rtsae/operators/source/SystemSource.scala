/*
 * Defines a source operator that builds its output schema and Kafka properties from the given
 * configuration manager under the "system-source" descriptor.
 */
package io.brameza.rtsae.operators.source
import io.circe.generic.auto._
import io.brameza.rtsae.operators.SystemSourceToolKit
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.{OutputData, OutputInformation}
import io.brameza.rtsae.operators.configuration.managers.SourceConfigurationManager
import io.brameza.rtsae.operators.source.configuration.models.KafkaSourceProperties
import io.brameza.rtsae.operators.{RNA, dsl}

@OperatorBlueprint(
  label = "Kafka Source",
  category = "source"
)
object SystemSource extends RNA with SystemSourceToolKit {
  import dsl.RnaDSL._

  /**
   * The declared output group "outputGroup1" is this operator's only output.
   */
  @OutputInformation(
    new OutputData("outputGroup1")
  )
  override def source(configurationManager: SourceConfigurationManager) = {

    Operator
      .createSourceWithDescriptor("system-source")
      .producingSchema(configurationManager.outputSchema)
      .withProperties(configurationManager.fromJson[KafkaSourceProperties])
      .build
  }
}
