/*
 * Pairs an upstream SeamlessStream with an ancestor id typed as the PipelineManager's
 * UpstreamOperatorId.
 */
package io.brameza.rtsae.deployments.models

import io.brameza.rtsae.deployments.parser.PipelineManager.UpstreamOperatorId
import io.brameza.rtsae.executors.models.SeamlessStream

final case class UpStreamInformation(upstream: SeamlessStream, ancestorId: UpstreamOperatorId)
