package io.brameza.rtsae.operators.annotations.properties.behavior

import scala.annotation.StaticAnnotation

/**
 * Where the pipeline designer takes the choices of a property from: the fields of an input group
 * (one name or an Array), the fields of an output group, or fixed values. Nothing reads them at run
 * time.
 */
final class PopulateFromInput(target: String, value: Any) extends StaticAnnotation

final class PopulateFromOutput(target: String, value: String) extends StaticAnnotation

final class PopulateFromValues(target: String, labels: Array[String], values: Array[String]) extends StaticAnnotation
