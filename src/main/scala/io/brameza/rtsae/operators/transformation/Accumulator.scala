package io.brameza.rtsae.operators.transformation
import io.brameza.rtsae.operators._
import configuration.models._
import io.circe.generic.auto._
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.{InputData, InputInformation, OutputData, OutputInformation}
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}

@OperatorBlueprint(label = "Accumulator", category = "transformation")
object Accumulator extends RNA with TransformationsToolKit {

  /**
   * Name of the single array field in the per-key state record, which holds the records
   * accumulated so far for that key.
   */
  private final val valueStateField = "count"

  @InputInformation(Array(new InputData("inputGroup1")))
  @OutputInformation(Array(new OutputData("outputGroup1")))
  override def transformation(configurationManager: TransformationConfigurationManager) = {

    val accumulatorProperties = configurationManager.fromJson[AccumulatorProperties]

    val outputFields = accumulatorProperties.outputFields

    log.info("Found the following AccumulatorProperties: {}.", accumulatorProperties)

    Operator
      .onGenericFunction("accumulator-operator")
      .keyBy(rr => rr.getRequired(accumulatorProperties.accumulateByField))
      .withState
      .implementsForNewRR((recordIn: NewRadicalRecord, collector: RnaCollector[NewRadicalRecord], state) => {

        // Used when the key has no stored state yet: a new state record whose list holds only the
        // current record.
        val initialState = NewRadicalRecord
          .emptyRR(SourceSchema("accumulator-state", List(Field(valueStateField, "array", nullable = true))))
          .setValue(valueStateField, List(recordIn))
          .finalizeRecord

        // A missing head or a null head in the stored state falls back to initialState; otherwise
        // the current record is appended to the stored list. Example: a stored list of 2 records
        // becomes 3.
        val actualState = state.get.headOption
          .flatMap(Option(_))
          .fold(initialState) { rr =>
            rr.toRecordWithSchema
              .setValue(
                valueStateField,
                rr.getRequiredAs[List[NewRadicalRecord]](valueStateField) :+ recordIn
              )
              .finalizeRecord
          }

        // Each incoming record carries its own expected count, so the check below compares against
        // the current record's value, not the first record's.
        val actualAccumulatedRecords = actualState.getRequiredAs[List[NewRadicalRecord]](valueStateField)

        // Emit once the expected number of events has been accumulated for this key
        if (actualAccumulatedRecords.size == recordIn.getRequiredAs[Int](accumulatorProperties.numberOfExpectedEventsField)) {
          // Output fields other than the two accumulator fields are filled from the current record
          // through the mapping; those two are then set to the collected list and the key value.
          val r = configurationManager.makeRecordFromOutput
            .fillWithValuesOfRecordAndMapping(recordIn)(
              outputFields -
                accumulatorProperties.accumulatedEventsOutputField -
                accumulatorProperties.accumulatedByOutputField)
            .setValue(accumulatorProperties.accumulatedEventsOutputField, actualAccumulatedRecords)
            .setValue(accumulatorProperties.accumulatedByOutputField,
                      recordIn.getRequiredAs[String](accumulatorProperties.accumulateByField))
            .finalizeRecord
          collector.add(r)
          // Clearing after emitting means the next record for this key falls back to initialState
          // and starts a new batch of one.
          state.clear
        } else {
          // Not complete yet: the grown list is stored, so the key's state keeps growing until the
          // count matches.
          state.update(actualState)
        }

        collector
      })
      .build
  }

}
