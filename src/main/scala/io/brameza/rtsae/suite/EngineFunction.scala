package io.brameza.rtsae.suite

import io.brameza.rtsae.operators.schema.SourceSchema

/**
 * Basic function definition:
 * it contains a user-implemented function preceded by type enabler.
 *
 * @tparam IN the type of the input record.
 * @tparam OUT the type of the output record.
 *
 */
abstract class EngineFunction[IN, OUT] {

  /**
   * Enabler type
   */
  type E

  /**
   * Discriminant object of the enabler type [[E]].
   */
  def enabler: E

  /**
   * User defined function implementation
   *
   * @param input input of type IN used as input for the user defined function.
   * @return the user defined function applied to the input, of type OUT.
   */
  def execute(input: IN): OUT

}

/**
 * Engine specific function
 *
 * @tparam SD the serializer and deserializer type.
 * @tparam IN the type of the input record.
 * @tparam OUT the type of the output record.
 *
 */
private[rtsae] trait EngineSystemFunction[IN, OUT, SD] extends EngineFunction[IN, OUT] with Serializable {

  /**
   * For each event in input and output, retrieve serializer and deserializer.
   *
   * @param strategy the strategy used to pick the serializer and deserializer.
   * @param schema the Schema of the incoming Streaming Event, used for encoding.
   * @return a specific serializer and deserializer.
   */
  def retrieveSerDe(strategy: String, schema: SourceSchema): SD
}
