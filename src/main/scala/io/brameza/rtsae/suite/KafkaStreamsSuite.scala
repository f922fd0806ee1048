/*
 * Adapts engine-level atomic operator definitions onto the Kafka Streams DSL, with one case class
 * per operator kind: source, function, join, sink, pipeline and co-pipeline. Each class holds an
 * enabler, and its deploy unwraps the incoming SeamlessStream or RadicalContext, calls execute,
 * and wraps any resulting KStream back into a KafkaStreamsStream. Functions and joins can re-key
 * records through named repartition topics before applying stateful or stateless transformers.
 * Sources and sinks read and write a configured topic through a CommonSerDe. Where overridden,
 * metaInformation reports the topic and store names built from the same cleaned descriptor or
 * operator name that execute uses.
 */
package io.brameza.rtsae.suite

import java.util.UUID

import io.brameza.rtsae.KafkaStreamsExceptions.NoSerializableValue
import io.brameza.rtsae.KafkaStreamsConstants._
import io.brameza.rtsae.constants.Functions.{SerDe, UndefinedOperatorName}
import io.brameza.rtsae.atomics.{
  AtomicCoPipelineDefinition,
  AtomicFunction,
  AtomicJoinedFunction,
  AtomicPipelineDefinition,
  AtomicSystemSink,
  AtomicSystemSource,
  Atomics,
  KafkaStreamsCoPipelineEnricher,
  KafkaStreamsEnricher,
  KafkaStreamsPipelineEnricher
}
import io.brameza.rtsae.common.Utils.removeNoAlphanumericCharsFromTopic
import io.brameza.rtsae.common.serde.InternalSerdes
import io.brameza.rtsae.executors.models.{MetaInformation, RadicalContext, SeamlessStream}
import io.brameza.rtsae.executors.{
  CoPipelineExecutor,
  FunctionExecutor,
  JoinedExecutor,
  KafkaStreamsStream,
  PipelineExecutor,
  SystemSinkExecutor,
  SystemSourceExecutor
}
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import io.brameza.rtsae.operators.sink.configuration.models.KafkaSinkProperties
import io.brameza.rtsae.operators.source.configuration.models.KafkaSourceProperties
import io.brameza.rtsae.serdes.{CommonSerDe, SerdeFunctions}
import io.brameza.rtsae.suite.functions.CoFunctionFactory.parallelStateless
import io.brameza.rtsae.suite.functions.FunctionFactory.{statefulTransform, statelessTransform}
import io.brameza.rtsae.suite.internal.{JoinOps, KafkaConnectedStream}

import scala.collection.JavaConverters._
import scala.util.Try

import org.apache.kafka.common.serialization.{Deserializer, Serdes, Serializer}
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.kstream.{KStream, KeyValueMapper, Produced}
import org.apache.kafka.streams.processor.FailOnInvalidTimestamp
import org.apache.kafka.streams.{Consumed, StreamsBuilder, Topology}

/**
  * Trait implementing Kafka Stream typical function.
  */
sealed trait KafkaStreams {

  /**
    * Add a suffix to the [[io.brameza.rtsae.executors.models.MetaInformation]] values.
    * @param operatorName value to add as suffix to all [[io.brameza.rtsae.executors.models.MetaInformation]] values
    * @param metaInformation [[io.brameza.rtsae.executors.models.MetaInformation]] to process
    * @return a new [[io.brameza.rtsae.executors.models.MetaInformation]] with all values suffixed
    */
  def extractMetaInformation(operatorName: String, metaInformation: MetaInformation): MetaInformation =
    // Keys are kept and only values change: a value "store" with operatorName "op1" becomes
    // "store-op1", and an empty map stays empty.
    metaInformation.map {
      case (key, value) => (key, Seq(value, operatorName).mkString("-"))
    }

  /**
    * Serialise a value into [[Bytes]].
    * @return [[Try]] of the serialized value.
    */
  def serialise(value: Any): Try[Bytes] =
    // A serialisation failure stays a Failure inside the Try, and only a successful byte array is
    // wrapped as Bytes, so callers decide how to react to unserialisable values.
    InternalSerdes.genericSerializer(value).map(new Bytes(_))

}

/**
 * Runs an AtomicFunction over NewRadicalRecord streams, optionally re-keying and repartitioning
 * first, then applying a stateful or stateless transformer.
 */
final case class KafkaStreamsFunctionForNewRR(enabler: AtomicFunction,
                                              operatorName: String = UndefinedOperatorName,
                                              operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[KStream[Bytes, NewRadicalRecord], KStream[Bytes, NewRadicalRecord]]
    with FunctionExecutor
    with KafkaStreams {

  override type E = AtomicFunction
  /**
   * Both derived names share this cleaned suffix, so the names registered in metaInformation are
   * the same ones that keyBy and execute use.
   */
  final private val cleanedOpDescriptor  = removeNoAlphanumericCharsFromTopic(enabler.descriptor)
  final private val SelectedKeyTopicName = s"$RepartitionTopicPrefix$cleanedOpDescriptor"
  final private val StateName            = s"$StatePrefix$cleanedOpDescriptor"

  /**
   * Lazy, so it is built only when a key function exists and keyBy writes to the repartition
   * topic.
   */
  final private lazy val produced: Produced[Bytes, NewRadicalRecord] =
    Produced.`with`(Serdes.Bytes(), InternalSerdes[NewRadicalRecord])

  /**
   * Each branch adds to its own copy of the empty map, and the two are merged with ++; a keyed but
   * stateless function therefore reports only the repartition topic.
   */
  override def metaInformation: MetaInformation = {
    val isKeyBy = enabler.keyByFunction.isDefined
    val metaInformation = MetaInformation.empty

    val topicMetaInformation =
      if (isKeyBy) metaInformation.put(InternalTopicKey, SelectedKeyTopicName) else metaInformation

    val stateMetaInformation =
      if (enabler.isStateful) metaInformation.put(InternalStateKey, StateName) else metaInformation

    topicMetaInformation ++ stateMetaInformation
  }

  // Uses the serialised result of the key function as the record key; fails when it cannot be serialised
  private def ksKeyedBy(keyByFun: NewRadicalRecord => Any): KeyValueMapper[Bytes, NewRadicalRecord, Bytes] =
    // The incoming key is ignored, and the new key depends only on the record value.
    new KeyValueMapper[Bytes, NewRadicalRecord, Bytes] {
      override def apply(key: Bytes, value: NewRadicalRecord): Bytes = {
        val composition = keyByFun.andThen(serialise(_))
        // A value that cannot be serialised throws instead of producing a key, so that record
        // fails processing rather than being dropped.
        composition(value).getOrElse(NoSerializableValue(s"No serializable key for this record: $value").throwEx)
      }
    }

  private def keyBy(keyByFun: NewRadicalRecord => Any)(
      input: KStream[Bytes, NewRadicalRecord]): KStream[Bytes, NewRadicalRecord] =
    // through writes to the named topic and reads it back, so records with equal new keys share a
    // partition before a stateful transform sees them.
    input.selectKey[Bytes](ksKeyedBy(keyByFun)).through(SelectedKeyTopicName, produced)

  override def execute(input: KStream[Bytes, NewRadicalRecord]): KStream[Bytes, NewRadicalRecord] = {

    // With no key function, fold returns the input stream untouched and adds no repartition step.
    val keyedOrNotStream = enabler.keyByFunction.fold(input)(keyBy(_)(input))

    if (enabler.isStateful)
      // The store name is given both to the transformer factory and as the connected store name,
      // and it is the same name metaInformation reports under InternalStateKey.
      keyedOrNotStream.transform(statefulTransform(enabler, StateName), StateName)
    else keyedOrNotStream.transform(statelessTransform(enabler))
  }

  override def deploy(stream: SeamlessStream): SeamlessStream = {
    val result: KStream[Bytes, NewRadicalRecord] = execute(stream.toNewRadicalRecordStream)
    KafkaStreamsStream(result)
  }
}

/**
 * Generic variant for any input and output types: it neither re-keys nor uses state, and it does
 * not override metaInformation.
 */
final case class KafkaStreamsFunction[IN, OUT](enabler: Atomics[IN, RnaCollector[OUT]],
                                               operatorName: String = UndefinedOperatorName,
                                               operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[KStream[Bytes, IN], KStream[Bytes, OUT]]
    with FunctionExecutor
    with KafkaStreams {

  type E = Atomics[IN, RnaCollector[OUT]]

  def execute(input: KStream[Bytes, IN]): KStream[Bytes, OUT] =
    // Keys pass through unchanged, and only what the enabler collects per record reaches the
    // output type.
    input.transform(new TransformationFunction(enabler))

  def deploy(stream: SeamlessStream): SeamlessStream = {
    // The SeamlessStream is viewed with the IN value type the enabler expects, without any
    // conversion step here.
    val result: KStream[Bytes, OUT] = execute(stream.toStream[Bytes, IN])
    KafkaStreamsStream(result)
  }

}

/**
 * Joins a main and a side NewRadicalRecord stream by merging them into one tagged stream and
 * applying one transformer, with optional per-side re-keying.
 */
final case class KafkaStreamJoinFunction(enabler: AtomicJoinedFunction,
                                         mainInputAncestor: String,
                                         sideInputAncestor: String,
                                         operatorName: String = UndefinedOperatorName,
                                         operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[(KStream[Bytes, NewRadicalRecord], KStream[Bytes, NewRadicalRecord]),
                           KStream[Bytes, NewRadicalRecord]]
    with JoinedExecutor
    with KafkaStreams
    with JoinOps {

  override type E = AtomicJoinedFunction

  /**
   * Lazy, so it is computed when the strict topic and store names below first read it.
   */
  private lazy val cleanOperatorName = removeNoAlphanumericCharsFromTopic(operatorName)

  final private val RePartitionedMainTopic = s"$RepartitionMainTopicPrefix$cleanOperatorName"
  final private val RePartitionedSideTopic = s"$RepartitionSideTopicPrefix$cleanOperatorName"

  final private val MainStateStore = s"$MainStorePrefix$cleanOperatorName"
  final private val SideStateStore = s"$SideStorePrefix$cleanOperatorName"

  final private val internalProducer: Produced[Bytes, KafkaConnectedStream] =
    Produced.`with`(Serdes.Bytes(), KafkaConnectedStream.serde())

  override def metaInformation: MetaInformation = {
    val metaInformation = MetaInformation.empty

    val streamsAreKeyed = (enabler.onMainStream.keyByFunction.isDefined, enabler.onSideStream.keyByFunction.isDefined)

    // Each keyed side adds its repartition topic, and two keyed sides give a comma-joined list
    // such as "mainTopic,sideTopic".
    val metaInfoWithTopics = streamsAreKeyed match {
      case (true, true) =>
        val allTopicNames = Seq(RePartitionedMainTopic, RePartitionedSideTopic).mkString(",")
        metaInformation.put(InternalTopicKey, allTopicNames)
      case (true, false) =>
        metaInformation.put(InternalTopicKey, RePartitionedMainTopic)
      case (false, true) =>
        metaInformation.put(InternalTopicKey, RePartitionedSideTopic)
      case _ => metaInformation
    }

    // A stateful join with an initial state value reports only the main store, and one without
    // reports both stores comma-joined, mirroring the transformer choice in execute.
    val streamsState = (enabler.isStateful, enabler.initStateValue) match {
      case (true, Some(_)) => metaInformation.put(InternalStateKey, MainStateStore)
      case (true, None)    => val allStateName = Seq(MainStateStore, SideStateStore).mkString(",")
        metaInformation.put(InternalStateKey, allStateName)
      case _               => metaInformation
    }

    metaInfoWithTopics ++ streamsState
  }

  override def execute(
      input: (KStream[Bytes, NewRadicalRecord], KStream[Bytes, NewRadicalRecord])
  ): KStream[Bytes, NewRadicalRecord] = {

    val (mainStream, sideStream) = input

    val mainStreamKeyByFunction = enabler.onMainStream.keyByFunction
    val sideStreamKeyByFunction = enabler.onSideStream.keyByFunction

    val keyedOrNotMainStream: KStream[Bytes, KafkaConnectedStream] =
      // An unkeyed side keeps its key, and only its values are wrapped; the boolean marks main
      // (true) versus side (false).
      if (mainStreamKeyByFunction.isEmpty)
        mainStream.mapValues(internalRecordValueMapper(true))
      else
        // A keyed side gets its new key and wrapper in one map, then is repartitioned so both
        // sides are co-partitioned by the new key.
        mainStream
          .map[Bytes, KafkaConnectedStream](internalKeyRecordMapper(mainStreamKeyByFunction.get, true))
          .through(RePartitionedMainTopic, internalProducer)

    val keyedOrNotSideStream: KStream[Bytes, KafkaConnectedStream] =
      if (sideStreamKeyByFunction.isEmpty)
        sideStream.mapValues(internalRecordValueMapper(false))
      else
        sideStream
          .map[Bytes, KafkaConnectedStream](internalKeyRecordMapper(sideStreamKeyByFunction.get, false))
          .through(RePartitionedSideTopic, internalProducer)

    // Merging gives the transformer a single stream in which each record still carries its main or
    // side marker.
    val mergedStream = keyedOrNotMainStream.merge(keyedOrNotSideStream)

    (enabler.isStateful, enabler.initStateValue) match {
      // Stateful join with an initial value; the stores named by produceStateNamesSequence are
      // connected to the transformer.
      case (true, Some(_)) =>
        mergedStream.transform(checkStateNamesInSingleFun(enabler, cleanOperatorName), produceStateNamesSequence: _*)
      case (true, None) =>
        // Stateful join without an initial value takes the parallel-state transformer with the
        // same store names.
        mergedStream.transform(checkStateNamesInParallelFun(enabler, cleanOperatorName), produceStateNamesSequence: _*)
      case _ =>
        // Stateless joins connect no state stores.
        mergedStream.transform(parallelStateless(enabler))
    }
  }

  /**
   * The argument order sets the roles: stream1 becomes the main input and stream2 the side input.
   */
  override def deploy(stream1: SeamlessStream, stream2: SeamlessStream): SeamlessStream = {
    val result = execute((stream1.toNewRadicalRecordStream, stream2.toNewRadicalRecordStream))
    KafkaStreamsStream(result)
  }

}

/**
 * Reads a Kafka topic into a KStream of NewRadicalRecord values, using a serde built from the
 * source's strategy and schema.
 */
final case class KafkaStreamsSystemSourceFunction(enabler: AtomicSystemSource,
                                                  operatorName: String = UndefinedOperatorName,
                                                  operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[StreamsBuilder, KStream[Bytes, NewRadicalRecord]]
    with EngineSystemFunction[StreamsBuilder, KStream[Bytes, NewRadicalRecord], CommonSerDe]
    with SystemSourceExecutor
    with KafkaStreams {

  type E = AtomicSystemSource

  final private val kafkaProps: KafkaSourceProperties         = enabler.kafkaProperties
  final private val schema                                    = enabler.sourceSchema
  /**
   * Although lazy, it is forced during construction because the strict serializer and deserializer
   * vals below read it.
   */
  final private lazy val serDe: CommonSerDe                   = retrieveSerDe(kafkaProps.serDeStrategy, schema)
  final private val serializer: Serializer[NewRadicalRecord]  = serDe
  final private val deserializer: Deserializer[NewRadicalRecord] = serDe

  override def retrieveSerDe(strategy: String, schema: SourceSchema): CommonSerDe = {
    // The strategy and schema reach the serde only through the configure map, under the SerDe key.
    val serdesUtils: SerdeFunctions = SerdeFunctions(strategy, schema)
    val serde                       = new CommonSerDe
    serde.configure(Map(SerDe -> serdesUtils).asJava, true)
    serde
  }

  def execute(builder: StreamsBuilder): KStream[Bytes, NewRadicalRecord] =
    // Keys stay raw Bytes, and FailOnInvalidTimestamp raises an error on a record with an invalid
    // timestamp; EARLIEST makes a group without committed offsets start from the topic's
    // beginning.
    builder.stream(kafkaProps.topic,
                   Consumed.`with`(Serdes.Bytes(),
                                   Serdes.serdeFrom[NewRadicalRecord](serializer, deserializer),
                                   new FailOnInvalidTimestamp(),
                                   Topology.AutoOffsetReset.EARLIEST))

  def deploy(builder: RadicalContext): SeamlessStream = {
    // The generic context is converted to a StreamsBuilder, so the source is added to that
    // builder's topology.
    val result: KStream[Bytes, NewRadicalRecord] = execute(builder.toKafkaStreamContext)
    KafkaStreamsStream(result)
  }

}

/**
 * Writes NewRadicalRecord values to the configured Kafka topic and ends the chain, returning no
 * stream.
 */
final case class KafkaStreamsSystemSinkFunction(enabler: AtomicSystemSink,
                                                operatorName: String = UndefinedOperatorName,
                                                operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[KStream[Bytes, NewRadicalRecord], Unit]
    with EngineSystemFunction[KStream[Bytes, NewRadicalRecord], Unit, CommonSerDe]
    with SystemSinkExecutor
    with KafkaStreams {

  type E = AtomicSystemSink

  final private val kafkaProps: KafkaSinkProperties         = enabler.kafkaProperties
  final private val schema: SourceSchema                    = enabler.sinkSchema
  final private lazy val serDe: CommonSerDe                 = retrieveSerDe(kafkaProps.serDeStrategy, schema)
  final private val serializer: Serializer[NewRadicalRecord]    = serDe
  final private val deserializer: Deserializer[NewRadicalRecord] = serDe
  final private val topicName: String                       = kafkaProps.topic

  override def retrieveSerDe(strategy: String, schema: SourceSchema): CommonSerDe = {
    val serdesUtils = SerdeFunctions(strategy, schema)
    val serde       = new CommonSerDe
    serde.configure(Map(SerDe -> serdesUtils).asJava, true)
    serde
  }

  override def metaInformation: MetaInformation = {
    // Reports the output topic so it is listed among the operator's topics.
    val metaInformation = MetaInformation.empty
    metaInformation.put(InternalTopicKey, topicName)
  }

  def execute(input: KStream[Bytes, NewRadicalRecord]): Unit =
    // Keys are written as raw Bytes unchanged, and only the values go through the schema-based
    // serde.
    input.to(topicName, Produced.`with`(Serdes.Bytes(), Serdes.serdeFrom[NewRadicalRecord](serializer, deserializer)))

  /**
   * Returns Unit, so no operator can be chained after a sink.
   */
  def deploy(stream: SeamlessStream): Unit =
    execute(stream.toNewRadicalRecordStream)

}

/**
 * Delegates to a user-supplied pipeline function that builds its own sub-topology from the
 * builder, the input stream and a cleaned name.
 */
final case class KafkaStreamsPipeline(
    enabler: AtomicPipelineDefinition[KafkaStreamsPipelineEnricher, KStream[Bytes, NewRadicalRecord]],
    operatorName: String = UndefinedOperatorName,
    operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[KafkaStreamsPipelineEnricher, KStream[Bytes, NewRadicalRecord]]
    with PipelineExecutor
    with KafkaStreams {

  override type E = AtomicPipelineDefinition[KafkaStreamsPipelineEnricher, KStream[Bytes, NewRadicalRecord]]

  private lazy val cleanOperatorName = removeNoAlphanumericCharsFromTopic(operatorName)

  override def execute(input: KafkaStreamsPipelineEnricher): KStream[Bytes, NewRadicalRecord] =
    // The three further function arguments are always passed as None.
    enabler.function(input, None, None, None)

  override def deploy(stream: SeamlessStream, builder: RadicalContext): SeamlessStream = {
    val kafkaStreamsStream = stream.toNewRadicalRecordStream

    val kafkaStreamsContext = builder.toKafkaStreamContext
    // The cleaned operator name goes into the enricher, so names that the user function derives
    // from it line up with the suffix used in metaInformation.
    val result              = execute(KafkaStreamsEnricher(kafkaStreamsContext, kafkaStreamsStream, cleanOperatorName))

    KafkaStreamsStream(result)
  }

  /**
   * The definition's additional properties are suffixed with the cleaned operator name, such as
   * "value-opname".
   */
  override def metaInformation: MetaInformation = extractMetaInformation(cleanOperatorName, enabler.additionalProperties)
}

/**
 * Two-input variant of the pipeline: a user function receives the main and side streams together
 * with the builder.
 */
final case class KafkaStreamsCoPipeline(
    enabler: AtomicCoPipelineDefinition[KafkaStreamsCoPipelineEnricher, KStream[Bytes, NewRadicalRecord]],
    mainInputAncestor: String,
    sideInputAncestor: String,
    operatorName: String = UndefinedOperatorName,
    operatorUId: String = UUID.randomUUID().toString)
    extends EngineFunction[KafkaStreamsCoPipelineEnricher, KStream[Bytes, NewRadicalRecord]]
    with CoPipelineExecutor
    with KafkaStreams {

  override type E = AtomicCoPipelineDefinition[KafkaStreamsCoPipelineEnricher, KStream[Bytes, NewRadicalRecord]]

  private lazy val cleanOperatorName = removeNoAlphanumericCharsFromTopic(operatorName)

  override def execute(input: KafkaStreamsCoPipelineEnricher): KStream[Bytes, NewRadicalRecord] =
    enabler.function(input, None, None, None)

  override def deploy(stream1: SeamlessStream,
                      stream2: SeamlessStream,
                      builder: RadicalContext): SeamlessStream = {
    val mainStream = stream1.toNewRadicalRecordStream
    val sideStream = stream2.toNewRadicalRecordStream

    val kafkaStreamsContext = builder.toKafkaStreamContext
    // The enricher receives the main stream before the side stream, matching the order of stream1
    // and stream2 in deploy.
    val result              = execute(KafkaStreamsEnricher(kafkaStreamsContext, mainStream, sideStream, cleanOperatorName))

    KafkaStreamsStream(result)
  }

  /**
   * As in the single-input pipeline, each additional property value gets the cleaned operator name
   * appended.
   */
  override def metaInformation: MetaInformation = extractMetaInformation(cleanOperatorName, enabler.additionalProperties)

}
