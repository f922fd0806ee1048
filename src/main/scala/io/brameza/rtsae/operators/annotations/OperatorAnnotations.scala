package io.brameza.rtsae.operators.annotations

import scala.annotation.StaticAnnotation

/**
 * Describe an operator object, its configuration and a deployment for the pipeline designer.
 * Nothing reads them at run time.
 */
final class OperatorBlueprint(label: String, category: String) extends StaticAnnotation

final class RnaConfiguration(value: String) extends StaticAnnotation

final class RnaDeployment(engine: String, version: String, title: String) extends StaticAnnotation
