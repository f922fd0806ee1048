/*
 * Builds a stream operator that passes a record on only when it satisfies a configured query. The
 * query is read once from JSON configuration. For each record, atomicPredicate turns the query
 * into a binary logic tree whose leaves hold that record's field values. compute then evaluates
 * the tree: resolveLogic combines the leaf results, and solve checks each leaf after converting a
 * String value to the field's type.
 */
package io.brameza.rtsae.operators.transformation

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.annotations.data._
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.configuration.properties.{Query, QueryPredicate}
import io.brameza.rtsae.operators.dsl.RnaDSL
import io.brameza.rtsae.operators.models._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.transformation.configuration.models.FilterProperties
import io.brameza.rtsae.operators.transformation.executor.PredicateSolver
import io.brameza.rtsae.operators.transformation.executor.PredicateSolver._

/**
 * Suite of functions to filter out elements from a data stream matching a certain predicates.
 *
 * '''Rna Behaviour:'''
 * - When a [[io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord]] is arrived,
 * the operator evaluate if it must be propagated to the next operator based on the
 * filter condition.
 */
@OperatorBlueprint(label = "Filter", category = "transformation")
object Filter extends RNA with TransformationsToolKit {

  /**
   * Implicit pattern that parseDate uses when a date field is compared with a String value; the
   * text must match this pattern exactly or parsing throws.
   */
  implicit private final val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

  @InputInformation(new InputData("inputGroup1"))
  @OutputInformation(new OutputData("outputGroup1"))
  @MirroredInformation(new MirroredType(referTo = "outputGroup1", inputToMirror = "inputGroup1"))
  override def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction = {

    // The configuration is parsed once, when the function is built, and is shared by every record
    // the function later handles.
    val filterProperty: FilterProperties = configurationManager.fromJson[FilterProperties]

    RnaDSL
      .FormulateGenericFunction(RnaDSL.Operator)
      .onGenericFunction("filter-operator")
      .implementsForNewRR({ (radicalRecord: NewRadicalRecord, collector) =>
        {

          // The tree is rebuilt for each record because its leaves hold that record's values, read
          // with getRequired on each rule's field.
          val queryFilter     = filterProperty.query
          val filterCondition = atomicPredicate(radicalRecord, queryFilter)
          // Only records whose tree evaluates to true are added; every other record is dropped.
          if (compute(filterCondition)) collector.add(radicalRecord)
          collector
        }
      })
      .build
  }

  /**
   * Recursive function to build the evaluation tree of the filter query
   *
   * @param input the input [[io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord]]
   * @param query the filter rules
   * @return the evaluation tree (or logic tree)
   */
  final def atomicPredicate(input: NewRadicalRecord, query: Query): Logic[Predicate[_]] = {

    // Queries with more than two rules are split so that every node has at most two children. The
    // first rule becomes one child and the remaining rules, under the same combinator, become the
    // other. For rules [a, b, c] with combinator "and", this gives Expression(a, Expression(b, c,
    // AND), AND).
    val interExpression: Seq[Logic[Predicate[_]]] = if (query.rules.length > 2) {
      // This pattern needs rules to be a List; another Seq type would fail the match here.
      val predicate :: otherRules = query.rules
      val inner: Logic[Predicate[_]] = predicate match {
        case queryTree: Query => atomicPredicate(input, queryTree)
        case innerQuery: QueryPredicate =>
          new InnerPredicate(Predicate(input.getRequired(innerQuery.field), innerQuery.operator, innerQuery.value))
      }
      val logic2 = atomicPredicate(input, query.copy(rules = otherRules))
      inner +: logic2 +: Nil
    } else
      query.rules.map {
        case queryTree: Query => atomicPredicate(input, queryTree)
        case innerQuery: QueryPredicate =>
          new InnerPredicate(Predicate(input.getRequired(innerQuery.field), innerQuery.operator, innerQuery.value))
      }

    // After the step above, this list has zero, one or two entries, so the last case only catches
    // a query with no rules.
    interExpression match {
      case outer :: Nil =>
        // A single rule is paired with EmptyPredicate under Identity, so the node takes that
        // rule's result as its own.
        Expression[Predicate[_]](outer, EmptyPredicate, Predicate(LogicOperator.Identity))
      case lhs :: rhs :: Nil =>
        Expression[Predicate[_]](lhs, rhs, Predicate(query.combinator.toUpperCase))
      case _ => Expression(EmptyPredicate, EmptyPredicate, Predicate(LogicOperator.Identity))
    }
  }

  final def compute(tree: Logic[Predicate[_]]): Boolean =
    resolveLogic(tree)(p => solve(p))

  private final def parseDate(strDate: String)(implicit formatter: DateTimeFormatter): LocalDateTime =
    LocalDateTime.parse(strDate, formatter)

  private final def solve[A](inner: Predicate[A]): Boolean = {
    // a null field is treated as an empty option
    val handleInner = if (Option(inner.field).isEmpty) inner.copy(field = Option.empty) else inner
    val result = handleInner match {
      // Case order matters: a String value is converted to the field's runtime type. A value such
      // as "abc" against an Int field throws NumberFormatException from toInt.
      case Predicate(fieldValue: String, operator, value: String, _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: Int, operator, value: Int, _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: Int, operator, value: String, _) =>
        PredicateSolver(fieldValue, operator, value.toInt)
      case Predicate(fieldValue: Double, operator, value: Double, _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: Double, operator, value: String, _) =>
        PredicateSolver(fieldValue, operator, value.toDouble)
      case Predicate(fieldValue: LocalDateTime, operator, value: LocalDateTime, _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: LocalDateTime, operator, value: String, _) =>
        PredicateSolver(fieldValue, operator, parseDate(value))
      case Predicate(fieldValue: Boolean, operator, value: Boolean, _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: Boolean, operator, value: String, _) =>
        PredicateSolver(fieldValue, operator, value.toBoolean)
      case Predicate(fieldValue: Option[_], operator, value: Option[_], _) =>
        PredicateSolver(fieldValue, operator, value)
      case Predicate(fieldValue: Option[_], operator, value: String, _) =>
        // An empty or whitespace-only string becomes None, so "  " compares as an absent value.
        val stringAsOption = Option(value).filter(_.trim.nonEmpty)
        PredicateSolver(fieldValue, operator, stringAsOption)
      // Any pair of types not listed here counts as not matching, rather than raising an error.
      case _ => false
    }
    // Works as XOR with the negation flag: a raw true with isNegated true gives false, and a raw
    // false with isNegated true gives true.
    result != handleInner.isNegated
  }

  final def resolveLogic(tree: Logic[Predicate[_]])(f: Predicate[_] => Boolean): Boolean =
    tree
      .postOrderFold(List(tree), List.empty[Predicate[_]])(f) { (outers, inner) =>
        outers.headOption match {
          // Each result of f(inner) fills the first free slot: left when both are empty, right
          // when only left is set, and left again when only right is set. The updated node then
          // goes back on top of the rest of the list.
          case Some(predicate) =>
            predicate match {
              case Predicate(None, _, None, _) =>
                Predicate(Some(f(inner)), predicate.operator, Option.empty) +: outers.tail
              case Predicate(Some(left), _, None, _) =>
                Predicate(Some(left), predicate.operator, Some(f(inner))) +: outers.tail
              case Predicate(None, _, Some(right), _) =>
                Predicate(Some(f(inner)), predicate.operator, Some(right)) +: outers.tail
              // A node whose two slots are both set cannot take another result, so this case
              // throws.
              case _ =>
                throw new RuntimeException(s"Program issue on predicate with ${outers.headOption}.")
            }
          case None => List(inner)
        }
      }
}
