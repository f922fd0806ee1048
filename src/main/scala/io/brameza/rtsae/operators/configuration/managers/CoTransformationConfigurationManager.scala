/*
 * Holds the main-input, side-input and output schemas of a two-input operator, together with JSON
 * properties decoded by the inherited fromJson.
 */
package io.brameza.rtsae.operators.configuration.managers

import io.brameza.rtsae.operators.schema.SourceSchema

/**
 * The properties string goes only to the parent, which parses it again on each fromJson call.
 */
final class CoTransformationConfigurationManager(val mainInputSchema: SourceSchema,
                                                 val sideInputSchema: SourceSchema,
                                                 val outputSchema: SourceSchema,
                                                 properties: String,
                                                 val group: String)
    extends ConfigurationManagerInternal(properties)
