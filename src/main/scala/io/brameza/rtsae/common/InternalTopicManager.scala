package io.brameza.rtsae.common

import java.util.Properties

import org.apache.kafka.clients.admin.{AdminClient, NewTopic}

import scala.collection.JavaConverters._

/**
 * Contains all required components to manage Kafka Topics.
 */
object InternalTopicManager {

  /**
   * A wrapper which provide method to interact with the Kafka cluster.
   *
   * @param props Properties needed to instantiate an Adminclient.
   */
  case class KafkaInternalUtils(props: Properties) {

    /**
     * Lazy, so no connection to the brokers is opened until the first topic is created.
     */
    private lazy val adminClient: AdminClient = AdminClient.create(props)

    /**
     * Creates a new topic
     * @param topicName the topic name
     * @param partitionNumber the number of partitions
     * @param replicationNumber replication factor
     */
    def createTopic(topicName: String, partitionNumber: Int, replicationNumber: Short): Void = {
      val topic = new NewTopic(topicName, partitionNumber, replicationNumber)
      // Blocks until the broker answers. Any failure, such as an existing topic, is rethrown as an
      // ExecutionException.
      adminClient.createTopics(List(topic).asJavaCollection).all().get()
    }

    /**
     * Creates new topics
     * @param topicNames list of topic names
     * @param partitionNumber the number of partitions
     * @param replicationNumber replication factor
     */
    def createTopic(topicNames: List[String], partitionNumber: Int, replicationNumber: Short): Void = {
      val producedTopics = topicNames.map { name =>
        new NewTopic(name, partitionNumber, replicationNumber)
      }
      // all() fails if any single topic fails, even when the others were created.
      adminClient.createTopics(producedTopics.asJavaCollection).all().get()
    }

    /**
     * Closes the admin client and its connections to the brokers.
     */
    def close(): Unit = adminClient.close()
  }

  /**
   * Creates a `KafkaInternalUtils` for the given Kafka brokers.
   * @param bootstrapServers the broker
   * @return `KafkaInternalUtils` wrapper to manage internal topics.
   */
  def apply(bootstrapServers: String): KafkaInternalUtils = {
    val props = new Properties()
    props.setProperty("bootstrap.servers", bootstrapServers)
    KafkaInternalUtils(props)
  }

  /**
   *
   * @param topicName the input topicname
   *  @return the topic name without no-alphanumeric chars
   */
  final def removeNoAlphanumericCharsFromTopic(topicName: String) =
    // Keeps only letters in any script and decimal digits, so "orders-v_2" becomes "ordersv2".
    topicName.replaceAll("""[^\p{L}\p{Nd}]+""", "")

}
