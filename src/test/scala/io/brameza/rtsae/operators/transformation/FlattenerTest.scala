/*
 * Expects one output per list element, each carrying its parent id b1 and the element's sku, and
 * nothing for a record whose list is empty.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FlattenerTest {

  @Test
  def oneRecordPerListElementAndNoneForAnEmptyList(): Unit = {
    val test = driver(resource("flattener.json"))
    test.pipe("in", lines("batch.txt"))
    assertEquals(List(List("b1", "x"), List("b1", "y")), test.output("out").map(r => List(r.string("id"), r.field("item").string("sku"))))
    test.close()
  }
}
