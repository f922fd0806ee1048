/*
 * Registers the "Union" operator with a configuration holding no fields.
 */
package io.brameza.rtsae.operators.transformation.configuration.models

import io.brameza.rtsae.operators.annotations.RnaConfiguration

@RnaConfiguration("Union")
case object UnionProperties
