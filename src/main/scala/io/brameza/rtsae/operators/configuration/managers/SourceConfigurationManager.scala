/*
 * Binds a source's output schema and group to JSON properties, which stay publicly readable.
 */
package io.brameza.rtsae.operators.configuration.managers

import io.brameza.rtsae.operators.schema.SourceSchema

final class SourceConfigurationManager(val outputSchema: SourceSchema, val properties: String, val group: String)
    extends ConfigurationManagerInternal(properties)
