package io.brameza.rtsae.operators.annotations.properties.kind

/**
 * How the pipeline designer shows a property.
 */
object PropertyKind {
  final val TEXT_PROPERTY     = "text"
  final val SELECT_PROPERTY   = "select"
  final val CHECKBOX_PROPERTY = "checkbox"
  final val QUERY_PROPERTY    = "query"
}
