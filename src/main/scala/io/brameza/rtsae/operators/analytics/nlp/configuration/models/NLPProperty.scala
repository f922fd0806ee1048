/*
 * Describes the settings of the NLPTextAnalyser operator as an annotated case class: a free-text
 * field naming the text to analyse, and a select field naming the timestamp source.
 */
package io.brameza.rtsae.operators.analytics.nlp.configuration.models

import io.brameza.rtsae.operators.annotations._
import io.brameza.rtsae.operators.annotations.properties.RNAProperty
import io.brameza.rtsae.operators.annotations.properties.behavior._
import io.brameza.rtsae.operators.annotations.properties.behavior.fields._
import io.brameza.rtsae.operators.annotations.properties.kind._

/**
 * The timestamp field's selectable options are filled from the values of inputGroup1, while
 * textProperty is typed in directly.
 */
@RnaConfiguration("NLPTextAnalyser")
final case class NLPProperty(
    @RNAProperty(group = "default",
                 label = "Class Hit Value",
                 kind = PropertyKind.TEXT_PROPERTY,
                 description = "The input text field who must be analyzed")
    textProperty: String,
    @RNAProperty(group = "default",
                 label = "Timestamp Input Field",
                 kind = PropertyKind.SELECT_PROPERTY,
                 description = "The field used for generating timestamps")
    @PopulateFromInput(target = PopulationTarget.POPULATE_VALUES, value = "inputGroup1")
    nlpTimestamp: String
)
