/*
 * Reads pipeline JSON and input lines from the classpath folder pipelines, edits one operator of a
 * pipeline with circe so a single file serves many cases, and turns a pipeline into a test driver.
 * The implicit classes add piping and reading to the driver and field access to Json. Tests
 * therefore go resource, withOperator or withProperties, driver, pipe, output, close. Each driver
 * keeps its state in its own temporary directory, and tests close it when done.
 */
package io.brameza.rtsae

import java.nio.file.Files
import java.util.Properties

import io.brameza.rtsae.configuration.ParseJson
import io.brameza.rtsae.deployments.parser.PipelineManager
import io.brameza.rtsae.executors.KafkaStreamsContext
import io.brameza.rtsae.utils.MetaInformationExtractor
import io.circe.Json
import io.circe.parser.parse
import org.apache.kafka.common.serialization.{ByteArrayDeserializer, ByteArraySerializer, Serdes, StringSerializer}
import org.apache.kafka.streams.{StreamsBuilder, TopologyTestDriver}
import org.apache.kafka.streams.test.ConsumerRecordFactory
import org.slf4j.LoggerFactory

import scala.io.Source

/**
 * Builds a pipeline the way PipelineMaterializer does, on a TopologyTestDriver, and feeds and reads
 * its topics as Avro JSON text.
 */
object PipelineTestKit {

  private val log = LoggerFactory.getLogger(getClass)

  /**
   * A missing resource makes fromResource throw, which fails the test at once.
   */
  def resource(name: String): String = Source.fromResource(s"pipelines/$name").mkString

  /**
   * String.split drops trailing empty strings, so a final newline in the file adds no empty line.
   */
  def lines(name: String): List[String] = resource(name).split("\n").toList

  /**
   * The pipeline with the fields of the operator opId merged with the given ones.
   */
  def withOperator(pipeline: String, opId: String, fields: (String, Json)*): String = {
    val replace: Json => Json = operator =>
      // Only the operator whose "id" equals opId changes. deepMerge lets the given fields win and
      // merges nested objects key by key.
      if (operator.hcursor.get[String]("id").contains(opId)) operator.deepMerge(Json.obj(fields: _*)) else operator
    // Rewrites each element of the top-level "operators" array and returns the whole document as
    // compact text. The right.get throws if the text is not JSON.
    parse(pipeline).right.get.hcursor.downField("operators").withFocus(_.mapArray(_.map(replace))).top.get.noSpaces
  }

  /**
   * The pipeline with some properties of the operator opId replaced.
   */
  def withProperties(pipeline: String, opId: String, properties: (String, Json)*): String =
    // Because deepMerge works recursively, properties not named here keep their values. For
    // example, changing "digits" alone leaves "roundMode" as the file has it.
    withOperator(pipeline, opId, "properties" -> Json.obj(properties: _*))

  def driver(pipeline: String): TopologyTestDriver = {
    val parserResult = ParseJson.parserConfiguration(pipeline)
    val builder      = new StreamsBuilder
    // The internal stores go on the builder before the operators that use them are wired in. The
    // get makes a failed creation stop the test here.
    MetaInformationExtractor(parserResult.operators).createInternalState(builder).get
    PipelineManager.computePipeline(parserResult)(KafkaStreamsContext(builder), log)
    val properties = new Properties()
    properties.put("application.id", "pipeline-test")
    // The test driver never connects to this address, but Kafka Streams requires the setting.
    properties.put("bootstrap.servers", "127.0.0.1:9092")
    properties.put("default.key.serde", Serdes.Bytes.getClass.getName)
    // With no record cache, every aggregation update goes downstream at once instead of waiting
    // for a flush.
    properties.put("cache.max.bytes.buffering", "0")
    // A new state directory per driver keeps stores from leaking between tests.
    properties.put("state.dir", Files.createTempDirectory("rtsae").toString)
    new TopologyTestDriver(builder.build(), properties)
  }

  implicit class PipelineDriver(driver: TopologyTestDriver) {

    /**
     * Every record has a null key and the same timestamp, 0 unless one is given.
     */
    def pipe(topic: String, values: Seq[String], timestamp: Long = 0L): Unit = {
      val factory = new ConsumerRecordFactory[Array[Byte], String](topic, new ByteArraySerializer, new StringSerializer)
      values.foreach(value => driver.pipeInput(factory.create(topic, null, value, timestamp)))
    }

    def outputBytes(topic: String): List[Array[Byte]] =
      // readOutput returns null once the topic has no more output, which ends the list. Reading
      // removes the records, so a second call returns only newer ones.
      Iterator
        .continually(driver.readOutput(topic, new ByteArrayDeserializer, new ByteArrayDeserializer))
        .takeWhile(_ != null)
        .map(_.value)
        .toList

    /**
     * Output values are UTF-8 JSON text, and a value that does not parse throws.
     */
    def output(topic: String): List[Json] = outputBytes(topic).map(bytes => parse(new String(bytes, "UTF-8")).right.get)
  }

  implicit class JsonField(json: Json) {
    /**
     * Both accessors throw when the field is missing, and string also throws when it is not a JSON
     * string.
     */
    def field(name: String): Json = json.hcursor.downField(name).focus.get
    def string(name: String): String = field(name).asString.get
  }
}
