/*
 * Runs the window pipeline with the properties of its operator "t" overridden and compares
 * (customer, total, windowEnd) triples. Results per key appear only when a record of a later
 * window arrives. With mergeIntermediateResult, each result also folds in the earlier results of
 * its key.
 */
package io.brameza.rtsae.operators.analytics.aggregators

import io.brameza.rtsae.PipelineTestKit._
import io.circe.Json
import io.circe.parser.parse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WindowTest {

  // windows of 10 seconds: o1, o2 and o3 fall in the first, o4 (bob, 25000) in the third
  private val orders = lines("ord2.txt")
  /**
   * o7 at 26000 joins o4 in the third window, and o8 at 41000 opens the fifth, which closes the
   * third.
   */
  private val later  = List("""{"id":"o7","customer":"ann","expected":1,"amount":2.0,"ts":26000}""",
                            """{"id":"o8","customer":"ann","expected":1,"amount":1.0,"ts":41000}""")

  private def window(properties: (String, String)*) =
    // Every value is given as a JSON string, booleans included.
    withProperties(resource("window-Sum-false.json"), "t", properties.map { case (k, v) => k -> Json.fromString(v) }: _*)

  /** (customer, total, windowEnd) of each result, by customer; records stamped with their ts unless stampZero. */
  private def results(pipeline: String, records: List[String], stampZero: Boolean = false) = {
    val test = driver(pipeline)
    // The record timestamp is the order's ts unless stampZero puts every record at 0.
    records.foreach(r => test.pipe("in", List(r), if (stampZero) 0L else parse(r).right.get.field("ts").asNumber.get.toLong.get))
    val out = test.output("out").map(r => (r.string("customer"), r.field("total").asNumber.get.toDouble, r.field("windowEnd").asNumber.get.toLong.get))
    test.close()
    // sortBy is stable, so the results of one customer keep the order they came out in.
    out.sortBy(_._1)
  }

  @Test
  def eachAggregationPerKeyComesOutWhenALaterWindowStarts(): Unit = {
    // The numbers follow from ann's amounts 10.25 and 4.75 and bob's 3.5 in the first window. For
    // example, Sum gives 10.25 + 4.75 = 15.0 and Mean gives 15.0 / 2 = 7.5.
    val expected = Map("Sum" -> (15.0, 3.5), "Count" -> (2.0, 1.0), "Min" -> (4.75, 3.5), "Max" -> (10.25, 3.5), "Mean" -> (7.5, 3.5))
    expected.foreach { case (aggregation, (ann, bob)) =>
      // Without o4 no later window starts, so nothing comes out.
      assertEquals(Nil, results(window("aggregationType" -> aggregation), orders.take(3)))
      assertEquals(List(("ann", ann, 10000L), ("bob", bob, 10000L)), results(window("aggregationType" -> aggregation), orders))
    }
  }

  @Test
  def incrementalWindowsFoldTheResultsOfEachKey(): Unit = {
    val incremental = (aggregation: String) => results(window("aggregationType" -> aggregation, "mergeIntermediateResult" -> "true"), orders ++ later)
    // Folding adds o7's 2.0 to ann's 15.0, giving 17.0, and o4's 1.0 to bob's 3.5, giving 4.5.
    // Here windowEnd carries the latest ts seen, 1400 and 26000.
    assertEquals(List(("ann", 15.0, 1400L), ("ann", 17.0, 26000L), ("bob", 3.5, 1200L), ("bob", 4.5, 25000L)), incremental("Sum"))
    // Mean spans all of a key's records so far: (10.25 + 4.75 + 2.0) / 3 for ann and (3.5 + 1.0) /
    // 2 for bob.
    assertEquals(List(("ann", 7.5, 1400L), ("ann", 17.0 / 3, 26000L), ("bob", 3.5, 1200L), ("bob", 2.25, 25000L)), incremental("Mean"))
    assertEquals(List(("ann", 10.25, 1400L), ("ann", 10.25, 26000L), ("bob", 3.5, 1200L), ("bob", 3.5, 25000L)), incremental("Max"))
  }

  @Test
  def eventTimeComesFromTheTimestampFieldOtherwiseFromTheRecord(): Unit = {
    // With every record at time 0 and no timestamp field in use, all of them share one window that
    // never closes.
    assertEquals(Nil, results(window(), orders ++ later, stampZero = true))
    // assignTimestamp takes event time from ts, so o8 closes the window holding o7 (ann, 2.0) and
    // o4 (bob, 1.0).
    assertEquals(List(("ann", 15.0, 10000L), ("ann", 2.0, 30000L), ("bob", 3.5, 10000L), ("bob", 1.0, 30000L)),
                 results(window("assignTimestamp" -> "true"), orders ++ later, stampZero = true))
  }

  @Test
  def withoutGroupByFieldsAllRecordsShareOneKey(): Unit =
    // One shared key sums every record of a window: 15.0 + 3.5 = 18.5 in the first and 1.0 + 2.0 =
    // 3.0 in the third.
    assertEquals(List(("ann", 18.5, 10000L), ("ann", 3.0, 30000L)),
                 results(withProperties(resource("window-Sum-false.json"), "t", "groupByFields" -> Json.arr()), orders ++ later))
}
