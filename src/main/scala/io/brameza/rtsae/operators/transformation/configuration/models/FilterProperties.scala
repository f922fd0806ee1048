/*
 * Holds the single query setting of a filtering operator, registered under the name Filter.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration
import io.brameza.rtsae.operators.annotations.properties.behavior.PopulateFromInput
import io.brameza.rtsae.operators.annotations.properties.behavior.fields.PopulationTarget
import io.brameza.rtsae.operators.annotations.properties.{RNAProperty, kind}
import io.brameza.rtsae.operators.configuration.properties.Query

/**
 * The query is a query-kind property whose values are populated from the fields of inputGroup1.
 * Its description is left empty.
 */
@RnaConfiguration("Filter")
final case class FilterProperties(
    @RNAProperty(group = "default", label = "Filter", description = "", kind = kind.PropertyKind.QUERY_PROPERTY)
    @PopulateFromInput(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    query: Query
)
