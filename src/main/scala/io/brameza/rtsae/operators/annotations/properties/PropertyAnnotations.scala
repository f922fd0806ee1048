package io.brameza.rtsae.operators.annotations.properties

import scala.annotation.StaticAnnotation

/**
 * Describes a configuration field; kind is one of the PropertyKind values. Nothing reads it at run
 * time.
 */
final class RNAProperty(group: String = "default", label: String, kind: String, description: String)
    extends StaticAnnotation

/**
 * The field takes its value from the environment property with this name.
 */
final class EnvironmentProperty(name: String) extends StaticAnnotation
