/*
 * Feeds the lines of text.txt through the nlp pipeline and checks each output's timestamp with its
 * sentiment. A leading "Very" is dropped, so a very positive score still counts as Positive.
 */
package io.brameza.rtsae.operators.analytics.nlp

import io.brameza.rtsae.PipelineTestKit._
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class NLPTextAnalyserTest {

  @Test
  def positiveAndNegativeSentencesGetTheirSentiment(): Unit = {
    val test = driver(resource("nlp.json"))
    test.pipe("in", lines("text.txt"))
    val scores = test.output("out").map(r => r.field("timestamp").asNumber.get.toLong.get -> r.string("score").replace("Very", ""))
    assertEquals(List(1000L -> "Positive", 2000L -> "Negative"), scores)
    test.close()
  }
}
