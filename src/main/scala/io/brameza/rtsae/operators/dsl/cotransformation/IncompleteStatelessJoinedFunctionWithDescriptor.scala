package io.brameza.rtsae.operators.dsl.cotransformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.dsl.cotransformation.unkeyed.CompleteUnkeyedStatelessJoinedFunctionWithDescriptor
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
  * Utility classes that help user during the definition of a Stateless JoinedDataStream processing function
  * 1) User invokes onFirstStream / onSecondStream  methods with its own processing logic.
  * 2) User invokes withTimestampAndWatermarks method to define timestamps and watermarks
  */
final case class IncompleteStatelessJoinedFunctionWithDescriptor(
    firstFunction: AtomicFunction,
    secondKeyByFunction: Option[NewRadicalRecord => Any] = None
) extends JoinedBaseFunction {

  def onSecondStream(
      action: (NewRadicalRecord, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord]
  ): CompleteUnkeyedStatelessJoinedFunctionWithDescriptor = {

    // Shares the first side's descriptor; the key function stays None unless this value was
    // constructed with one.
    val secondFunction = AtomicFunction.fromParamsNewRR(
      userDefinedFunction = (in, _, _, _) => {
        val collector = new RnaCollector[NewRadicalRecord]()
        action(in, collector)
      },
      functionDescriptor = firstFunction.descriptor,
      keyByUDF = secondKeyByFunction,
      isStatefulFunction = false
    )

    CompleteUnkeyedStatelessJoinedFunctionWithDescriptor(firstFunction, secondFunction)
  }

  /**
   * Only the first function gets the assigner, so a second function built afterwards by
   * onSecondStream has none. Returns a copy and leaves this value unchanged.
   */
  def withTimestampAndWatermarks(
      assigner: NewRadicalRecord => Long
  ): IncompleteStatelessJoinedFunctionWithDescriptor =
    this.copy(firstFunction = updateTimestampAndWatermarks(firstFunction, assigner))

}
