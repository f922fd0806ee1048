package io.brameza.rtsae.configuration

import cats.implicits._
import io.circe.parser.parse
import io.circe.{Decoder, DecodingFailure}
import io.brameza.rtsae.decoders.DecoderInstances
import io.brameza.rtsae.decoders.models.{KafkaStreamsEnvironment, KafkaStreamsParserResult}
import io.brameza.rtsae.deployments.errors.DecodePipelineError
import io.brameza.rtsae.executors.Executor

/**
 * Turns a pipeline JSON string into a KafkaStreamsParserResult, throwing rather than returning an
 * error.
 */
object ParseJson {

  /**
   * If something goes wrong with deserialization of json Pipeline this method will
   * build the exception to be thrown
   *
   * @param err DecodingFailure that causes the exception
   * @param strJsonConfig json pipeline that has caused an error
   * @return an error with String containing information about pipeline and deserialization error
   */
  final private def bakeErrorAndServe(err: DecodingFailure)(strJsonConfig: String) =
    // The history lists the cursor steps that led to the failing field, joined with commas.
    new DecodePipelineError(s"Somethings went wrong on this json $strJsonConfig ...\nMissing: ${err.history.mkString(", ")} ")

  /**
   * Parse a json (as String) and returns a [[KafkaStreamsParserResult]]
   *
   * @param json json to parse as string
   * @return [[KafkaStreamsParserResult]] on success, an exception on failure
   */
  def parserConfiguration(json: String): KafkaStreamsParserResult = {
    // Malformed JSON throws at once, with the parser's message and the input.
    val jsonConfig: io.circe.Json      =
      parse(json).fold(err => throw new DecodePipelineError(s"Somethings went wrong on this json $json ...\n${err.message}"), identity)
    // Fields combine over Either, so the first failing field decides the error. In toMap, a
    // repeated operator key keeps the last entry.
    val decodePipelineJson: Decoder[KafkaStreamsParserResult] = Decoder.instance { c =>
      (
        c.downField("connections").as[List[(String, String)]](Decoder.decodeList(DecoderInstances.decoderConnection)) |@|
          c.downField("operators").as[List[(String, Executor)]](Decoder.decodeList(DecoderInstances.decoderOperators)) |@|
          c.downField("environmentProperties").as[KafkaStreamsEnvironment](DecoderInstances.environmentDecoder) |@|
          c.downField("deployProperties").as[KafkaStreamsDeployment](DecoderInstances.deploymentDecoder) |@|
          c.downField("name").as[String](Decoder.decodeString)
      ).map((connections, operators, envProps, deployProps, name) =>
        KafkaStreamsParserResult(connections, operators.toMap, envProps, deployProps, name))
    }

    // Errors are thrown, so callers must catch DecodePipelineError.
    jsonConfig.as(decodePipelineJson).fold(err => throw bakeErrorAndServe(err)(jsonConfig.toString()), success => success)
  }

}
