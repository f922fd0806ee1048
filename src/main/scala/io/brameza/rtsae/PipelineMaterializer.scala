/*
 * Starts the application by reading conf.json from the classpath, parsing it, and building Kafka
 * Streams properties from the environment and deployment settings. Internal topics and states are
 * set up first, then the pipeline is computed through a context that wraps the same
 * StreamsBuilder, so one topology holds everything. The streams instance may clear local state,
 * then starts and is handed to a runtime helper.
 */
package io.brameza.rtsae

import io.brameza.rtsae.common.Utils
import io.brameza.rtsae.configuration.ParseJson
import io.brameza.rtsae.decoders.models.KafkaStreamsParserResult
import io.brameza.rtsae.deployments.parser.PipelineManager
import io.brameza.rtsae.executors.KafkaStreamsContext
import io.brameza.rtsae.executors.models.RadicalContext
import io.brameza.rtsae.utils.{MetaInformationExtractor, RuntimeUtils}
import org.apache.kafka.common.serialization.Serdes
import org.apache.kafka.streams.{KafkaStreams, StreamsBuilder}
import org.slf4j.LoggerFactory

import java.util.Properties

import scala.io.Source

/**
 * PipelineMaterializer is the main entry point to a Radical Next Application.
 */
object PipelineMaterializer {

  def main(args: Array[String]): Unit = {

    val log = LoggerFactory.getLogger(this.getClass)

    log.debug("Attempting to parse RNA logic...")

    // The whole configuration is read as one string from the classpath root, not from a file path.
    val parserResult = ParseJson.parserConfiguration(Source.fromInputStream(getClass.getResourceAsStream("/conf.json")).mkString)

    parserResult match {
      case KafkaStreamsParserResult(_, operators, environmentProps, deploymentProps, jobName) =>
        val streamProperties: Properties = {
          val properties = new Properties()
          // Non-alphanumeric characters are stripped from the job name because application.id also
          // prefixes the Kafka Streams internal topics and the consumer group.
          properties.put("application.id", Utils.removeNoAlphanumericCharsFromTopic(parserResult.jobName))
          properties.put("bootstrap.servers", environmentProps.`kafkastreams.bootstrap.servers`)
          // Serdes.Bytes() returns a serde instance, and the property takes the name of its
          // runtime class.
          properties.put("default.key.serde", Serdes.Bytes.getClass.getName)
          properties.put("commit.interval.ms", deploymentProps.commitIntervalMs)
          properties.put("cache.max.bytes.buffering", deploymentProps.cacheMaxBytesBuffering)
          properties.put("auto.offset.reset", deploymentProps.autoOffsetReset)
          properties.put("isolation.level", deploymentProps.isolationLevel)
          properties.put("acks", deploymentProps.acks)
          // transactional.id is set only when the deployment supplies one.
          deploymentProps.transactionalId.foreach(x => properties.put("transactional.id", x))
          properties
        }

        val builder: StreamsBuilder = new StreamsBuilder

        log.debug("Logic about {} pipeline found and correctly parsed. Attempting to build a KafkaStreams pipeline", jobName)

        val metaInformationExtractor = MetaInformationExtractor(operators)

        MetaInformationExtractor.ResultHandler(metaInformationExtractor.createInternalTopic(environmentProps, deploymentProps))(log).run

        // The state step receives the builder that the context wraps below.
        MetaInformationExtractor.ResultHandler(metaInformationExtractor.createInternalState(builder))(log).run

        val ctx: RadicalContext = KafkaStreamsContext(builder)

        PipelineManager.computePipeline(parserResult)(ctx, log)

        // build() runs only after every earlier step has added to the builder.
        val stream: KafkaStreams = new KafkaStreams(builder.build(), streamProperties)

        // cleanUp removes local state and works only before start. toBoolean accepts only true or
        // false, in any letter case, and throws on any other text.
        if (deploymentProps.cleanUpStatesOnStartup.toBoolean) stream.cleanUp()

        stream.start()

        RuntimeUtils.shoutDown(stream)
    }

  }

}
