/*
 * Starts an embedded ZooKeeper and Kafka broker, runs PipelineMaterializer.main against it, writes
 * the lines of orders.txt to "orders" and reads "big-orders" until two ids arrive or a minute
 * passes. The expected ids b and c are the ones FilterTest gets from the same input on a test
 * driver. The test then checks internal topic creation for the accumulator pipeline. A replication
 * of 3 on a single broker must throw, and creating with replication 1 must succeed even when the
 * topics already exist.
 */
package io.brameza.rtsae

import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.{Collections, Properties}

import io.brameza.rtsae.PipelineTestKit._
import io.brameza.rtsae.configuration.ParseJson
import io.brameza.rtsae.utils.MetaInformationExtractor
import io.brameza.rtsae.utils.MetaInformationExtractor.ResultHandler
import io.circe.parser.parse
import kafka.server.{KafkaConfig, KafkaServer}
import org.apache.kafka.clients.admin.{AdminClient, NewTopic}
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.{KafkaProducer, ProducerRecord}
import org.apache.kafka.common.serialization.{StringDeserializer, StringSerializer}
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}
import org.slf4j.LoggerFactory
import org.junit.jupiter.api.Assertions.{assertEquals, assertThrows}
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

class PipelineMaterializerTest {

  /** ZooKeeper and a broker on 127.0.0.1:9092, where the bundled conf.json points. */
  private def startBroker(): Unit = {
    // A new temporary directory on each run holds the ZooKeeper snapshots and the Kafka logs, so
    // no topic or offset is left over from an earlier run.
    val dir       = Files.createTempDirectory("broker").toFile
    // Port 0 lets ZooKeeper pick a free port, which the broker learns through getLocalPort. The 10
    // caps client connections.
    val zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10)
    // The same directory serves as both snapshot and log directory, and the tick time is 500 ms.
    zookeeper.startup(new ZooKeeperServer(new File(dir, "zookeeper"), new File(dir, "zookeeper"), 500))
    val props = new Properties()
    props.put("zookeeper.connect", s"127.0.0.1:${zookeeper.getLocalPort}")
    props.put("listeners", "PLAINTEXT://127.0.0.1:9092")
    props.put("log.dirs", new File(dir, "kafka").toString)
    // With one broker, the default replication of 3 for the consumer offsets topic could not be
    // met, and the consumer group below would not work.
    props.put("offsets.topic.replication.factor", "1")
    new KafkaServer(KafkaConfig.fromProps(props)).startup()
  }

  @Test
  def theBundledPipelineFiltersWhatReachesItsSourceTopic(): Unit = {
    // The broker has to be running before the admin client creates the source topic.
    startBroker()
    val props = new Properties()
    props.put("bootstrap.servers", "127.0.0.1:9092")
    props.put("group.id", "reader")
    // "earliest" lets the consumer read records produced before it was assigned its partition. The
    // same props also serve the admin client and the producer, which do not use the consumer
    // settings.
    props.put("auto.offset.reset", "earliest")
    // The get on all() blocks until the single-partition source topic exists, so the pipeline
    // finds it when main starts it.
    AdminClient.create(props).createTopics(Collections.singleton(new NewTopic("orders", 1, 1.toShort))).all.get

    // main has to return while the pipeline keeps running, otherwise the test never reaches the
    // producer.
    PipelineMaterializer.main(Array.empty)

    val producer = new KafkaProducer[String, String](props, new StringSerializer, new StringSerializer)
    // Waiting on each send means every line is on the topic before polling begins.
    lines("orders.txt").foreach(line => producer.send(new ProducerRecord("orders", line)).get)
    val consumer = new KafkaConsumer[String, String](props, new StringDeserializer, new StringDeserializer)
    consumer.subscribe(Collections.singleton("big-orders"))
    val deadline = System.currentTimeMillis + 60000
    var received = List.empty[String]
    // Polls 500 ms at a time and stops at two ids or at the deadline. If fewer arrive, the
    // assertion shows what did arrive.
    while (received.size < 2 && System.currentTimeMillis < deadline)
      // Each value is JSON text, and only its "id" is kept.
      received ++= consumer.poll(500).asScala.map(record => parse(record.value).right.get.string("id"))
    assertEquals(List("b", "c"), received)

    // internal topics that can't be created stop the start, internal topics that exist already don't
    val keyed  = ParseJson.parserConfiguration(resource("accumulator.json"))
    // Copies the accumulator's deployment settings with only the replication changed. The run of
    // the ResultHandler is the call that raises a failed creation, as the assertion below relies
    // on.
    val create = (replication: String) => ResultHandler(MetaInformationExtractor(keyed.operators)
      .createInternalTopic(keyed.env, keyed.deployments.copy(replication = replication)))(LoggerFactory.getLogger(getClass)).run
    // A replication of 3 can't be met by the one broker, so the creation fails.
    assertThrows(classOf[RuntimeException], () => create("3"))
    // The first call creates the topics. The second finds them already there and must still not
    // throw.
    create("1")
    create("1")
  }
}
