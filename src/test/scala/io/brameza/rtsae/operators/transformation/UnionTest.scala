/*
 * Checks that a union operator forwards records from two inputs unchanged and in arrival order. It
 * also checks that calling logicalUnion directly throws NonCompliantSchema for a record built on a
 * schema the manager was not given in its first or third position.
 */
package io.brameza.rtsae.operators.transformation

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.operators.configuration.managers.CoTransformationConfigurationManager
import io.brameza.rtsae.operators.models.RnaCollector
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.{Field, SourceSchema}
import io.brameza.rtsae.operators.transformation.exception.TrasformationOperatorsException.NonCompliantSchema
import io.circe.parser.parse
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

class UnionTest {

  @Test
  def recordsOfBothInputsPassUnchanged(): Unit = {
    val test = driver(resource("union.json"))
    test.pipe("in1", lines("ord2.txt").take(2))
    test.pipe("in2", lines("ord3.txt"))
    test.pipe("in1", lines("ord2.txt").drop(2))
    // The expected list follows the piping order, in1 then in2 then in1 again, so any reordering
    // or buffering between inputs fails the test.
    assertEquals((lines("ord2.txt").take(2) ++ lines("ord3.txt") ++ lines("ord2.txt").drop(2)).map(parse(_).right.get), test.output("out"))
    test.close()
  }

  @Test
  def aRecordOfAnotherSchemaIsRefused(): Unit = {
    val order    = SourceSchema("Order", List(Field("id", "string", nullable = false)))
    val customer = SourceSchema("Customer", List(Field("id", "string", nullable = false)))
    // Order fills the first and third schema slots and Customer the second.
    val manager  = new CoTransformationConfigurationManager(order, customer, order, "{}", "default")
    // The record is built from the Customer schema, so its schema differs from the Order schema in
    // the first and third slots.
    val record   = NewRadicalRecord.emptyRR(customer).setValue("id", "c1").finalizeRecord()
    // A fresh collector is passed, because the exception must come before anything is emitted.
    assertThrows(classOf[NonCompliantSchema], () => Union.logicalUnion(manager)(record, new RnaCollector[NewRadicalRecord]))
  }
}
