package io.brameza.rtsae.operators.annotations.properties.compulsority

import scala.annotation.StaticAnnotation

/**
 * The property may be left out. Nothing reads it at run time.
 */
final class OptionalProperty(innerType: String = "") extends StaticAnnotation
