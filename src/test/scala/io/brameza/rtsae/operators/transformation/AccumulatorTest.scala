/*
 * Checks that the accumulator pipeline emits each customer's batch with its last id and then
 * starts a new batch for that key. It also checks that a record on the keyed internal topic
 * holding a Java-serialized object of a class outside the program is refused. That refusal reaches
 * the test as a StreamsException whose cause is NoDeserializableValue.
 */
package io.brameza.rtsae.operators.transformation

import java.io.{ByteArrayOutputStream, File, ObjectOutputStream}

import io.brameza.rtsae.KafkaStreamsExceptions.NoDeserializableValue
import io.brameza.rtsae.PipelineTestKit._
import org.apache.kafka.common.serialization.ByteArraySerializer
import org.apache.kafka.streams.errors.StreamsException
import org.apache.kafka.streams.test.ConsumerRecordFactory
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class AccumulatorTest {

  @Test
  def eachKeyEmitsItsBatchOfExpectedEventsThenStartsAFreshOne(): Unit = {
    val test = driver(resource("accumulator.json"))
    test.pipe("in", lines("ord2.txt") ++ lines("ord3.txt"))
    val batches = test.output("out").map(r => (r.string("by"), r.string("lastId"), r.field("events").asArray.get.map(_.string("id")).toList))
    // ann's first batch closes with o3 and bob's with o4. ann's later orders o5 and o6 form a new
    // batch rather than joining the first.
    assertEquals(List(("ann", "o3", List("o1", "o3")), ("bob", "o4", List("o2", "o4")), ("ann", "o6", List("o5", "o6"))), batches)
    test.close()
  }

  @Test
  def theKeyedTopicReadsNoObjectOfAnotherProgram(): Unit = {
    val test  = driver(resource("accumulator.json"))
    val bytes = new ByteArrayOutputStream()
    val out   = new ObjectOutputStream(bytes)
    // java.io.File is serializable but is not a class of the program, so the keyed topic's
    // deserializer must reject it.
    out.writeObject(new File("batch.txt"))
    out.close()
    val factory = new ConsumerRecordFactory[Array[Byte], Array[Byte]](new ByteArraySerializer, new ByteArraySerializer)
    val error = assertThrows(classOf[StreamsException],
      () => test.pipeInput(factory.create("selected-key-topic-accumulatoroperator", Array[Byte](1), bytes.toByteArray)))
    assertEquals(classOf[NoDeserializableValue], error.getCause.getClass)
    test.close()
  }
}
