package io.brameza.rtsae.suite.internal

import io.brameza.rtsae._
import io.brameza.rtsae.atomics._
import io.brameza.rtsae.executors._
import io.brameza.rtsae.operators.radicalrecord._
import io.brameza.rtsae.suite._
import io.brameza.rtsae.suite.functions._
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{KeyValueMapper, ValueMapper}
import KafkaStreamsExceptions._

import scala.util.Try

private[suite] trait JoinOps {
  // The self-type supplies metaInformation and serialise, so this trait can only be mixed into a
  // KafkaStreams with a JoinedExecutor.
  self: KafkaStreams with JoinedExecutor =>

  /**
    * Creates a KeyValueMapper used to map the original pair <Key, Record> into an internal pair <Key, KafkaConnectedStream>
    * that will be used in the internal join between two streams
    * @param keyFun the function used to map/extract a new key
    * @param isLeft true if the record is on the left side, false otherwise
    * @return a [[KeyValueMapper]] linking the original pair with the internal pair
    */
  def internalKeyRecordMapper(keyFun: NewRadicalRecord => Any,
                              isLeft: Boolean): KeyValueMapper[Bytes, NewRadicalRecord, KeyValue[Bytes, KafkaConnectedStream]] = {

    // Extracts the join key and then serialises it. A Failure from serialise becomes a Failure
    // here, but an exception thrown by keyFun itself escapes directly.
    val serializeAndMappingRecord: NewRadicalRecord => Try[Bytes] = keyFun.andThen(value => serialise(value))

    new KeyValueMapper[Bytes, NewRadicalRecord, KeyValue[Bytes, KafkaConnectedStream]] {
      override def apply(key: Bytes, record: NewRadicalRecord): KeyValue[Bytes, KafkaConnectedStream] = {

        // The side flag is carried inside the value so the joined stream can still tell left
        // records from right ones.
        val producedInternal = KafkaConnectedStream(record, isLeft)
        // The incoming key is discarded and the record is re-keyed by keyFun. A key that cannot be
        // serialised throws instead of dropping the record.
        val producedKey = serializeAndMappingRecord(record).getOrElse(
          NoSerializableValue(s"No serializable key for this record: $record").throwEx
        )

        KeyValue.pair(producedKey, producedInternal)
      }
    }
  }

  /**
    * Creates a ValueMapper used to map the original value, the [[NewRadicalRecord]], in the internal [[KafkaConnectedStream]].
    * @param isLeft true if the record belongs to the left stream, false otherwise
    * @return a [[ValueMapper]] from the original value to the internal value
    */
  def internalRecordValueMapper(isLeft: Boolean): ValueMapper[NewRadicalRecord, KafkaConnectedStream] =
    new ValueMapper[NewRadicalRecord, KafkaConnectedStream] {
      override def apply(value: NewRadicalRecord): KafkaConnectedStream = KafkaConnectedStream(value, isLeft)
    }

  /**
    * @return The names of the states used by this join operator. In case of a ParallelStateJoinOperator the position
    *         0 of the array represents the name of the left side state, instead the position 1 represents the name
    *         of the right side state
    */
  def produceStateNamesSequence: List[String] =
    // An absent "internal.states" entry gives an empty list. "left,right" gives List("left",
    // "right"), in order. Names are not trimmed, so "a, b" yields " b".
    metaInformation
      .get(KafkaStreamsConstants.InternalStateKey)
      .toList
      .flatMap(_.split(","))

  /**
    *  It checks if the names of the left side state and the right side state are set into the atomic.
    *  @param enabler The [[JoinOperator]] function that will be executed by this terminal.
    *  @param cleanOperatorName The name of this stream
    *  @return A [[KafkaStreamParallelCoFunction]]
    */
  def checkStateNamesInParallelFun(
      enabler: AtomicJoinedFunction,
      cleanOperatorName: String
  ): KafkaStreamParallelCoFunction =
    produceStateNamesSequence match {
      // Exactly two names are required: position 0 is the left state and position 1 the right.
      // Zero, one or three names all throw.
      case leftStaName :: rightStaNam :: Nil => CoFunctionFactory.parallelStateful(enabler, leftStaName, rightStaNam)
      case _ =>
        InvalidStateName(s"An Error occurred during extraction of state name for operator $cleanOperatorName").throwEx
    }

  /**
    *  It checks if one name is present.
    *  @param enabler The [[JoinOperator]] function that will be executed by this terminal.
    *  @param cleanOperatorName The name of this stream
    *  @return A [[KafkaStreamSingleStateCoFunction]]
    */
  def checkStateNamesInSingleFun(
      enabler: AtomicJoinedFunction,
      cleanOperatorName: String
  ): KafkaStreamSingleStateCoFunction = {
    // Only the first name is used, and any further names are silently ignored.
    val stateNameOrThrow = produceStateNamesSequence.headOption.getOrElse(
      InvalidStateName(s"Please set the state name for operator $cleanOperatorName").throwEx
    )
    CoFunctionFactory.singleState(enabler, stateNameOrThrow)
  }

}
