/*
 * Turns one JSON operator description into an (id, Executor) pair for a Kafka Streams deployment.
 * The decoder reads the fields, picks the input groups by id and takes the first output, packs
 * them into a ConfigurationManagerResult, then hands off to loadClass. loadClass loads
 * namespace.type reflectively and requires it to implement RNA. It then uses the action string to
 * build the matching configuration, extract the typed atomic and wrap it in that action's Kafka
 * Streams executor.
 */
package io.brameza.rtsae.decoders.instances

import cats.implicits._
import io.circe.{Decoder, Json}
import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction, AtomicKafkaStreamsCoPipeline, AtomicKafkaStreamsPipeline, AtomicSystemSink, AtomicSystemSource}
import io.brameza.rtsae.deployments.configuration.models.ConfigurationManagerResult
import io.brameza.rtsae.deployments.constant.Decoders._
import io.brameza.rtsae.deployments.decoders.extractors.AtomicExtractor
import io.brameza.rtsae.deployments.decoders.instances.SourceSchemaDecoder
import io.brameza.rtsae.deployments.models.SchemaParser
import io.brameza.rtsae.deployments.parser.ParserManager
import io.brameza.rtsae.executors.Executor
import io.brameza.rtsae.operators.configuration.ConfigurationManager
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.suite.{KafkaStreamJoinFunction, KafkaStreamsCoPipeline, KafkaStreamsFunctionForNewRR, KafkaStreamsPipeline, KafkaStreamsSystemSinkFunction, KafkaStreamsSystemSourceFunction}

import scala.util.Try

/**
 * The self-type means this trait can only be mixed into something that is also a
 * SourceSchemaDecoder.
 */
private[rtsae] trait KafkaStreamsOperatorDecoder { this: SourceSchemaDecoder =>

  /**
   * id and name are only passed through to the resulting executor; clazzType is the decoded action
   * string, and it alone selects the branch below.
   */
  private def loadClass(id: String,
                        name: String,
                        className: String,
                        configurationComponents: ConfigurationManagerResult,
                        clazzType: String): Executor = {
    // Class.forName throws if className itself cannot be loaded, so the "$" lookup is reached only
    // when that class loads but does not implement RNA; a missing "$" class gives the error below.
    val instance = ParserManager
      .IsImplementingClazz(Class.forName(className))
      .getIfImplements(classOf[RNA])
      .orElse {
        // falls back to the class of a Scala object
        Try(Class.forName(className + "$")).toOption.flatMap(ParserManager.IsImplementingClazz(_).getIfImplements(classOf[RNA]))
      }
      .getOrElse(throw new RuntimeException(
        s"""|Can't find a valid operator for given $className. 
                                         |Check your operator is an object or a class 
                                         |and provide empty constructor for the latter."""".stripMargin))

    // Each branch calls .get only on the Options its own configuration needs, so a missing input
    // group or output schema fails here with NoSuchElementException.
    clazzType match {
      case TransformationOperator =>
        val transformationConfigurationManager =
          ConfigurationManager
            .withProperties(configurationComponents.properties)
            .withGroup(configurationComponents.group)
            .withMainInput(configurationComponents.mainInput.get.sourceSchema)
            .withOutput(configurationComponents.mainOutputSchema.get)
            .asTransformationConfiguration

        val atomic = new AtomicExtractor(instance, transformationConfigurationManager, TransformationOperator)
          .extractAtomic[AtomicFunction]

        KafkaStreamsFunctionForNewRR(atomic, name, id)
      case SinkOperator =>
        val sinkConfigurationManager =
          ConfigurationManager
            .withProperties(configurationComponents.properties)
            .withGroup(configurationComponents.group)
            .withMainInput(configurationComponents.mainInput.get.sourceSchema)
            .asSinkConfiguration

        val atomic = new AtomicExtractor(instance, sinkConfigurationManager, SinkOperator).extractAtomic[AtomicSystemSink]
        KafkaStreamsSystemSinkFunction(atomic, name, id)
      // A source reads only the output schema, so this is the one branch that succeeds when no
      // input group was given.
      case SourceOperator =>
        val sourceConfigurationManager =
          ConfigurationManager
            .withProperties(configurationComponents.properties)
            .withGroup(configurationComponents.group)
            .withOutput(configurationComponents.mainOutputSchema.get)
            .asSourceConfiguration

        val atomic = new AtomicExtractor(instance, sourceConfigurationManager, SourceOperator).extractAtomic[AtomicSystemSource]
        KafkaStreamsSystemSourceFunction(atomic, name, id)
      // This builds the same configuration as a transformation; only the extracted atomic type and
      // the executor wrapper differ.
      case PipelineOperator =>
        val pipelineConfigurationManager =
          ConfigurationManager
            .withProperties(configurationComponents.properties)
            .withGroup(configurationComponents.group)
            .withMainInput(configurationComponents.mainInput.get.sourceSchema)
            .withOutput(configurationComponents.mainOutputSchema.get)
            .asTransformationConfiguration
        val atomic = new AtomicExtractor(instance, pipelineConfigurationManager, PipelineOperator).extractAtomic[AtomicKafkaStreamsPipeline]
        KafkaStreamsPipeline(atomic, name, id)
      // Both actions need main input, side input and output, so they share one configuration and
      // split only when extracting.
      case CotransformationOperator | CoPipelineOperator =>
        val coTransformationConfigurationManager =
          ConfigurationManager
            .withProperties(configurationComponents.properties)
            .withGroup(configurationComponents.group)
            .withMainInput(configurationComponents.mainInput.get.sourceSchema)
            .withOutput(configurationComponents.mainOutputSchema.get)
            .withSideInput(configurationComponents.sideInput.get.sourceSchema)
            .asCoTrasformationConfiguration

        // Besides the schemas, the join function and the copipeline get the "from" of both input
        // groups.
        val mainInput = configurationComponents.mainInput.get.from
        val sideInput = configurationComponents.sideInput.get.from
        // clazzType is passed on unchanged, so the extractor is told which of the two actions was
        // requested.
        val extractor = new AtomicExtractor(instance, coTransformationConfigurationManager, clazzType)
        if (clazzType == CoPipelineOperator)
          KafkaStreamsCoPipeline(extractor.extractAtomic[AtomicKafkaStreamsCoPipeline], mainInput, sideInput, name, id)
        else KafkaStreamJoinFunction(extractor.extractAtomic[AtomicJoinedFunction], mainInput, sideInput, name, id)

      // Any other action string is rejected by throwing, not by returning a decoding failure.
      case clazz => throw new IllegalArgumentException(s"$clazz is not supported by RNA.")
    }
  }

  /**
   * A missing or mistyped field gives a Left from the cursor, but exceptions thrown by loadClass
   * propagate out of the decoder. For example, namespace "a.b" and type "Op" make loadClass look
   * up "a.b.Op", then "a.b.Op$".
   */
  implicit val decoderOperators: Decoder[(String, Executor)] = Decoder.instance { c =>
    (c.downField("id").as[String] |@|
      c.downField("type").as[String] |@|
      c.downField("name").as[String] |@|
      c.downField("namespace").as[String] |@|
      c.downField("action").as[String] |@|
      c.downField("group").as[Option[String]] |@|
      c.downField("properties").as[Json] |@|
      c.downField("input").as[Option[List[SchemaParser]]] |@|
      c.downField("output").as[Option[List[SchemaParser]]]).map {
      (id, tpe, name, namespace, action, group, props, input, output) =>
        // Only the first output entry is used; an empty or absent list leaves None, which only the
        // sink branch tolerates.
        val outputSchema = output.flatMap(_.headOption).map(_.sourceSchema)
        // The main and side inputs are chosen by the ids "inputGroup1" and "inputGroup2"; entries
        // with other ids are ignored, and if an id repeats, the first match wins.
        val mainInput    = input.flatMap(_.find(_.id == "inputGroup1"))
        val sideInput    = input.flatMap(_.find(_.id == "inputGroup2"))

        // The properties JSON is stored as compact text with no whitespace.
        val conf = ConfigurationManagerResult(mainInput, sideInput, outputSchema, props.noSpaces, group)
        (id, loadClass(id, name, Seq(namespace, tpe).mkString("."), conf, action))
    }
  }

}
