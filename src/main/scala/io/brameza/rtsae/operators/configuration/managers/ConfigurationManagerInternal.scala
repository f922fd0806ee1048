package io.brameza.rtsae.operators.configuration.managers

import cats.syntax.either._
import io.circe.generic.auto._
import io.circe.generic.decoding.DerivedDecoder
import io.circe.parser._
import io.brameza.rtsae.exceptions.ConfigurationManagerException._

/**
  * This class provide a configuration manager system, using Json string to a concrete scala object, using a pre-made json definition.
  * If the json is badformatted, or is missing some field, an exception will be throwned.
  * @param properties Json definition of the configuration
  */
abstract class ConfigurationManagerInternal(properties: String) extends Serializable {

  /**
   * Decoding fails in two stages. Unparsable text raises IllegalParsing, and valid JSON that does
   * not match T raises IllegalConversion. Nothing is cached, so every call parses properties
   * again.
   */
  final def fromJson[T: DerivedDecoder]: T = {

    parse(properties)
      .getOrElse(IllegalParsing(s"Json $properties is bad formatted").throwEx)
      .as[T]
      .getOrElse(IllegalConversion(s"Json $properties can't be converted in a concrete object").throwEx)
  }

}
