/*
 * Holds shared string constants: the fallback group name applied when no group is given, and six
 * operator kind labels grouped under Decoders.
 */
package io.brameza.rtsae.deployments

package object constant {

  object Configuration {

    final val GROUP_DEFAULT = "default"

  }

  object Decoders {

    final val TransformationOperator   = "transformation"
    final val SinkOperator             = "sink"
    final val SourceOperator           = "source"
    final val PipelineOperator         = "pipeline"
    final val CoPipelineOperator       = "copipeline"
    final val CotransformationOperator = "cotransformation"

  }

}
