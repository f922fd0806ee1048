package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.atomics.AtomicJoinedFunction
import io.brameza.rtsae.operators.{ CotransformationToolKit, RNA }
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data._
import io.brameza.rtsae.operators.configuration.managers.CoTransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.transformation.exception.TrasformationOperatorsException.NonCompliantSchema

/**
 * Union Operator
 * This is a neutral operator.
 * It receives two streams as input and append all elements belonging to the two streams to another stream without applying any change.
 *
 * ----------------------------------------------------------------------------------------------------------------
 * - cotransformation version =>   connect the two input streams into a segle output stream
 */
@OperatorBlueprint(label = "Union Operator", category = "transformation")
object Union extends RNA with CotransformationToolKit {

  /**
   *
   * For each element of both streams, add the input record unchanged to the collector,
   * failing if its schema differs from the output schema.
   */
  def logicalUnion(configurationManager: CoTransformationConfigurationManager)(in: NewRadicalRecord,
                                                                               collector: RnaCollector[NewRadicalRecord]): RnaCollector[NewRadicalRecord] = {

    val outputSchema: SourceSchema = configurationManager.outputSchema
    // Both streams are checked against this one output schema, so records from either input must
    // match it.
    if (in.hasEqualSchema(outputSchema)) { // check done for sanity
      collector add in
      // The same collector that was passed in is returned, now holding the record.
      collector
    } else
      // A mismatched record fails the function with an exception rather than being silently
      // dropped from the union.
      throw new NonCompliantSchema(
        s"The fields of output schema $outputSchema is not equals to record Schema ${in.getSchemaName}"
      )
  }

  /**
   * Forwards the records of both input streams to the output stream.
   * Duplicates are allowed in the output stream, according to the union semantics.
   *
   * @return the cotransformation operator
   */
  @InputInformation(
    Array(new InputData("inputGroup1"), new InputData("inputGroup2"))
  )
  @OutputInformation(
    Array(new OutputData("outputGroup1"))
  )
  // The output schema mirrors inputGroup1 only, so records from inputGroup2 must share that schema
  // or every one of them throws in logicalUnion.
  @MirroredInformation(
    Array(new MirroredType(referTo = "outputGroup1", inputToMirror = "inputGroup1"))
  )
  override def cotransformation(configurationManager: CoTransformationConfigurationManager): AtomicJoinedFunction =
    // Both streams get the same function, so records are forwarded as they arrive, with no
    // ordering between streams and no deduplication.
    Operator
      .connectGenericStreams("Union")
      .onFirstStream(logicalUnion(configurationManager))
      .onSecondStream(logicalUnion(configurationManager))
      .build
}
