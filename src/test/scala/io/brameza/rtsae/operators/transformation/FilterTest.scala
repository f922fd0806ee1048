package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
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
}
