/*
 * Bundles what a configuration step yields: optional main and side input parsers, an optional
 * output schema, a properties string and a group name. The companion overload takes the group as
 * an Option, so callers without a group still get a concrete name.
 */
package io.brameza.rtsae.deployments.configuration.models

import io.brameza.rtsae.deployments.constant.Configuration
import io.brameza.rtsae.deployments.models.SchemaParser
import io.brameza.rtsae.operators.schema.SourceSchema

final case class ConfigurationManagerResult(
    mainInput: Option[SchemaParser],
    sideInput: Option[SchemaParser],
    mainOutputSchema: Option[SourceSchema],
    properties: String,
    group: String
)

object ConfigurationManagerResult {

  def apply(
      mainInput: Option[SchemaParser],
      sideInput: Option[SchemaParser],
      mainOutputSchema: Option[SourceSchema],
      properties: String,
      group: Option[String]
  ): ConfigurationManagerResult = {

    // None becomes "default", while Some("x") stays "x".
    val actualGroup = group.getOrElse(Configuration.GROUP_DEFAULT)

    new ConfigurationManagerResult(
      mainInput = mainInput,
      sideInput = sideInput,
      mainOutputSchema = mainOutputSchema,
      properties = properties,
      group = actualGroup
    )
  }

}
