/*
 * Binds a sink's input schema and group to JSON properties decoded by fromJson.
 */
package io.brameza.rtsae.operators.configuration.managers

import io.brameza.rtsae.operators.schema.SourceSchema

final class SinkConfigurationManager(val mainInputSchema: SourceSchema, properties: String, val group: String)
    extends ConfigurationManagerInternal(properties)
