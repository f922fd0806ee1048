/*
 * Reads the internal topic and state-store names that each executor declares in its
 * metaInformation, then either creates those topics on the Kafka cluster or registers in-memory
 * key-value stores on a StreamsBuilder. Both create methods wrap their outcome in
 * Try[MetaInformationResult]. Success carries a description, an ExecutionException caused by
 * TopicExistsException becomes ErrorDuringTopicCreation, and any other Exception becomes Error.
 * ResultHandler.run logs the first two and throws on Error. The two create methods are independent
 * and each recomputes the names from the executors.
 */
package io.brameza.rtsae.utils

import java.util.concurrent.ExecutionException

import io.brameza.rtsae.KafkaStreamsConstants.{InternalStateKey, InternalTopicKey}
import io.brameza.rtsae.common.serde.InternalSerdes
import io.brameza.rtsae.common.InternalTopicManager
import io.brameza.rtsae.configuration.KafkaStreamsDeployment
import io.brameza.rtsae.decoders.models.KafkaStreamsEnvironment
import io.brameza.rtsae.executors.Executor
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.utils.MetaInformationExtractor.{Error, ErrorDuringTopicCreation, MetaInformationResult, Success}
import org.apache.kafka.common.errors.TopicExistsException
import org.apache.kafka.common.serialization.Serdes
import org.apache.kafka.streams.StreamsBuilder
import org.apache.kafka.streams.state.Stores
import org.slf4j.Logger

import scala.util.Try

object MetaInformationExtractor {

  sealed trait MetaInformationResult
  case class Success(msg: String)                    extends MetaInformationResult
  case class Error(msg: String)                      extends MetaInformationResult
  case class ErrorDuringTopicCreation(msg: String)   extends MetaInformationResult

  /**
   * run uses foreach, so a Failure that matchErrors did not recover is silently skipped.
   */
  implicit class ResultHandler(in: Try[MetaInformationResult])(implicit log: Logger) {
    def run: Unit = in.foreach {
      case Success(msg)                  => log.info("{}", msg)
      case ErrorDuringTopicCreation(msg) => log.warn("{}", msg)
      case Error(msg)                    => throw new RuntimeException(msg)
    }
  }

  def apply(in: Map[String, Executor]): MetaInformationExtractor =
    new MetaInformationExtractor(in.values)

}

private[rtsae] class MetaInformationExtractor(executors: Iterable[Executor]) {

  /**
   * A missing key gives an empty list, and Some("a,b") gives List("a", "b"); whitespace around
   * names is kept.
   */
  private val metadataAsList: Option[String] => List[String] = in => in.toList.flatMap(_.split(","))

  // collects the internal topic and state names declared by every executor
  private def getInternalValues = executors.foldLeft((List.empty[String], List.empty[String])) {
    // Each executor's names are prepended, so later executors' names come first; duplicates are
    // kept.
    case ((prevTopicNames, prevStateNames), executor) =>
      val topicsNames = metadataAsList(executor.metaInformation.get(InternalTopicKey))
      val stateNames  = metadataAsList(executor.metaInformation.get(InternalStateKey))
      (topicsNames ::: prevTopicNames, stateNames ::: prevStateNames)
  }

  /**
   * Only the direct cause is inspected, not deeper causes.
   */
  private def checkIfTopicExists(ex: Throwable) =
    Option(ex.getCause)
      .exists(_.isInstanceOf[TopicExistsException])

  private def matchErrors: PartialFunction[Throwable, MetaInformationResult] = {
    // This case must come before the generic Exception case, or an existing topic would become
    // Error and be rethrown by run.
    case ex: ExecutionException if checkIfTopicExists(ex) => ErrorDuringTopicCreation(ex.getCause.getMessage)
    // Throwables that are not Exceptions fall through and leave the Try a Failure.
    case ex: Exception                                    => Error(ex.getMessage)
  }

  private def handleErrors[T](valueNames: List[String], action: => Try[T], desc: String) =
    // The message is desc, a space, then the names joined by ", ", e.g. "... created t1, t2".
    action.map(_ => Success(Seq(desc, valueNames.mkString(", ")).mkString(" "))).recover(matchErrors)

  final def createInternalTopic(env: KafkaStreamsEnvironment,
                                deployProps: KafkaStreamsDeployment): Try[MetaInformationResult] = {
    val bootstrapServers = env.`kafkastreams.bootstrap.servers`
    val parallelism      = deployProps.parallelism
    val replication      = deployProps.replication

    val (internalTopicsNames, _) = getInternalValues

    val computeTopicCreation = Try {
      val topicManager = InternalTopicManager(bootstrapServers)
      // finally closes the manager whether createTopic returns or throws; a throw still surfaces
      // as the Try's Failure.
      try topicManager.createTopic(
        internalTopicsNames,
        parallelism.toInt,
        replication.toShort
      ) finally topicManager.close()
    }
    // A topic that already exists ends as a warning rather than an exception when run is called.
    handleErrors(internalTopicsNames, computeTopicCreation, "Internal topic was successfully created")
  }

  final def createInternalState(implicit builder: StreamsBuilder): Try[MetaInformationResult] = {

    val (_, stateNames) = getInternalValues

    val producedState = Try {
      stateNames.foldLeft(List.empty[String]) {
        case (states, stateName) =>
          // Each store keys String values serialized with InternalSerdes for NewRadicalRecord.
          val store = Stores.inMemoryKeyValueStore(stateName)
          builder.addStateStore(
            Stores.keyValueStoreBuilder(store,
                                        Serdes.String(),
                                        InternalSerdes[NewRadicalRecord])
          )
          // The collected list is reversed and only used to mark success; handleErrors reports
          // stateNames instead.
          stateName :: states
      }
    }
    handleErrors(stateNames, producedState, "Internal states was successfully created")
  }
}
