/*
 * Builds a Kafka Streams stage that keys incoming records by configured group-by fields and
 * windows them. windowPipeline reads WindowProperties from the configuration manager, optionally
 * reassigns record timestamps through WindowsManager, and hands the stream to window. window then
 * picks incremental or plain windowing on WindowBuilder. pipeline registers this function under
 * the name "window" together with meta information.
 */
package io.brameza.rtsae.operators.analytics.aggregators

import io.circe.generic.auto._
import io.brameza.rtsae.KafkaStreamsConstants.{InternalTopicKey, TimeExtractorTopic}
import io.brameza.rtsae.atomics.AtomicKafkaStreamsPipeline
import io.brameza.rtsae.executors.models.MetaInformation
import io.brameza.rtsae.operators.KafkaStreamsFeature._
import io.brameza.rtsae.operators.PipelineToolKit
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.analytics.aggregators.configuration.WindowProperties
import io.brameza.rtsae.operators.analytics.aggregators.utils.WindowsManager
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.{InputData, InputInformation, OutputData, OutputInformation}
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.kstream.KStream

/**
  * Operator used to window the incoming data.
  */
@OperatorBlueprint(label = "Window", category = "analytics")
object Window extends RNA with PipelineToolKit {

  @InputInformation(new InputData("inputGroup1"))
  @OutputInformation(new OutputData("outputGroup1"))
  override def pipeline(
      configurationManager: TransformationConfigurationManager
  ): AtomicKafkaStreamsPipeline = {
    // The single meta entry pairs InternalTopicKey with TimeExtractorTopic and is passed with the
    // implementation when the pipeline is defined.
    val additionalInfo = MetaInformation.fromMap(Map((InternalTopicKey, TimeExtractorTopic)))
    Operator.onKafkaStreamsFeature
      .definePipeline("window")
      .implements(windowPipeline(configurationManager), additionalInfo)
      .build
  }

  private def window(inStream: KStream[Bytes, NewRadicalRecord],
                     props: WindowProperties,
                     outputRecord: RecordWithSchema,
                     builder: StreamsBuilder,
                     operatorId: String): (NewRadicalRecord => Any) => KStream[Bytes, NewRadicalRecord] =
    // The key function is taken last, so the caller decides how records are keyed after the
    // windowing mode is fixed.
    changeKeyFun => {
      val isIncremental = props.mergeIntermediateResult.toBoolean
      // When mergeIntermediateResult converts to true, incrementalWindow is used; otherwise plain
      // window is used, with the same properties, schema, builder and operator id.
      if (isIncremental)
        WindowBuilder(inStream)
          .setKey(changeKeyFun)
          .incrementalWindow(props, outputRecord, builder, operatorId)
      else
        WindowBuilder(inStream)
          .setKey(changeKeyFun)
          .window(props, outputRecord, builder, operatorId)
    }

  final private def windowPipeline(configurationManager: TransformationConfigurationManager)
    : (StreamsBuilder, KStream[Bytes, NewRadicalRecord], String) => KStream[Bytes, NewRadicalRecord] =
    (builder, inputStream, operatorId) => {
      // Properties and the output schema are read each time the returned function runs, not when
      // windowPipeline is called.
      val props                  = configurationManager.fromJson[WindowProperties]
      val groupByFields          = props.groupByFields
      val enabledTimestampField  = props.assignTimestamp.toBoolean
      val timestampField         = props.timestampField
      val outputRecordWithSchema = configurationManager.makeRecordFromOutput

      // With assignTimestamp set, timestamps are taken from timestampField before windowing, so
      // windows follow that field; otherwise the input stream is windowed as it is.
      val toBeWindowedStream =
        if (enabledTimestampField) WindowsManager.assignTimestamp(builder, inputStream, timestampField, operatorId)
        else inputStream

      // This yields a function still awaiting the key extractor, which is supplied on the next
      // line.
      val windowInstances =
        window(toBeWindowedStream, props, outputRecordWithSchema, builder, operatorId)

      // the key is the list of the group-by values, so without group-by fields every record gets
      // the same (empty) key
      windowInstances(r => groupByFields.map(r.getRequired))
    }

}
