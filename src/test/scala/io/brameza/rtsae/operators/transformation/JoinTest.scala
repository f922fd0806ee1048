/*
 * Pipes orders on in1 and customers on in2, in a chosen interleaving, through the join pipelines
 * and compares the (id, name) pairs in output order. options overrides the join type, upsertion
 * strategy and emitOuters of operator "t". o1 and o3 are ann's orders and o2 is bob's.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import io.circe.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JoinTest {

  /**
   * The fourth order is not used.
   */
  private val List(o1, o2, o3, _) = lines("ord2.txt")
  private val List(ann, zed)      = lines("cust.txt")
  /**
   * This is a second record for customer ann, named Ann Lee-Smith.
   */
  private val annSmith            = lines("cust2.txt")(1)

  private def orders(records: String*)    = records.map("in1" -> _)
  private def customers(records: String*) = records.map("in2" -> _)

  /** (id, name) of each joined record; null for the side an outer record lacks. */
  private def joined(pipeline: String, inputs: (String, String)*): List[(String, String)] = {
    val test = driver(pipeline)
    inputs.foreach { case (topic, record) => test.pipe(topic, List(record)) }
    // A nullable field arrives as an Avro JSON union such as {"string": "..."}, so both forms are
    // read, and a null or absent value gives null.
    val text: Json => String = value => value.asString.orElse(value.hcursor.get[String]("string").toOption).orNull
    // finally closes the driver even when reading or parsing fails.
    try test.output("out").map(r => text(r.field("id")) -> text(r.field("name"))) finally test.close()
  }

  private def options(pipeline: String, joinType: String, upsertion: String, emitOuters: Boolean) =
    withProperties(resource(pipeline), "t", "joinType" -> Json.fromString(joinType),
      "upsertionStrategy" -> Json.fromString(upsertion), "emitOuters" -> Json.fromString(emitOuters.toString))

  @Test
  def innerJoinPairsEveryBufferedRecordOfTheOtherSide(): Unit = {
    val pairs = joined(resource("join-Inner.json"), customers(ann, zed) ++ orders(o1, o2, o3) ++ customers(annSmith): _*)
    // Both ann records stay buffered. o1 and o3 each pair with Ann Lee on arrival, and Ann
    // Lee-Smith then pairs with both buffered orders. o2 and zed find no match.
    assertEquals(List("o1" -> "Ann Lee", "o3" -> "Ann Lee", "o1" -> "Ann Lee-Smith", "o3" -> "Ann Lee-Smith"), pairs)
  }

  @Test
  def aKeyIsNotPairedWithAnotherWhoseHashHoldsItsOwn(): Unit = {
    // the key hash of customer 657238 is 730364243, the one of customer v5wuvr -1730364243
    val order = """{"id":"o8","customer":"657238","expected":1,"amount":1.0,"ts":1}"""
    // Keys that differ must not meet even though their hashes are related, so no pair comes out.
    assertEquals(List(), joined(resource("join-Inner.json"), customers("""{"customer":"v5wuvr","name":"Vic Wu"}""") ++ orders(order): _*))
  }

  @Test
  def upsertionReplacesTheBufferedRecordOfItsSides(): Unit = {
    // ToBoth keeps only the latest record per key on each side.
    val both = joined(options("join-Inner.json", "Inner", "ToBoth", emitOuters = false),
      customers(ann, annSmith) ++ orders(o1, o3) ++ customers(ann): _*)
    // Ann Lee-Smith replaces Ann Lee and o3 replaces o1, so the last ann pairs only with o3.
    assertEquals(List("o1" -> "Ann Lee-Smith", "o3" -> "Ann Lee-Smith", "o3" -> "Ann Lee"), both)
    val left = joined(options("join-Inner.json", "Inner", "ToLeft", emitOuters = false),
      customers(ann, annSmith) ++ orders(o1, o3) ++ customers(ann): _*)
    // ToLeft replaces only buffered orders. Both customers stay, so o1 and o3 each pair with both,
    // and the last ann meets o3 alone.
    assertEquals(List("o1" -> "Ann Lee", "o1" -> "Ann Lee-Smith", "o3" -> "Ann Lee", "o3" -> "Ann Lee-Smith", "o3" -> "Ann Lee"), left)
  }

  @Test
  def leftOuterJoinKeepsOrdersUntilMatchedOrEmitsThemAlone(): Unit = {
    // A left outer join without emitting outers drops matched orders from the buffer. o1 meets
    // ann, o3 matches at once, and Ann Lee-Smith finds nothing. Bob's o2 never comes out.
    val buffered = joined(options("join-Inner.json", "LeftOuter", "ToNone", emitOuters = false), orders(o1, o2) ++ customers(ann) ++ orders(o3) ++ customers(annSmith): _*)
    assertEquals(List("o1" -> "Ann Lee", "o3" -> "Ann Lee"), buffered)
    val emitted = joined(resource("join-left-outer.json"), orders(o2) ++ customers(ann) ++ orders(o1): _*)
    // This pipeline emits o2 alone at once, with a null name.
    assertEquals(List("o2" -> null, "o1" -> "Ann Lee"), emitted)
  }

  @Test
  def fullOuterJoinMatchesEitherSideOrEmitsEachAlone(): Unit = {
    val zedOrder = """{"id":"o9","customer":"zed","expected":1,"amount":1.0,"ts":1}"""
    val buffered = joined(options("join-Inner.json", "FullOuter", "ToNone", emitOuters = false), orders(o1) ++ customers(ann, zed) ++ orders(o2, zedOrder): _*)
    // o1 waits for ann and zed waits for o9. Bob's o2 matches nothing and is never emitted.
    assertEquals(List("o1" -> "Ann Lee", "o9" -> "Zed Ray"), buffered)
    // Makes id a nullable union with a null default so a customer-only record can be written
    // without an id.
    val nullableId = options("join-left-outer.json", "FullOuter", "ToNone", emitOuters = true)
      .replace("""\"JoinOut\",\"fields\":[{\"name\":\"id\",\"type\":\"string\"}""",
               """\"JoinOut\",\"fields\":[{\"name\":\"id\",\"type\":[\"null\",\"string\"],\"default\":null}""")
    // With outers emitted, each side comes out alone: o1 with no name and zed with no id.
    assertEquals(List(("o1", null), (null, "Zed Ray")), joined(nullableId, orders(o1) ++ customers(zed): _*))
  }
}
