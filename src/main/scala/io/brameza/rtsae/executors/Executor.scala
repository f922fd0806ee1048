/*
 * Defines a sealed set of pipeline steps, each with a kind tag, an operator name and an id, and a
 * deploy method whose inputs match its upstream count: none for sources, one for unary steps, two
 * for connected ones. Sinks return Unit. Sealed traits allow direct extension only in this file,
 * so new steps extend the open traits.
 */
package io.brameza.rtsae.executors

import io.brameza.rtsae.constants.Executors
import io.brameza.rtsae.executors.models.{MetaInformation, RadicalContext, SeamlessStream}

sealed trait Executor extends Serializable {
  def `type`: String
  def operatorName: String
  def operatorUId: String
  /**
   * This is a def, so each call builds a new MetaInformation unless a subclass overrides it.
   */
  def metaInformation: MetaInformation = new MetaInformation()
}

trait SystemSourceExecutor extends Executor {
  /**
   * A final val fixes the tag, so subclasses cannot change it.
   */
  final val `type`: String = Executors.SourceExecutor
  def deploy(builder: RadicalContext): SeamlessStream
}

/**
 * An executor with one upstream, deployed with the context.
 */
sealed trait UnaryExecutor extends Executor {
  def deploy(stream: SeamlessStream, builder: RadicalContext): SeamlessStream
}

/**
 * An executor with a main and a side upstream, told apart by the ids of their ancestors.
 */
sealed trait ConnectedExecutor extends Executor {
  def mainInputAncestor: String
  def sideInputAncestor: String
  def deploy(stream1: SeamlessStream, stream2: SeamlessStream, builder: RadicalContext): SeamlessStream
}

trait FunctionExecutor extends UnaryExecutor {
  final val `type`: String = Executors.TransformationExecutor
  def deploy(stream: SeamlessStream): SeamlessStream
  /**
   * Final forwarding drops the builder, so implementors write only the one-argument deploy and
   * never see the context.
   */
  final def deploy(stream: SeamlessStream, builder: RadicalContext): SeamlessStream = deploy(stream)
}

trait PipelineExecutor extends UnaryExecutor {
  /**
   * A def rather than a final val, so subclasses may override this tag.
   */
  override def `type`: String = Executors.PipelineExecutor
  def deploy(stream: SeamlessStream, builder: RadicalContext): SeamlessStream
}

trait CoPipelineExecutor extends ConnectedExecutor {
  override def `type`: String = Executors.CoPipelineExecutor
  def deploy(stream1: SeamlessStream, stream2: SeamlessStream, builder: RadicalContext): SeamlessStream
}

trait JoinedExecutor extends ConnectedExecutor {
  final val `type`: String  = Executors.CoTransformationExecutor
  def mainInputAncestor: String
  def sideInputAncestor: String

  def deploy(stream1: SeamlessStream, stream2: SeamlessStream): SeamlessStream
  /**
   * Final forwarding drops the builder, just as FunctionExecutor does.
   */
  final def deploy(stream1: SeamlessStream, stream2: SeamlessStream, builder: RadicalContext): SeamlessStream =
    deploy(stream1, stream2)
}

trait SystemSinkExecutor extends Executor {
  final val `type`: String = Executors.SinkExecutor
  /**
   * Returns Unit, so no further step can be deployed after a sink.
   */
  def deploy(stream: SeamlessStream): Unit
}
