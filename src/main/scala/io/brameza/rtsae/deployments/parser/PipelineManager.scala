/*
 * Builds and deploys a stream pipeline from a parsed operator graph. computePipeline turns the
 * edge list into an adjacency map rooted at a virtual "fake" node, and parsePipeline takes that
 * root's children as the starting operators. designPipeline then walks the graph depth-first in
 * rounds, deploying sources, unary operators and sinks as soon as their input stream exists. Join
 * operators need two inputs, so the walk stops at them and hands back the inputs it collected;
 * once a join has both, it is deployed between rounds and its outputs seed the next round. The
 * state passed between steps maps each downstream id to the streams that have reached it so far.
 */
package io.brameza.rtsae.deployments.parser

import io.brameza.rtsae.deployments.models.{ParserResult, UpStreamInformation}
import io.brameza.rtsae.executors.models.{RadicalContext, SeamlessStream}
import io.brameza.rtsae.executors._
import org.slf4j.Logger

import scala.annotation.tailrec

object PipelineManager {

  /**
   * All three aliases are plain String, so they only document an id's role; the compiler accepts
   * one where another is expected.
   */
  type CurrentOperatorId    = String
  type UpstreamOperatorId   = String
  type DownstreamOperatorId = String

  /**
   * Pairs each downstream id of operatorId with its executor, in the order listed in connections.
   * Both lookups use Map.apply, so an id missing from connections or from the catalog throws
   * NoSuchElementException.
   */
  final def prepareNextDownstreamOperators(
      operatorId: CurrentOperatorId,
      connections: Map[CurrentOperatorId, List[DownstreamOperatorId]],
      operatorCatalog: Map[CurrentOperatorId, Executor]
  ): List[(Executor, CurrentOperatorId)] =
    connections(operatorId).map(id => operatorCatalog(id) -> id)

  /**
   * Records builtStream, tagged with operatorId as its ancestor, as a new input of every
   * downstream of operatorId. The returned map holds only those downstream keys and drops the rest
   * of previousState; e.g. previousState {J:[X]} with connections(U)=[J] gives {J:[X, U-stream]}.
   */
  final def prepareUpstreamInfo(
      builtStream: SeamlessStream,
      operatorId: CurrentOperatorId,
      connections: Map[CurrentOperatorId, List[DownstreamOperatorId]],
      previousState: Map[DownstreamOperatorId, List[UpStreamInformation]]
  ): Map[DownstreamOperatorId, List[UpStreamInformation]] = {
    val nextUpstream = UpStreamInformation(builtStream, operatorId)
    val feeds        = connections(operatorId).map(_ -> nextUpstream)
    feeds.map { case (key, element) => key -> (previousState.getOrElse(key, List.empty) :+ element) }.toMap
  }

  def computePipeline(parserResult: ParserResult)(implicit ctx: RadicalContext, log: Logger): Unit = {

    // Ids that appear first in some pair but never second have no incoming edge. For pairs
    // (A,U),(U,J),(B,J),(J,S), the first elements A,U,B,J minus the second ones U,J,J,S leave A
    // and B as sources.
    val sources = parserResult.connections.unzip._1.distinct.diff(parserResult.connections.unzip._2)

    // operators without any incoming connection are attached to a virtual "fake" root
    val enrichedConnections: List[(DownstreamOperatorId, UpstreamOperatorId)] = parserResult.connections ++ sources
      .map("fake" -> _)

    // Groups edges by their first element, so each operator maps to the ids it feeds; in the
    // example "fake" maps to [A, B] and J to [S]. Operators with no outgoing edge, such as sinks,
    // get no key.
    val finalConnections: Map[CurrentOperatorId, List[DownstreamOperatorId]] =
      enrichedConnections.groupBy(_._1).mapValues(v => v.map(_._2))

    parsePipeline(finalConnections, parserResult.operators)

  }

  def parsePipeline(
      connections: Map[CurrentOperatorId, List[DownstreamOperatorId]],
      mapOp: Map[CurrentOperatorId, Executor]
  )(implicit ctx: RadicalContext, log: Logger): Unit = {

    log.debug("Initializing pipeline building: found {} operators and {} connections.", mapOp.size, connections.size)

    // The children of "fake" are exactly the detected sources, and they start the first round with
    // an empty state.
    val sourceOperators: List[(Executor, CurrentOperatorId)] =
      prepareNextDownstreamOperators("fake", connections, mapOp)
    designPipeline(
      downstreamOperators = sourceOperators,
      graph = connections,
      operatorCatalog = mapOp
    )
  }

  /**
   * Each call is one round: walk from the given operators, settle every join that collected two
   * inputs, then recurse with those joins' downstreams plus any joins still waiting, until a round
   * yields no residual.
   */
  @tailrec
  def designPipeline(
      downstreamOperators: List[(Executor, CurrentOperatorId)],
      graph: Map[CurrentOperatorId, List[DownstreamOperatorId]],
      operatorCatalog: Map[String, Executor],
      state: Map[DownstreamOperatorId, List[UpStreamInformation]] = Map.empty
  )(implicit ctx: RadicalContext, log: Logger): Unit = {

    // Depth-first walk returning residuals, a map from join id to the inputs that reached it. Each
    // branch continues from the state it was given, so sibling branches do not see each other's
    // entries; their inputs meet only when the residuals are merged.
    def parser(
        downstreamOperators: List[(Executor, CurrentOperatorId)],
        graph: Map[CurrentOperatorId, List[DownstreamOperatorId]],
        state: Map[DownstreamOperatorId, List[UpStreamInformation]],
        intermediateResult: Map[DownstreamOperatorId, List[UpStreamInformation]] = Map.empty
    ): Map[DownstreamOperatorId, List[UpStreamInformation]] = {

      // collect keeps only the four executor kinds matched below; an executor of any other type is
      // skipped and contributes no residual.
      val partialResults = downstreamOperators.collect {
        case (operator: SystemSourceExecutor, id) =>
          log.debug("Found {}\u00a0Source Operator with id {}", operator.operatorName, id: Any)
          val upstream: SeamlessStream      = operator.deploy(ctx)
          val nextState: Map[String, List[UpStreamInformation]] =
            prepareUpstreamInfo(upstream, id, graph, state)
          val nextDownstreamOperators       = prepareNextDownstreamOperators(id, graph, operatorCatalog)
          log.debug("Found {} downstreams for {} Source operator", nextDownstreamOperators.size, id)
          // Continues into the downstreams at once, so a whole chain of unary operators is
          // deployed within one round.
          parser(nextDownstreamOperators, graph, nextState, intermediateResult)

        case (operator: UnaryExecutor, id) =>
          log.debug("Found {}\u00a0unary Function Operator with id {}", operator.operatorName, id: Any)
          val upstreams: List[UpStreamInformation] = state.getOrElse(
            id,
            throw new RuntimeException(
              s"Error during function building. ${operator.operatorName} was requested but no upstream available."
            )
          )
          // A unary operator uses only the first recorded input; any further entries for the same
          // id are ignored.
          val upstreamInfo: UpStreamInformation    = upstreams.headOption.getOrElse(
            throw new RuntimeException(
              s"Error during function building. ${operator.operatorName} was requested but wrong stream available."
            )
          )
          val upstream: SeamlessStream             = operator.deploy(upstreamInfo.upstream, ctx)
          val nextState                            = prepareUpstreamInfo(upstream, id, graph, state)
          val nextDownstreamOperators              = prepareNextDownstreamOperators(id, graph, operatorCatalog)
          log.debug("Found {} downstreams for {} Monadic Function operator", nextDownstreamOperators.size, id)
          parser(nextDownstreamOperators, graph, nextState, intermediateResult)

        case (operator: ConnectedExecutor, id) =>
          log.debug("Found {}\u00a0Connected Join Operator with id {}", operator.operatorName, id: Any)
          val upstreams = state.getOrElse(
            id,
            throw new RuntimeException(
              s"Error during connected building. ${operator.operatorName} was requested but no upstream available."
            )
          )
          if (upstreams.isEmpty)
            throw new RuntimeException(
              s"Error during connected building. ${operator.operatorName} was requested but wrong stream available."
            )
          // joins are not deployed here: their upstreams are handed back as residuals
          parser(List.empty, graph, Map.empty, Map(id -> upstreams))

        case (operator: SystemSinkExecutor, id) =>
          log.debug("Found {}\u00a0Sink Operator with id {}", operator.operatorName, id: Any)
          val upstreams = state.getOrElse(
            id,
            throw new RuntimeException(
              s"Error during sink building. ${operator.operatorName} was requested but no upstream available."
            )
          )
          val upstreamInfo: UpStreamInformation = upstreams.headOption.getOrElse(
            throw new RuntimeException(
              s"Error during sink building. ${operator.operatorName} was requested but wrong stream available."
            )
          )
          // A sink ends its branch and contributes no residual.
          operator.deploy(upstreamInfo.upstream)
          Map.empty[DownstreamOperatorId, List[UpStreamInformation]]
      }

      // Merges residuals from all branches with those passed in. E.g. branch A→U→J yields
      // J:[U-stream] and branch B→J yields J:[B-stream]; grouping concatenates them into
      // J:[U-stream, B-stream]. reduce never sees an empty group, because groupBy only builds
      // non-empty groups.
      val joinedResidual = partialResults.flatten ++ intermediateResult.toList

      joinedResidual.groupBy(_._1).map { case (key, residuals) => key -> residuals.map(_._2).reduce(_ ++ _) }
    }

    val parsingStep       = parser(downstreamOperators, graph, state)
      .map {
        // A join reached several times in one round can carry repeated entries; when more than two
        // entries hold exactly two distinct values, e.g. four entries with two distinct, the list
        // collapses to those two.
        case (id, upstreams) if upstreams.size > 2 && upstreams.distinct.size == 2 => id -> upstreams.distinct
        case other => other
      }

    log.debug("There are {} connected operators needs to complete their upstreams.", parsingStep.size)

    log.debug("Joined Residual for this iteration are: \n{}\n", parsingStep)

    val newState =
      parsingStep
        .map {
          // Two inputs mean the join is ready. The ancestor ids decide argument order: the stream
          // from mainInputAncestor goes first, whichever order the inputs arrived in. A pair
          // matching neither order raises a MatchError, and the cast throws if the catalog entry
          // is not a ConnectedExecutor.
          case (downStreamId, upstreams) if upstreams.size == 2 =>
            val connectOperator                      = operatorCatalog(downStreamId).asInstanceOf[ConnectedExecutor]
            log.debug(
              "{} operator with id {} is connected and has its upstreams ready from {} and {}. Ready to be computed.",
              connectOperator.operatorName,
              downStreamId,
              upstreams(0).ancestorId,
              upstreams(1).ancestorId
            )
            val firstStream: SeamlessStream          = upstreams(0).upstream
            val firstAncestor: CurrentOperatorId     = upstreams(0).ancestorId
            val secondStream: SeamlessStream         = upstreams(1).upstream
            val secondAncestor: CurrentOperatorId    = upstreams(1).ancestorId
            val mainInput: String                    = connectOperator.mainInputAncestor
            val sideInput: String                    = connectOperator.sideInputAncestor
            val outcome: SeamlessStream              = (firstAncestor, secondAncestor) match {
              case (`mainInput`, `sideInput`) => connectOperator.deploy(firstStream, secondStream, ctx)
              case (`sideInput`, `mainInput`) => connectOperator.deploy(secondStream, firstStream, ctx)
            }
            // The join's output becomes an input, tagged with the join id, for each of its
            // downstreams, which run in the next round. graph(downStreamId) throws if the join has
            // no outgoing edge.
            graph(downStreamId).map(id => id -> UpStreamInformation(outcome, downStreamId))

          // A single input is kept pending only while other residuals exist in this round, since
          // those may still deliver the second input; the entry stays under the join id so the
          // join is revisited.
          case (downStreamId, upstreams) if upstreams.size == 1 && (parsingStep - downStreamId).nonEmpty =>
            log.debug(
              "The operator with ID {} has not all the upstreams ready, just from {}. Getting it in line.",
              downStreamId: Any,
              upstreams.headOption.fold("NOT KNOWN")(_.ancestorId)
            )
            upstreams.map(downStreamId -> _)

          // Any other count, or a lone join with one input and nothing else pending, cannot make
          // progress and aborts the build.
          case (id, upstreams) =>
            throw new RuntimeException(
              s"Oops. Something went wrong, probably the pipeline is wrongly connected at $id; found ${upstreams.length} upstreams for it."
            )
        }
        .flatten
        .groupBy(_._1)
        .mapValues(_.toList.map(_._2))

    // Starting operators for the next round: the downstreams of each join settled now, plus each
    // waiting join itself. The distinct call below drops duplicates when two joins share a
    // downstream.
    val executors: List[(Executor, CurrentOperatorId)] =
      parsingStep.keys.toList
        .flatMap { key =>
          if (parsingStep(key).size == 2) {
            graph(key)
          } else List(key)
        }
        .map(id => operatorCatalog(id) -> id)

    // An empty residual map means no join is settled or waiting, which ends the recursion.
    if (executors.isEmpty) log.debug("Pipeline building process terminated.")
    else {
      log.debug("{} operators needs still to be computed. Getting them ready.", executors.size)
      designPipeline(
        executors.distinct,
        graph,
        operatorCatalog,
        newState
      )
    }
  }

}
