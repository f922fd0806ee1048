package io.brameza.rtsae.operators.dsl.transformation

import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.models._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord

/**
 * Builder for a generic [[AtomicFunction]].
 */
object GenericFunctionWithDescriptor extends Serializable {

  /**
   * Represents the intermediate step before obtaining a transformation operator.
   * It allows to choose from which type of [[io.brameza.rtsae.operators.radicalrecord.RadicalRecord]] the operator will work
   * and which kind of function will apply.
   * @param functionDescriptor the descriptor of the function used.
   * @param keyByFun the function to extract a key from the record.
   */
  abstract class ImplementWithOutState(functionDescriptor: String, keyByFun: Option[NewRadicalRecord => Any] = None) {

    /**
     * Applies a stateless transformation.
     * @param action the stateless transformation.
     * @return the transformation operator.
     */
    def implementsForNewRR(
        action: (
            NewRadicalRecord,
            RnaCollector[NewRadicalRecord]
        ) => RnaCollector[NewRadicalRecord]): TransformationOperator = {
      // The three states are ignored, and isStatefulFunction is false, so the action sees only the
      // record and its collector.
      val genericFunction = AtomicFunction.fromParamsNewRR(
        userDefinedFunction = (in: NewRadicalRecord,
                               fieldState: Option[RadicalState],
                               variableState: Option[RadicalState],
                               globalState: Option[RadicalState]) => {
          // A new collector is made for every record, so output from one record never leaks into
          // the next. The collector the action returns becomes the result, even if it is not this
          // one.
          val collector = new RnaCollector[NewRadicalRecord]()
          action(in, collector)
        },
        functionDescriptor = functionDescriptor,
        keyByUDF = keyByFun,
        isStatefulFunction = false
      )
      TransformationOperator(genericFunction)
    }
  }

  /**
   * Represents the intermediate step before obtaining a transformation operator.
   * It allows to choose from which type of [[io.brameza.rtsae.operators.radicalrecord.RadicalRecord]] the operator will work
   * and which kind of function will apply.
   * The function will have access to the state.
   * @param functionDescriptor the descriptor of the function used.
   * @param keyByFun the function to extract a key from the record.
   */
  abstract class ImplementWithState(functionDescriptor: String, keyByFun: Option[NewRadicalRecord => Any] = None) {

    /**
     * Applies a stateful transformation.
     * @param action the stateful transformation.
     * @return the transformation operator.
     */
    def implementsForNewRR(
        action: (
            NewRadicalRecord,
            RnaCollector[NewRadicalRecord],
            RadicalState
        ) => RnaCollector[NewRadicalRecord]): TransformationOperator =
      TransformationOperator(
        AtomicFunction.fromParamsNewRR(
          userDefinedFunction = (in: NewRadicalRecord,
                                 state: Option[RadicalState],
                                 variableState: Option[RadicalState],
                                 globalState: Option[RadicalState]) => {
            val collector = new RnaCollector[NewRadicalRecord]()

            // Throws NoSuchElementException when no field state is supplied. Only the field state
            // reaches the action; the variable and global states are dropped.
            val settledState = state.get

            action(in, collector, settledState)
          },
          functionDescriptor = functionDescriptor,
          keyByUDF = keyByFun,
          isStatefulFunction = true
        ))
  }

  /**
   * Represents the intermediate step before obtaining a keyed transformation operator.
   * It allows to choose from which type of [[io.brameza.rtsae.operators.radicalrecord.RadicalRecord]] the keyed operator will work
   * and which kind of function will apply.
   * @param functionDescriptor the descriptor of the function used.
   * @param keyByFun the function to extract a key from the record.
   */
  final case class GenericKeyedFunction(functionDescriptor: String, keyByFun: Option[NewRadicalRecord => Any])
      extends ImplementWithOutState(functionDescriptor = functionDescriptor, keyByFun = keyByFun) {

    /**
     * Keeps the same descriptor and key function. Reached only after keyBy, so on this path the
     * key function is always Some.
     */
    def withState(): StatefulTransformationOperator =
      StatefulTransformationOperator(functionDescriptor = functionDescriptor, keyByFunction = keyByFun)
  }

  final case class StatefulTransformationOperator(functionDescriptor: String,
                                                  keyByFunction: Option[NewRadicalRecord => Any])
      extends ImplementWithState(functionDescriptor, keyByFunction)

  /**
   * Entry point of the builder. Keying is not yet chosen, so the key function stays at its default
   * of None.
   */
  def apply(functionDescriptor: String) = new GenericFunctionWithDescriptor(functionDescriptor)

}

/**
 * Initial step for building a transformation operator based on a generic function.
 * @param functionDescriptor the descriptor of the function used.
 */
final class GenericFunctionWithDescriptor(functionDescriptor: String)
    extends GenericFunctionWithDescriptor.ImplementWithOutState(functionDescriptor = functionDescriptor)
    with Serializable {

  /**
   * Transforms the current stream in a keyed one by the specified key.
   * @param keyByFun the function extracting the key.
   * @return a [[GenericFunctionWithDescriptor.GenericKeyedFunction]].
   */
  def keyBy(keyByFun: NewRadicalRecord => Any): GenericFunctionWithDescriptor.GenericKeyedFunction =
    // Wrapping the function in Some is what turns the builder into a keyed one. withState becomes
    // available only from here.
    GenericFunctionWithDescriptor.GenericKeyedFunction(functionDescriptor, Some(keyByFun))
}
