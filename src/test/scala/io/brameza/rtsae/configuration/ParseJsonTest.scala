/*
 * parserConfiguration refuses, with DecodePipelineError, a pipeline cut to its first 200
 * characters, one whose "connections" key is renamed, and one whose source is not "avro". It
 * throws IllegalArgumentException for an operator "f" whose action is unknown.
 */
package io.brameza.rtsae.configuration

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.deployments.errors.DecodePipelineError
import io.circe.Json
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class ParseJsonTest {

  @Test
  def malformedPipelinesAndUnknownActionsAreRefused(): Unit = {
    val pipeline = resource("filter.json")
    assertThrows(classOf[DecodePipelineError], () => ParseJson.parserConfiguration(pipeline.take(200)))
    assertThrows(classOf[DecodePipelineError], () => ParseJson.parserConfiguration(pipeline.replace("\"connections\"", "\"links\"")))
    assertThrows(classOf[DecodePipelineError], () => ParseJson.parserConfiguration(pipeline.replace("\"source\":\"avro\"", "\"source\":\"kafka\"")))
    assertThrows(classOf[IllegalArgumentException],
                 () => ParseJson.parserConfiguration(withOperator(pipeline, "f", "action" -> Json.fromString("reduce"))))
  }
}
