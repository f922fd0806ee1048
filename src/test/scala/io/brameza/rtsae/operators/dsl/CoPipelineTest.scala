/*
 * Plugs a user-written two-input operator into the union pipeline by replacing the type, namespace
 * and action of operator "t". The main input (in1) passes whole, and the side input (in2) passes
 * only records whose customer is ann. Output comes out in the order records are piped.
 */
package io.brameza.rtsae.operators.dsl

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.atomics.AtomicCoPipeline
import io.brameza.rtsae.operators.configuration.managers.CoTransformationConfigurationManager
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.{CoPipelineToolKit, RNA}
import io.circe.Json
import org.apache.kafka.common.utils.Bytes
import org.apache.kafka.streams.kstream.Predicate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * A user's own two-input operator: the main records as they are, and the side records of ann.
 */
object MainAndAnnSide extends RNA with CoPipelineToolKit {
  override def copipeline(configurationManager: CoTransformationConfigurationManager): AtomicCoPipeline =
    KafkaStreamsEnvironment
      .defineCoPipeline("main-and-ann-side")
      .implements((_, main, side, _) =>
        main.merge(side.filter(new Predicate[Bytes, NewRadicalRecord] {
          // get returns an Option here, so a record without a customer value fails the predicate.
          override def test(key: Bytes, record: NewRadicalRecord): Boolean = record.get("customer").contains("ann")
        })))
      .build()
}

class CoPipelineTest {

  @Test
  def aUsersCoPipelineIsDeployedWithItsMainAndSideInputs(): Unit = {
    val test = driver(
      withOperator(resource("union.json"),
                   "t",
                   "type"      -> Json.fromString("MainAndAnnSide"),
                   "namespace" -> Json.fromString("io.brameza.rtsae.operators.dsl"),
                   "action"    -> Json.fromString("copipeline")))
    test.pipe("in1", lines("ord2.txt"))
    // The extra record is o2, bob's order, so the side filter drops it and o2 appears only once,
    // from the main input.
    test.pipe("in2", lines("ord3.txt") :+ lines("ord2.txt")(1))
    // o1 to o4 come from the main input, then o5 and o6, ann's side records.
    assertEquals(List("o1", "o2", "o3", "o4", "o5", "o6"), test.output("out").map(_.string("id")))
    test.close()
  }
}
