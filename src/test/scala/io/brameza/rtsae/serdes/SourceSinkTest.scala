/*
 * Sends the same records through one pipeline to three sinks that use the avro-json, binary and
 * confluent-binary strategies. Each output is read back with SerdeFunctions and compared with the
 * input as circe Json. The Avro schema is read from the first output of the first operator in the
 * pipeline resource, so the test and the sinks share one schema.
 */
package io.brameza.rtsae.serdes

import java.nio.ByteBuffer

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.operators.schema.{AvroInformation, SourceSchema}
import io.circe.parser.parse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SourceSinkTest {

  /**
   * These cover a nested record, an array, a map, both branches of a nullable union, and empty and
   * zero values.
   */
  private val records = List(
    """{"id":"r1","n":5,"address":{"city":"Oslo","zip":150},"tags":["a","b"],"counts":{"x":1},"note":{"string":"hi"}}""",
    """{"id":"r2","n":6,"address":{"city":"Rome","zip":100},"tags":[],"counts":{},"note":null}""",
    // an empty first string is written as a zero byte, like the header that binary messages lack
    """{"id":"","n":0,"address":{"city":"","zip":0},"tags":[],"counts":{},"note":null}"""
  )

  private val pipeline = resource("serdes.json")
  private val schema = {
    val avroJson = parse(pipeline).right.get.hcursor.downField("operators").downArray.downField("output").downArray
      .downField("avro").get[String]("avroJson").right.get
    SourceSchema("Rich", Some(AvroInformation(avroJson, 7)))
  }

  /** Decodes what a sink wrote with the given strategy and writes it again as Avro JSON. */
  private def asJson(strategy: String)(bytes: Array[Byte]) =
    // Bytes are decoded with the sink's strategy and re-encoded as avro-json, so only the contents
    // are compared and never the byte layout.
    parse(new String(SerdeFunctions("avro-json", schema).serialize(SerdeFunctions(strategy, schema).deserialize(bytes)), "UTF-8")).right.get

  @Test
  def eachStrategyWritesAndReadsNestedRecordsArraysMapsAndNullableUnions(): Unit = {
    val test = driver(pipeline)
    test.pipe("in", records)
    val expected = records.map(parse(_).right.get)

    assertEquals(expected, test.output("out-avro-json"))
    assertEquals(expected, test.outputBytes("out-binary").map(asJson("binary")))

    val confluent = test.outputBytes("out-confluent-binary")
    confluent.foreach { bytes =>
      // The Confluent wire format begins with a zero magic byte followed by a big-endian four-byte
      // schema id, which must be 1 here.
      assertEquals(0, bytes(0))
      assertEquals(1, ByteBuffer.wrap(bytes, 1, 4).getInt)
    }
    // After the header is checked, the decoded contents must still equal the input.
    assertEquals(expected, confluent.map(asJson("confluent-binary")))
    test.close()
  }
}
