package io.brameza.rtsae.operators.transformation

import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicJoinedFunction
import io.brameza.rtsae.operators.CotransformationToolKit
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.annotations._
import io.brameza.rtsae.operators.annotations.data.InputInformation
import io.brameza.rtsae.operators.annotations.data.InputData
import io.brameza.rtsae.operators.annotations.data.OutputInformation
import io.brameza.rtsae.operators.annotations.data.OutputData
import io.brameza.rtsae.operators.configuration.managers.CoTransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL
import io.brameza.rtsae.operators.models.{RadicalState, RnaCollector}
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}
import io.brameza.rtsae.operators.transformation.configuration.models.JoinProperties
import io.brameza.rtsae.operators.models.join.{JoinStrategy, UpsertionStrategy}
import io.brameza.rtsae.operators.models.join.UpsertionStrategy.StateUpdateStrategy
import io.brameza.rtsae.utils.RecordCompulsority
import io.brameza.rtsae.utils.RecordCompulsority.OptionalStrategy

/**
 * This object represents all the logic behind a join operator.
 */
@OperatorBlueprint(label = "Join Operator", category = "transformation")
object Join extends RNA with CotransformationToolKit {

  @InputInformation(Array(new InputData("inputGroup1"), new InputData("inputGroup2")))
  @OutputInformation(Array(new OutputData("outputGroup1")))
  override final def cotransformation(
    configurationManager: CoTransformationConfigurationManager
  ): AtomicJoinedFunction = {

    val joinProperties = configurationManager.fromJson[JoinProperties]
    val onEventTime    = joinProperties.enableEventTime.toBoolean

    val outputSchema = configurationManager.outputSchema
    val isOuter      = discoverOuterBehavior(joinProperties.joinType: String)

    // enableEventTime must parse as false; any true value makes building the operator fail here,
    // before any stream is wired.
    if (onEventTime) throw new IllegalArgumentException(s"The Join operator can't operate by event time right now. Please disable event time.")

    if (onEventTime)
        RnaDSL
        .FormulateGenericJoinedFunction(RnaDSL.Operator)
        .connectGenericStreams("Join-Operator")
        .keyBy(
          keyByFunction(joinProperties.leftKey),
          keyByFunction(joinProperties.rightKey)
        )
        .withParallelStates()
        .onFirstStream(
          leftStreamProcess(joinProperties, outputSchema, isOuter)
        )
        .withTimestampAndWatermarks(
          rr => rr.getRequiredAs[Long](joinProperties.firstTimestamp)
        )
        .onSecondStream(
          rightStreamProcess(joinProperties, outputSchema, isOuter)
        )
        .withTimestampAndWatermarks(
          rr => rr.getRequiredAs[Long](joinProperties.secondTimestamp)
        )
        .build
    else
      RnaDSL
        .FormulateGenericJoinedFunction(RnaDSL.Operator)
        .connectGenericStreams("Join-Operator")
        .keyBy(
          keyByFunction(joinProperties.leftKey),
          keyByFunction(joinProperties.rightKey)
        )
        .withParallelStates()
        .onFirstStream(
          leftStreamProcess(joinProperties, outputSchema, isOuter)
        )
        .onSecondStream(
          rightStreamProcess(joinProperties, outputSchema, isOuter)
        )
        .build
  }

  /* TO DO always evaluate what happens with null values */
  /**
   * Generates a function to extract a key from a [[NewRadicalRecord]].
   * @param key the key to extract from the [[NewRadicalRecord]].
   * @return the function to extract the key from the value.
   */
  private def keyByFunction(key: String): NewRadicalRecord => Any = {
    // Yields the field as an Option; records without the field are routed by None.
    rr: NewRadicalRecord =>
          rr.get(key)
  }

  /**
   * Generates the function to process the left stream of the join.
   * @return the function to process the left stream.
   */
  private final def leftStreamProcess(props: JoinProperties, outSchema: SourceSchema, isOuter: OptionalStrategy) = {
    (
      in: NewRadicalRecord,
      leftBuffer: RadicalState,
      rightBuffer: RadicalState,
      collector: RnaCollector[NewRadicalRecord]
    ) =>
        // The left buffer is this side's own state and the right buffer holds the candidates to
        // pair with.
        joinProcessLogic(
          props,
          outSchema,
          isOuter,
          in,
          leftBuffer,
          rightBuffer,
          collector,
          RecordCompulsority.isLeftOuter(isOuter),
          in.get(props.leftKey),
          props.emitOuters.toBoolean,
          isLeft = true,
          stateUpsertion = UpsertionStrategy.fromString(props.upsertionStrategy)
        )
  }

  /**
   * Generates the function to process the right stream of the join.
   * @return the function to process the right stream.
   */
  private final def rightStreamProcess(props: JoinProperties, outSchema: SourceSchema, isOuter: OptionalStrategy) = {
    (
      in: NewRadicalRecord,
      leftBuffer: RadicalState,
      rightBuffer: RadicalState,
      collector: RnaCollector[NewRadicalRecord]
    ) =>
        // Buffers are passed swapped compared with the left side, and isLeft keeps its default of
        // false.
        joinProcessLogic(
          props,
          outSchema,
          isOuter,
          in,
          rightBuffer,
          leftBuffer,
          collector,
          RecordCompulsority.isRightOuter(isOuter),
          in.get(props.rightKey),
          props.emitOuters.toBoolean,
          stateUpsertion = UpsertionStrategy.fromString(props.upsertionStrategy)
        )
  }

  /**
   * Handles the logic of the processing function of the join operator.
   * @param in the current value on which the processing function is applied.
   * @param buffer current key selector and input stream one.
   * @param toEmit the buffer containing the possible elements to emit.
   * @param collector the [[RnaCollector]] to be used to emit results.
   * @param emitNullKeys a condition telling if he join can apply.
   * @param keyValue the current value selected.
   * @param emitNonJoining true if the non-joining elements must be emitted.
   * @param isLeft true for left stream | false otherwise.
   * @return the [[RnaCollector]] used to emit elements.
   */
  private final def joinProcessLogic(
    props: JoinProperties,
    outSchema: SourceSchema,
    isOuter: OptionalStrategy,
    in: NewRadicalRecord,
    buffer: RadicalState,
    toEmit: RadicalState,
    collector: RnaCollector[NewRadicalRecord],
    emitNullKeys: Boolean,
    keyValue: Option[Any],
    emitNonJoining: Boolean = false,
    isLeft: Boolean = false,
    stateUpsertion: StateUpdateStrategy
  ): RnaCollector[NewRadicalRecord] = {

    // Snapshot of the opposite side's buffer taken before this record updates or clears any state,
    // so the emitted pairs reflect state as it was before this record arrived.
    val toEmitValues = toEmit.get

    (emitNullKeys, isLeft, isOuter, keyValue) match {

      case (_, isLeft, RecordCompulsority.BothCompulsory, Some(_)) =>
        // The upsertion strategy decides per side whether the new record replaces everything
        // buffered under this key or is appended to it.
        if (UpsertionStrategy.shouldUpdate(stateUpsertion, isLeft)) buffer.clear()
        buffer.update(in)
        emitRecordPerBufferElement(in, toEmitValues, outSchema, props, isOuter, collector, isLeft)
      case (_, isLeft, RecordCompulsority.RightOptional, Some(_)) =>
        // Under a left outer join a right record is always buffered. A left record is buffered
        // only when outer rows are not emitted and no right record is waiting, otherwise it is
        // emitted at once and never kept.
        if ((isLeft && !emitNonJoining && toEmitValues.isEmpty) || !isLeft) {
          if (UpsertionStrategy.shouldUpdate(stateUpsertion, isLeft)) buffer.clear()
          buffer.update(in)
        }
        emitRecordPerBufferElement(in, toEmitValues, outSchema, props, isOuter, collector, isLeft, emitNonJoining && isLeft)
        // Waiting left records are consumed by the right record that matched them, so each is
        // paired once.
        if (!isLeft) toEmit.clear()
      // A left record without a key is still emitted under a left outer join, padded with empty
      // right-hand values. A right record without a key falls through to the no-op case.
      case (true, true, RecordCompulsority.RightOptional, None) =>
        val emptyRecord = createNullKeyRecord(in, props, outSchema, isOuter, isLeft = true)
        collector.add(emptyRecord)
      case (_, isLeft, RecordCompulsority.BothOptional, Some(_)) =>
        if (!emitNonJoining) {
          if (UpsertionStrategy.shouldUpdate(stateUpsertion, isLeft)) buffer.clear()
          if (toEmitValues.isEmpty) buffer.update(in)
        }
        emitRecordPerBufferElement(in, toEmitValues, outSchema, props, isOuter, collector, isLeft, emitNonJoining)
        toEmit.clear()
      case (true, isLeft, RecordCompulsority.BothOptional, None) =>
        val emptyRecord = createNullKeyRecord(in, props, outSchema, isOuter, isLeft)
        collector.add(emptyRecord)
      // Every other combination drops the record, including records without a key in an inner
      // join.
      case _ => ()
    }
    collector
  }

  /**
   * Uses a collector to emit a [[NewRadicalRecord]] for each element in a [[RadicalState]].
   * @param in the input [[NewRadicalRecord]] to be joined.
   * @param toEmitValues values to be emitted.
   * @param outSchema the schema of the output object.
   * @param props join properties coming from the configuration method.
   * @param isOuter the kind of outer join to be performed.
   * @param collector the [[RnaCollector]] to be used to emit results.
   * @param isLeft true for left stream | false otherwise.
   * @param emitIfMiss if true emits an outer value when there are no values to emit.
   * @return the [[RnaCollector]] used to emit elements.
   */
  private final def emitRecordPerBufferElement(
    in: NewRadicalRecord,
    toEmitValues: List[NewRadicalRecord],
    outSchema: SourceSchema,
    props: JoinProperties,
    isOuter: OptionalStrategy,
    collector: RnaCollector[NewRadicalRecord],
    isLeft: Boolean,
    emitIfMiss: Boolean = false
  ): RnaCollector[NewRadicalRecord] = {
    if (toEmitValues.isEmpty) {
      // With nothing to pair against, an outer row is produced only when emitIfMiss is set;
      // otherwise nothing is emitted.
      if (emitIfMiss) {
        val outputRecord = createNullKeyRecord(in, props, outSchema, isOuter, isLeft)
        collector.add(outputRecord)
      }
    } else {
      toEmitValues.foreach { toEmitValue =>
        // The left-stream record is always first in the pair, whichever stream triggered the
        // emission.
        val coupleOrder = if (isLeft) (in, toEmitValue) else (toEmitValue, in)
        val outputRecord =
          fromInputRecords(outSchema, coupleOrder, props.outputFields, isOuter)
        collector.add(outputRecord)
      }
    }
    collector
  }

  private final def createNullKeyRecord(
    in: NewRadicalRecord,
    props: JoinProperties,
    outSchema: SourceSchema,
    isOuter: OptionalStrategy,
    isLeft: Boolean
  ): NewRadicalRecord = {
    val emptyValues = props.outputFields.collect {
      // Keeps only output fields whose source name does not mention the incoming record's schema,
      // i.e. the other side's fields. Each takes its type from the output schema.
      case (key, value) if !value.contains(in.getSchemaName) => Field(value, outSchema.fields(key).`type`, true)
    }

    val noneRecord =
      NewRadicalRecord.emptyRR(SourceSchema("OuterNonJoinedValue", emptyValues.toList)).finalizeRecord

    if (isLeft)
      // The padding record goes on the side opposite the input, so the pair keeps left-then-right
      // order.
      fromInputRecords(outSchema, (in, noneRecord), props.outputFields, isOuter, fakeRight = true)
    else
      fromInputRecords(outSchema, (noneRecord, in), props.outputFields, isOuter, fakeLeft = true)
  }

  /**
   * Select a joining strategy from the operator parameters.
   * @param joinType the join type coming from the properties.
   * @return the discovered joining strategy.
   */
  private final def discoverOuterBehavior(joinType: String): OptionalStrategy = {
    // The join type string is resolved once, when the operator is built, not per record.
    val kind = JoinStrategy.fromString(joinType)
    kind match {
      case JoinStrategy.FullOuter  => RecordCompulsority.BothOptional
      case JoinStrategy.LeftOuter  => RecordCompulsority.RightOptional
      case JoinStrategy.Inner      => RecordCompulsority.BothCompulsory
    }
  }

  /**
   * Utility to merge two [[NewRadicalRecord]]s into an [[NewRadicalRecord]] following a [[SourceSchema]].
   * @param outputSchema schema of the output record.
   * @param input the couple of [[NewRadicalRecord]]ss to join.
   * @param properties the properties for the write.
   * @param strategy the write strategy to be used.
   * @param fakeRight use true if joining value is on the left but you need outer values on the right ones.
   * @param fakeLeft  use true if joining value is on the right but you need outer values on the left ones.
   * @return the [[NewRadicalRecord]] resulting from the join.
   *
   */
  final def fromInputRecords[T](
    outputSchema: SourceSchema,
    input: (NewRadicalRecord, NewRadicalRecord),
    properties: Map[String, String],
    strategy: OptionalStrategy = RecordCompulsority.BothCompulsory,
    fakeRight: Boolean = false,
    fakeLeft: Boolean = false
  ): NewRadicalRecord = {

    val (left, right) = input

    /* merges the two records into a map of composed key and values */
    val mergedValues: Map[String, Any] = {
      if (RecordCompulsority.BothOptional.equals(strategy)) {
        val newLeft  = adjustValueCompulsorityAndDistinguishKeys(left, left.getSchemaName, fakeLeft)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right, right.getSchemaName, fakeRight)
        // On a duplicate composed key the right record's value wins.
        newLeft ++ newRight
      } else if (RecordCompulsority.LeftOptional.equals(strategy)) {
        val newLeft  = adjustValueCompulsorityAndDistinguishKeys(left, left.getSchemaName, fakeLeft)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right, right.getSchemaName, fakeRight)
        newLeft ++ newRight
      } else if (RecordCompulsority.RightOptional.equals(strategy)) {
        val newLeft  = adjustValueCompulsorityAndDistinguishKeys(left, left.getSchemaName, fakeLeft)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right, right.getSchemaName, fakeRight)
        newLeft ++ newRight
      } else {
        val newLeft  = adjustValueCompulsorityAndDistinguishKeys(left, left.getSchemaName, fakeLeft)
        val newRight = adjustValueCompulsorityAndDistinguishKeys(right, right.getSchemaName, fakeRight)
        newLeft ++ newRight
      }
    }

    val schemaAndValue = properties.foldLeft(NewRadicalRecord.emptyRR(outputSchema)) { (acc, entry) =>
      // Each entry maps an output field to a composed source key. A source key missing from the
      // merged map is set as None rather than failing.
      acc.setValue(entry._1, mergedValues.get(entry._2))
    }
    schemaAndValue.finalizeRecord

  }

  private final def adjustValueCompulsorityAndDistinguishKeys(
    values: NewRadicalRecord,
    clazzName: String,
    composedKeys: Boolean
  ): Map[String, Any] =
    // Real records get keys prefixed with their schema name, e.g. field "id" of schema "Orders"
    // becomes "Orders.id". The padding record's fields are already named after the outputFields
    // values, so they keep their names unchanged.
    values
      .map { case (key, value) => if (composedKeys) key -> value else s"$clazzName.$key" -> value }
      .toMap

}
