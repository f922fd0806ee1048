/*
 * Evaluates a field value against a reference value under a LogicOperator and returns a Boolean. A
 * type class holds one solver per supported type (String, Int, Double, LocalDateTime, Boolean and
 * Option of any type), each built by wrapping a function that matches on a Predicate assembled
 * from the three arguments. Callers go through apply, which picks the instance implicitly from the
 * argument type. The Option solver handles equality and emptiness itself, and otherwise unwraps
 * both sides and hands them to the matching scalar solver.
 */
package io.brameza.rtsae.operators.transformation.executor

import java.time.LocalDateTime

import io.brameza.rtsae.operators.models.LogicOperator._
import io.brameza.rtsae.operators.models.{LogicOperator, Predicate}

/**
 * Sealed, so every instance lives in this file; the companion builds them all through solver.
 */
sealed trait PredicateSolver[A] {
  def solve(f: A, operator: LogicOperator, v: A): Boolean
}

object PredicateSolver {

  /**
   * Wraps a plain three-argument function as an instance, so each implicit below is only its match
   * expression.
   */
  private def solver[A](solveFunction: (A, LogicOperator, A) => Boolean): PredicateSolver[A] =
    new PredicateSolver[A] {
      override def solve(f: A, operator: LogicOperator, v: A): Boolean = solveFunction(f, operator, v)
    }

  /**
   * For example, PredicateSolver(3, Less, 5) resolves intPredicateSolver from the Int arguments
   * and returns 3 < 5, which is true.
   */
  def apply[A: PredicateSolver](f: A, operator: LogicOperator, v: A): Boolean =
    implicitly[PredicateSolver[A]].solve(f, operator, v)

  implicit val stringPredicateSolver: PredicateSolver[String] = solver((f: String, operator: LogicOperator, v: String) =>
    Predicate(f, operator, v) match {
      case Predicate(field, IsEqual, value, _)       => field == value
      case Predicate(field, BeginsWith, value, _)    => field.startsWith(value)
      case Predicate(field, Contains, value, _)      => field.contains(value)
      case Predicate(field, EndsWith, value, _)      => field.endsWith(value)
      case Predicate(field, IsEmpty, _, _)           => field.isEmpty
      // Option(field) is None only when field is null, so this is a null test on the string
      // itself; v is ignored.
      case Predicate(field, IsNull, _, _)            => Option(field).isEmpty
  })

  implicit val intPredicateSolver: PredicateSolver[Int] = solver((f: Int, operator: LogicOperator, v: Int) =>
    Predicate(f, operator, v) match {
      case Predicate(field: Int, IsEqual, value: Int, _)          => field == value
      case Predicate(field: Int, Less, value: Int, _)             => field < value
      case Predicate(field: Int, LessOrEqual, value: Int, _)      => field <= value
      case Predicate(field: Int, Greater, value: Int, _)          => field > value
      case Predicate(field: Int, GreaterOrEqual, value: Int, _)   => field >= value
  })

  implicit val doublePredicateSolver: PredicateSolver[Double] = solver((f: Double, operator: LogicOperator, v: Double) =>
    Predicate(f, operator, v) match {
      case Predicate(field: Double, IsEqual, value: Double, _)       => field == value
      case Predicate(field: Double, Less, value: Double, _)          => field < value
      case Predicate(field: Double, LessOrEqual, value: Double, _)   => field <= value
      case Predicate(field: Double, Greater, value: Double, _)       => field > value
      case Predicate(field: Double, GreaterOrEqual, value: Double, _)=> field >= value
  })

  implicit val datetimePredicateSolver: PredicateSolver[LocalDateTime] =
    solver((f: LocalDateTime, operator: LogicOperator, v: LocalDateTime) =>
      Predicate(f, operator, v) match {
        case Predicate(field, IsEqual, value, _) =>
          field.isEqual(value)
        case Predicate(field, Less, value, _) =>
          field.isBefore(value)
        case Predicate(field, LessOrEqual, value, _) =>
          // The inclusive orderings combine isEqual with isBefore or isAfter, because
          // LocalDateTime is compared through these methods rather than through operators.
          field.isEqual(value) || field.isBefore(value)
        case Predicate(field, Greater, value, _) =>
          field.isAfter(value)
        case Predicate(field, GreaterOrEqual, value, _) =>
          field.isEqual(value) || field.isAfter(value)
        case Predicate(field, IsNull, _, _) =>
          Option(field).isEmpty
    })

  implicit val booleanPredicateSolver: PredicateSolver[Boolean] = solver((f: Boolean, operator: LogicOperator, v: Boolean) =>
    Predicate(f, operator, v) match {
      case Predicate(field: Boolean, IsEqual, value: Boolean, _)       => field == value
      case Predicate(field: Boolean, AND, value: Boolean, _)           => field && value
      case Predicate(field: Boolean, OR, value: Boolean, _)            => field || value
      case Predicate(field: Boolean, LogicOperator.Identity, value: Boolean, _)    => field || value
  })

  /**
   * A def with a type parameter, so one definition serves any element type; A is erased, so the
   * element type is recovered at run time by the type patterns below.
   */
  implicit def optionPredicateSolver[A]: PredicateSolver[Option[A]] = solver((f: Option[A], operator: LogicOperator, v: Option[A]) =>
    Predicate(f, operator, v) match {
      // Matched first, so IsEqual on two Options always uses Option equality and never reaches the
      // typed solvers; None IsEqual None gives true.
      case Predicate(field, IsEqual, value, _) =>
        field == value
      // When the fourth Predicate field is true, the test flips to nonEmpty; for an Option,
      // IsEmpty and IsNull both mean None.
      case Predicate(field, IsEmpty, _, false) =>
        field.isEmpty
      case Predicate(field, IsEmpty, _, true) =>
        field.nonEmpty
      case Predicate(field, IsNull, _, false) =>
        field.isEmpty
      case Predicate(field, IsNull, _, true) =>
        field.nonEmpty
      // Both sides must be Some with values of the same listed type; for example, Some(2) Less
      // Some(5) goes to intPredicateSolver and gives true.
      case Predicate(Some(left: Boolean), op, Some(right: Boolean), _) =>
        booleanPredicateSolver.solve(left, op, right)
      case Predicate(Some(left: String), op, Some(right: String), _) =>
        stringPredicateSolver.solve(left, op, right)
      case Predicate(Some(left: Int), op, Some(right: Int), _) =>
        intPredicateSolver.solve(left, op, right)
      case Predicate(Some(left: Double), op, Some(right: Double), _) =>
        doublePredicateSolver.solve(left, op, right)
      case Predicate(Some(left: LocalDateTime), op, Some(right: LocalDateTime), _) =>
        datetimePredicateSolver.solve(left, op, right)
      // a missing side of an Identity check counts as false
      case Predicate(Some(left: Boolean), LogicOperator.Identity, None, _) =>
        booleanPredicateSolver.solve(left, LogicOperator.Identity, false)
      case Predicate(None, LogicOperator.Identity, Some(right: Boolean), _) =>
        booleanPredicateSolver.solve(false, LogicOperator.Identity, right)
  })
}
