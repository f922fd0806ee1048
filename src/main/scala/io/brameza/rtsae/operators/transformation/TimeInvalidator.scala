package io.brameza.rtsae.operators.transformation

import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicJoinedFunction
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data._
import io.brameza.rtsae.operators.configuration.managers.CoTransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL._
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}
import io.brameza.rtsae.operators.transformation.configuration.models.TimeInvalidatorProperties
import io.brameza.rtsae.operators.{CotransformationToolKit, RNA}

@OperatorBlueprint(label = "Time Invalidator", category = "transformation")
object TimeInvalidator extends RNA with CotransformationToolKit {

  /**
    * method for process incoming elements from the Control Stream. The timestamp from the ControlStream is used for update the state.
    * @param props [TimeInvalidatorProperties] operator props write by user
    * @return [RnaCollector] the actual collector
    */
  private def ctrlStreamProcess(
      props: TimeInvalidatorProperties): (NewRadicalRecord, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] =
    (in: NewRadicalRecord, state: RadicalState, collector: RnaCollector[NewRadicalRecord]) => {
      //get timestamp value from the RadicalRecord.
      val timestamp: Long = in
        .getAs[Number](props.secondTimestamp)
        .getOrElse(throw new IllegalArgumentException("No timestamp in RadicalRecord field!"))
        .longValue()
      // The latest control record for a key always overwrites the stored timestamp, even if its
      // timestamp is older than the stored one.
      state.update {
        state.get.head
          .toRecordWithSchema
          .setValue[Long]("timestamp", timestamp)
          .finalizeRecord()
      }
      // Control records are never added to the collector, so they only move the window and never
      // reach the output.
      collector
    }

  /**
    * process incoming element on MainStream. The arrived RadicalRecord is not propagated only if the timestamp of the state differ to arrived timestamp
    * between the invalidationTime
    * @param props [TimeInvalidatorProperties] operator props write by user
    * @return [RnaCollector] the actual collector
    */
  private def mainStreamProcess(
      props: TimeInvalidatorProperties): (NewRadicalRecord, RadicalState, RnaCollector[NewRadicalRecord]) => RnaCollector[NewRadicalRecord] =
    (in: NewRadicalRecord, state: RadicalState, collector: RnaCollector[NewRadicalRecord]) => {
      //get current value of the record state
      val checkedState: Long = state.get.head
        .getAs[Long]("timestamp")
        .getOrElse(throw new IllegalArgumentException(s"State ${state.get} doesn't have required Timestamp Field"))

      //timestamp extracted from the RadicalRecord
      val extractTimeStampInRR: Long = in
        .getAs[Number](props.firstTimestamp)
        .getOrElse(throw new IllegalArgumentException("No timestamp in RadicalRecord field!"))
        .longValue()
      // The window is inclusive at both ends. With a stored 1000 and invalidationTime 500, main
      // records stamped 1000 to 1500 are dropped and all others pass unchanged. Until a control
      // record arrives for a key, the stored 0 drops records stamped 0 to invalidationTime.
      val confTimestamp: Long = props.invalidationTime.toLong
      //check on the time window in which RadicalRecords are not emitted
      if (!(extractTimeStampInRR >= checkedState && extractTimeStampInRR <= checkedState + confTimestamp)) collector.add(in)

      collector
    }

  /**
    * method to make the init state for the operator
    * @return [NewRadicalRecord] the init state for the operator based on the fixed schema defined inside it
    */
  private final def makeInitState = {
    val timestampFieldType               = "long"
    // The field name "timestamp" must match the name both stream functions read and write on the
    // state.
    val timestampField: List[Field]      = Field("timestamp", timestampFieldType, nullable = true) :: Nil
    val stateSchema: SourceSchema        = SourceSchema("TimeInvalidatorState", timestampField)
    // A state value is always present from the start, so state.get.head in both stream functions
    // has a record to read.
    val stateSchemaWithValue: NewRadicalRecord = NewRadicalRecord
      .emptyRR(stateSchema)
      .setValue[Long](("timestamp", 0l))
      .finalizeRecord()
    stateSchemaWithValue
  }

  /**
    * It filters events based on time. When a couple of event is received from the ControlStream, all the RadicalRecord coming from
    * the MainStream will be filtered based on that timestamp plus an invalidationTime.
    * @param configurationManager [CoTransformationConfigurationManager] the actual configuration submitted by user.
    * @return the cotranformation operator defined with the input
    */
  @InputInformation(
    Array(new InputData("inputGroup1"), new InputData("inputGroup2"))
  )
  @OutputInformation(
    new OutputData("outputGroup1")
  )
  /**
   * The output reuses the inputGroup1 schema because main-stream records are emitted as they
   * arrived.
   */
  @MirroredInformation(
    new MirroredType(referTo = "outputGroup1", inputToMirror = "inputGroup1")
  )
  override def cotransformation(configurationManager: CoTransformationConfigurationManager): AtomicJoinedFunction = {
    val timeInvalidatorProps = configurationManager.fromJson[TimeInvalidatorProperties]

    // This is parsed from text, so a value other than true or false fails here when the operator
    // is built.
    val onEventTime = timeInvalidatorProps.enableEventTime.toBoolean
    if (onEventTime)
      // Both streams are keyed so each key has its own window. A control record only affects main
      // records whose key value matches.
      Operator
        .connectGenericStreams("Time-Invalidator")
        .keyBy(rrLeft => rrLeft.getRequired(timeInvalidatorProps.firstKey),
               rrRight => rrRight.getRequired(timeInvalidatorProps.secondKey))
        .withValueState(makeInitState)
        .onFirstStream(mainStreamProcess(timeInvalidatorProps))
        .withTimestampAndWatermarks(_.getRequiredAs[Long](timeInvalidatorProps.firstTimestamp))
        .onSecondStream(ctrlStreamProcess(timeInvalidatorProps))
        .withTimestampAndWatermarks(_.getRequiredAs[Long](timeInvalidatorProps.secondTimestamp))
        .build()
    else
      // Without watermarks, filtering still compares the timestamps inside the records, not their
      // arrival time.
      Operator
        .connectGenericStreams("Time-Invalidator")
        .keyBy(rrLeft => rrLeft.getRequired(timeInvalidatorProps.firstKey),
               rrRight => rrRight.getRequired(timeInvalidatorProps.secondKey))
        .withValueState(makeInitState)
        .onFirstStream(mainStreamProcess(timeInvalidatorProps))
        .onSecondStream(ctrlStreamProcess(timeInvalidatorProps))
        .build()

  }
}
