/*
 * Adds four extension methods to the marker object Operator through implicit classes, so a call
 * such as Operator.createSourceWithDescriptor("x") starts building a source, sink, function or
 * joined-function stage from a descriptor string. Each method only wraps the descriptor in the
 * matching descriptor object.
 */
package io.brameza.rtsae.operators.dsl

import io.brameza.rtsae.operators.dsl.cotransformation.GenericJoinedFunctionsWithDescriptor
import io.brameza.rtsae.operators.dsl.sink.SystemSinkWithDescriptor
import io.brameza.rtsae.operators.dsl.source.SystemSourceWithDescriptor
import io.brameza.rtsae.operators.dsl.transformation.GenericFunctionWithDescriptor

object RnaDSL {

  /**
   * Has no members; it is the receiver type the implicit classes below extend, so their methods
   * appear only on this object.
   */
  object Operator

  implicit final class FormulateGenericJoinedFunction(op: Operator.type) extends Serializable {
    def connectGenericStreams(functionDescriptor: String): GenericJoinedFunctionsWithDescriptor =
      new GenericJoinedFunctionsWithDescriptor(functionDescriptor)
  }

  implicit final class FormulateGenericFunction(op: Operator.type) extends Serializable {
    def onGenericFunction(functionDescriptor: String): GenericFunctionWithDescriptor =
      GenericFunctionWithDescriptor(functionDescriptor)
  }

  implicit final class FormulateSource(op: Operator.type) extends Serializable {
    def createSourceWithDescriptor(sourceDescriptor: String): SystemSourceWithDescriptor =
      SystemSourceWithDescriptor(sourceDescriptor)
  }

  implicit final class FormulateSink(op: Operator.type) extends Serializable {
    def createSinkWithDescriptor(sinkDescriptor: String): SystemSinkWithDescriptor = SystemSinkWithDescriptor(sinkDescriptor)
  }

}
