/*
 * Runs the converter pipeline, which turns the double amount into the string field amountText. It
 * also calls Converter.fromInputRecord directly, where a mapping between fields of different types
 * works only with forced conversion.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class ConverterTest {

  @Test
  def mappedFieldsAreConvertedToTheOutputSchema(): Unit = {
    val test = driver(resource("converter.json"))
    test.pipe("in", lines("ord2.txt").take(2))
    assertEquals(List(List("o1", "10.25"), List("o2", "3.5")), test.output("out").map(r => List(r.string("id"), r.string("amountText"))))
    test.close()
  }

  @Test
  def differentTypesNeedForcedConversion(): Unit = {
    val inputSchema  = SourceSchema("In", List(Field("text", "string", nullable = false), Field("count", "int", nullable = false)))
    val outputSchema = SourceSchema("Out", List(Field("number", "double", nullable = false), Field("label", "string", nullable = false)))
    // count is given as an Int to match its "int" field.
    val input        = NewRadicalRecord.emptyRR(inputSchema).fromMap(Map("text" -> "2.5", "count" -> 7)).finalizeRecord()
    // Keys are output fields and values are the input fields they take their value from.
    val mapping      = Map("number" -> "text", "label" -> "count")

    val converted = Converter.fromInputRecord(input, mapping, inputSchema, outputSchema, forcedConversion = true)
    // Forced conversion parses "2.5" into the double 2.5 and turns 7 into "7".
    assertEquals(List(2.5, "7"), List(converted.getRequired("number"), converted.getRequired("label")))
    // Without forced conversion, the type mismatch throws.
    assertThrows(classOf[RuntimeException], () => Converter.fromInputRecord(input, mapping, inputSchema, outputSchema, forcedConversion = false))
  }
}
