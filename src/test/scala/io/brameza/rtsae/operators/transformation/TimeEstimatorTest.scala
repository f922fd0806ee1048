/*
 * Checks an operator that rewrites a probability field p as an expected time, -ln(p) hours times
 * 24 by default or plain days when functionType is day, and leaves a string-typed p alone; p = 0.5
 * gives about 0.693 * 24 = 16.64 hours.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import io.circe.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TimeEstimatorTest {

  /**
   * The driver is closed in finally even if reading the output throws, and only field p of each
   * out record is returned.
   */
  private def estimate(pipeline: String, records: List[String]) = {
    val test = driver(pipeline)
    test.pipe("in", records)
    try test.output("out").map(_.field("p")) finally test.close()
  }

  @Test
  def probabilitiesBecomeExpectedDaysOrHours(): Unit = {
    val hours = estimate(resource("timeestimator.json"), lines("prob.txt")).map(_.asNumber.get.toDouble)
    assertEquals(List(-math.log(0.5) * 24, 0.0), hours)
    // withProperties overrides functionType on operator t, and only the first record is sent.
    val days = estimate(withProperties(resource("timeestimator.json"), "t", "functionType" -> Json.fromString("day")), lines("prob.txt").take(1))
    assertEquals(List(-math.log(0.5)), days.map(_.asNumber.get.toDouble))
  }

  @Test
  def aValueThatIsNoNumberIsLeftUnchanged(): Unit = {
    // Quotes are escaped because the schema sits inside a JSON string in the pipeline resource.
    val textual = resource("timeestimator.json").replace("""\"p\",\"type\":\"double\"""", """\"p\",\"type\":\"string\"""")
    assertEquals(List(Json.fromString("0.5")), estimate(textual, List("""{"id":"p1","p":"0.5"}""")))
  }
}
