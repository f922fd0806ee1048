package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AccumulatorTest {

  @Test
  def eachKeyEmitsItsBatchOfExpectedEventsThenStartsAFreshOne(): Unit = {
    val test = driver(resource("accumulator.json"))
    test.pipe("in", lines("ord2.txt") ++ lines("ord3.txt"))
    val batches = test.output("out").map(r => (r.string("by"), r.string("lastId"), r.field("events").asArray.get.map(_.string("id")).toList))
    assertEquals(List(("ann", "o3", List("o1", "o3")), ("bob", "o4", List("o2", "o4")), ("ann", "o6", List("o5", "o6"))), batches)
    test.close()
  }
}
