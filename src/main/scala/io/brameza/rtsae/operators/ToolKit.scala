package io.brameza.rtsae.operators

import io.brameza.rtsae.atomics.{AtomicCoPipeline, AtomicFunction, AtomicJoinedFunction, AtomicPipeline, AtomicSystemSink, AtomicSystemSource}
import io.brameza.rtsae.operators.configuration.managers.{
  CoTransformationConfigurationManager,
  SinkConfigurationManager,
  SourceConfigurationManager,
  TransformationConfigurationManager
}
import org.slf4j.{Logger, LoggerFactory}

/**
  * Trait which hosts a Logger.
  */
trait RNA { lazy implicit val log: Logger = LoggerFactory.getLogger(this.getClass) }

/**
  * Toolkit devoted to the actual creation of a [[AtomicSystemSource]]
  */
trait SystemSourceToolKit { this: RNA =>
  /**
   * The self-type forces every implementation to also mix in RNA, which gives it the implicit log.
   */
  def source(configurationManager: SourceConfigurationManager): AtomicSystemSource
}

object SystemSourceToolKit {
  /**
   * The Class token of the trait, built lazily on first access and reused afterwards.
   */
  final lazy val clazzValue: Class[SystemSourceToolKit] = classOf[SystemSourceToolKit]
}

/**
  * Toolkit devoted to the actual creation of a [[AtomicSystemSink]]
  */
trait SystemSinkToolKit { this: RNA =>
  def sink(configurationManager: SinkConfigurationManager): AtomicSystemSink
}

object SystemSinkToolKit {
  final lazy val clazzValue: Class[SystemSinkToolKit] = classOf[SystemSinkToolKit]
}

/**
  * Toolkit devoted to the actual creation a Joined transformations, namely [[AtomicJoinedFunction]]
  * containing two input streams.
  */
object CotransformationsToolKit {
  /**
   * The object name is plural but the token is for the singular CotransformationToolKit trait.
   * Callers needing that token must go through this object.
   */
  final lazy val clazzValue: Class[CotransformationToolKit] = classOf[CotransformationToolKit]
}

/**
  * Toolkit devoted to the actual creation a transformation, namely [[AtomicFunction]]
  */
trait TransformationsToolKit { this: RNA =>
  def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction
}

object TransformationsToolKit {
  final lazy val clazzValue: Class[TransformationsToolKit] = classOf[TransformationsToolKit]
}

/**
  * Toolkit devoted to the actual creation a [[AtomicPipeline]]
  */
trait PipelineToolKit { this: RNA =>
  /**
   * Uses the single-input TransformationConfigurationManager, the same one transformation takes,
   * not the Co variant.
   */
  def pipeline(configurationManager: TransformationConfigurationManager): AtomicPipeline
}

object PipelineToolKit {
  final lazy val clazzValue: Class[PipelineToolKit] = classOf[PipelineToolKit]
}

/**
  * Toolkit devoted to the actual creation a [[AtomicCoPipeline]]
  */
trait CoPipelineToolKit { this: RNA =>
  /**
   * Shares CoTransformationConfigurationManager with cotransformation, since both handle two input
   * streams.
   */
  def copipeline(configurationManager: CoTransformationConfigurationManager): AtomicCoPipeline
}

object CoPipelineToolKit {
  final lazy val clazzValue: Class[CoPipelineToolKit] = classOf[CoPipelineToolKit]
}

/**
  * Toolkit devoted to the actual creation a JoinedStream transformation,
  * namely [[AtomicJoinedFunction]].
  */
trait CotransformationToolKit { this: RNA =>
  def cotransformation(configurationManager: CoTransformationConfigurationManager): AtomicJoinedFunction
}
