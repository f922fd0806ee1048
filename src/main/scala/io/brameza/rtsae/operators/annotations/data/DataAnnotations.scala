package io.brameza.rtsae.operators.annotations.data

import scala.annotation.StaticAnnotation

/**
 * Name the input and output groups of an operator method. An information annotation takes one
 * element or an Array of them. Nothing reads them at run time.
 */
final case class InputData(value: String) extends StaticAnnotation

final case class OutputData(value: String) extends StaticAnnotation

final class InputInformation(value: Any) extends StaticAnnotation

final class OutputInformation(value: Any) extends StaticAnnotation

/**
 * The output group referTo takes the schema of the input group inputToMirror.
 */
final class MirroredType(referTo: String, inputToMirror: String) extends StaticAnnotation

final class MirroredInformation(value: Any) extends StaticAnnotation

/**
 * The output group referTo has a fixed schema made of the given fields.
 */
final class FieldRepr(name: String, dataType: String, isNullable: Boolean) extends StaticAnnotation

final class PrimitiveType(referTo: String, name: String, namespace: String, fields: Array[FieldRepr])
    extends StaticAnnotation

final class PrimitiveInformation(value: Array[PrimitiveType]) extends StaticAnnotation
