/*
 * Runs the filter pipeline end to end, then evaluates rules directly against one fixed record
 * through Filter.atomicPredicate and Filter.compute. Each rule compares one field with a value
 * given as text, read by the field's type. A Query joins rules and nested queries with "and" or
 * "or".
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.operators.configuration.properties.{LogicExpression, Query, QueryPredicate}
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FilterTest {

  @Test
  def onlyOrdersOverTheThresholdReachTheSink(): Unit = {
    val test = driver(resource("filter.json"))
    test.pipe("orders", lines("orders.txt"))
    assertEquals(List("b", "c"), test.output("big-orders").map(_.string("id")))
    test.close()
  }

  /**
   * note is nullable and absent from the map, so it is null, which the "is null" rules rely on.
   */
  private val record = NewRadicalRecord
    .emptyRR(SourceSchema("Item", List(Field("name", "string", nullable = false), Field("qty", "int", nullable = false),
      Field("amount", "double", nullable = false), Field("paid", "boolean", nullable = false),
      Field("note", "string", nullable = true))))
    .fromMap(Map("name" -> "alpha", "qty" -> 3, "amount" -> 12.5, "paid" -> true))
    .finalizeRecord()

  /**
   * QueryPredicate takes the value before the operator, unlike this helper's parameters.
   */
  private def rule(field: String, operator: String, value: String) = QueryPredicate("r", field, value, operator)

  private def passes(combinator: String, rules: LogicExpression*) =
    Filter.compute(Filter.atomicPredicate(record, Query("q", rules.toList, combinator)))

  @Test
  def eachRuleOperatorComparesItsFieldType(): Unit = {
    // "in" and "not in" test for a substring here, so "lph" is in "alpha". qty's "2" is compared
    // as an int and amount's "12.5" as a double.
    val expected = List(
      rule("name", "=", "alpha") -> true, rule("name", "=", "beta") -> false, rule("name", "!=", "alpha") -> false,
      rule("name", "beginsWith", "al") -> true, rule("name", "endsWith", "al") -> false,
      rule("name", "in", "lph") -> true, rule("name", "not in", "lph") -> false,
      rule("qty", ">", "2") -> true, rule("qty", "<=", "2") -> false, rule("qty", "=", "3") -> true,
      rule("amount", ">=", "12.5") -> true, rule("amount", "<", "12") -> false,
      rule("paid", "=", "true") -> true, rule("paid", "=", "false") -> false,
      rule("note", "is null", "") -> true, rule("note", "is not null", "") -> false
    )
    // Comparing whole pair lists makes a failure show which rule gave the wrong answer.
    assertEquals(expected, expected.map { case (r, _) => r -> passes("and", r) })
  }

  @Test
  def nestedQueriesCombineWithAndOr(): Unit = {
    val either = Query("n", List(rule("name", "=", "beta"), rule("paid", "=", "true")), "or")
    // either holds through paid, and qty 3 > 2, so the "and" holds.
    assertEquals(true, passes("and", rule("qty", ">", "2"), either))
    assertEquals(false, passes("and", rule("qty", ">", "5"), either))
    assertEquals(false, passes("or", rule("qty", ">", "5"), Query("n", List(rule("name", "=", "beta"), rule("paid", "=", "false")), "or")))
    // Only amount 12.5 > 12 holds, which is enough for "or".
    assertEquals(true, passes("or", rule("qty", ">", "5"), rule("name", "=", "beta"), rule("amount", ">", "12")))
    // amount 12.5 is not over 13, so the "and" fails even though the other rules hold.
    assertEquals(false, passes("and", rule("qty", ">", "2"), rule("name", "=", "alpha"), rule("amount", ">", "13")))
  }
}
