/*
 * Holds shared string constants: a serde function name, a placeholder operator name, executor type
 * labels, and Kafka values for offset reset and delivery semantics.
 */
package io.brameza.rtsae

package object constants {

  object Functions {
    final val SerDe                  = "serde"
    final val UndefinedOperatorName  = "UNDEFINED_OP"
  }

  object Executors {

    final val SourceExecutor = "SOURCE"

    final val TransformationExecutor = "TRANSFORMATION"

    final val PipelineExecutor = "PIPELINE"

    final val CoPipelineExecutor = "COPIPELINE"

    final val CoTransformationExecutor = "COTRANSFORMATION"

    final val SinkExecutor = "SINK"

  }

  object KafkaConfigs {

    object AutoOffsetReset {

      /**
       * Lowercase because Kafka's auto.offset.reset consumer setting accepts these exact strings.
       */
      final val EARLIEST = "earliest"

      final val LATEST = "latest"

    }

    object DeliverySemantic {

      final val EXACTLY_ONCE = "EXACTLY_ONCE"

      final val AT_LEAST_ONCE  = "AT_LEAST_ONCE"

      final val NONE = "NONE"

      final val DefaultTransactionalId = "1"

    }

  }

}
