/*
 * Enriches one order and checks that its id is kept and that "seen" holds the wall-clock
 * processing time. That time must lie between a reading taken before piping and one taken after
 * output, and cannot be the record timestamp of 0.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

class EventEnricherTest {

  @Test
  def mappedFieldsAndTheProcessingTime(): Unit = {
    val test   = driver(resource("enricher.json"))
    val before = System.currentTimeMillis
    test.pipe("in", lines("ord2.txt").take(1))
    // The pattern fails with a MatchError unless exactly one record came out.
    val List(enriched) = test.output("out")
    assertEquals("o1", enriched.string("id"))
    val seen = enriched.field("seen").asNumber.get.toLong.get
    assertTrue(seen >= before && seen <= System.currentTimeMillis, s"$seen")
    test.close()
  }
}
