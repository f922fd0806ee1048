/*
 * Rounds the amount of the first three orders with the given digits and mode and reads the results
 * back as doubles. The amounts 10.25, 3.5 and 4.75 become 10, 3 and 4 under floor at 0 digits, and
 * 10.3, 3.5 and 4.8 under ceiling at 1 digit. Only floating fields can be named for rounding.
 */
package io.brameza.rtsae.operators.transformation

import java.lang.reflect.InvocationTargetException

import io.brameza.rtsae.PipelineTestKit._
import io.circe.Json
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class RoundFieldsTest {

  private def rounded(digits: String, mode: String) = {
    val test = driver(withProperties(resource("roundfields.json"), "t", "digits" -> Json.fromString(digits), "roundMode" -> Json.fromString(mode)))
    test.pipe("in", lines("ord2.txt").take(3))
    // finally closes the driver even when reading fails.
    try test.output("out").map(_.field("amount").asNumber.get.toDouble) finally test.close()
  }

  @Test
  def floorAndCeilingAtTheGivenDigits(): Unit = {
    assertEquals(List(10.0, 3.0, 4.0), rounded("0", "floor"))
    assertEquals(List(10.3, 3.5, 4.8), rounded("1", "ceiling"))
  }

  @Test
  def floatsAreRoundedFromTheirDecimalValue(): Unit = {
    // Replacing every "double" in the pipeline turns amount into a float field.
    val test = driver(withProperties(resource("roundfields.json").replace("double", "float"), "t",
      "digits" -> Json.fromString("2"), "roundMode" -> Json.fromString("ceiling")))
    test.pipe("in", List("""{"id":"o1","customer":"ann","expected":2,"amount":2.67,"ts":1}"""))
    // The float nearest 2.67 lies slightly above it, so a ceiling at 2 digits on its binary value
    // would give 2.68. Expecting 2.67 shows the rounding starts from the decimal value.
    try assertEquals(List(2.67), test.output("out").map(_.field("amount").asNumber.get.toDouble)) finally test.close()
  }

  @Test
  def onlyFloatingFieldsAreRounded(): Unit = {
    // the operator is built through reflection, which wraps its error
    val error = assertThrows(classOf[InvocationTargetException],
      () => driver(withProperties(resource("roundfields.json"), "t", "impliedFields" -> Json.arr(Json.fromString("expected")))))
    assertEquals(classOf[IllegalArgumentException], error.getCause.getClass)
  }
}
