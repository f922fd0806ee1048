package io.brameza.rtsae.operators.dsl.cotransformation.keyed.stateful.single

import io.brameza.rtsae.atomics.{AtomicFunction, AtomicJoinedFunction}
import io.brameza.rtsae.operators.dsl.cotransformation.JoinedBaseFunction
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
  * This class represents a joined function ready to be transformed into a transformation.
  *
  * @param firstFunction first stream function.
  * @param secondFunction second stream function.
  * @param initState Initial state of the function.
  */
final case class CompleteKeyedStatefulJoinedFunction(firstFunction: AtomicFunction,
                                                     secondFunction: AtomicFunction,
                                                     initState: NewRadicalRecord)
    extends JoinedBaseFunction {

  /**
    * Allows to define the time notion of every element of the stream and to define the watermarks.
    *
    * @param assigner A function that from an element extracts the timestamp.
    * @return a [[CompleteKeyedStatefulJoinedFunction]] instance.
    */
  def withTimestampAndWatermarks(assigner: NewRadicalRecord => Long): CompleteKeyedStatefulJoinedFunction =
    // Only the second stream's function receives the timestamp assigner, and the first is carried
    // over as it is. copy returns a new instance and leaves this one untouched.
    this.copy(secondFunction = updateTimestampAndWatermarks(secondFunction, assigner))

  /**
    * Builds the final joined function.
    *
    * @return An instance of [[AtomicJoinedFunction]] built on top of the functions defined.
    */
  def build(): AtomicJoinedFunction = new AtomicJoinedFunction {
    override def onMainStream: AtomicFunction = firstFunction

    override def onSideStream: AtomicFunction = secondFunction

    // Always Some, so the joined function always has an initial state. Some(null) still counts as
    // defined if initState is null.
    override def initStateValue: Option[NewRadicalRecord] = Some(initState)

    // The joined function's descriptor comes from the first function only. The second function's
    // descriptor is not used here.
    override def descriptor: String = firstFunction.descriptor
  }
}
