/*
 * Carries a decoded SourceSchema together with its id and from strings.
 */
package io.brameza.rtsae.deployments.models

import io.brameza.rtsae.operators.schema.SourceSchema

final case class SchemaParser(id: String, from: String, sourceSchema: SourceSchema)
