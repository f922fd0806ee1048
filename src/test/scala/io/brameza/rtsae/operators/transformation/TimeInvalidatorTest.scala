/*
 * Checks an operator with two keyed inputs, where each control record on in2 opens a 500-wide
 * window from its timestamp, and main records on in1 that fall inside their key's window are
 * dropped.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TimeInvalidatorTest {

  @Test
  def mainRecordsInsideTheWindowAfterAControlRecordAreDropped(): Unit = {
    val test                   = driver(resource("timeinvalidator.json"))
    // The fourth record of ord2.txt is bound but never sent.
    val List(o1, o2, o3, _)    = lines("ord2.txt")
    val List(o5, o6)           = lines("ord3.txt")
    // first records of their keys: the initial state (0) invalidates 0 to 500
    test.pipe("in1", List(o1, """{"id":"o0","customer":"bob","expected":1,"amount":1.0,"ts":300}"""))
    // ann's control record at 1000 invalidates 1000 to 1500
    test.pipe("in2", lines("ctrl.txt"))
    // These run after the control record, so ann's window already applies.
    test.pipe("in1", List(o3, o5, o6, o2))
    // o0, o3 and o5 are missing here because each falls inside a window.
    assertEquals(List("o1", "o6", "o2"), test.output("out").map(_.string("id")))
    test.close()
  }
}
