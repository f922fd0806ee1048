package io.brameza.rtsae.operators.annotations.properties.behavior.fields

/**
 * Whether the choices fill the values or the indices (the keys of a mapping) of a property.
 */
object PopulationTarget {
  final val POPULATE_VALUES  = "values"
  final val POPULATE_INDICES = "indices"
}
