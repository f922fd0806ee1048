package io.brameza.rtsae.utils

import org.apache.kafka.streams.KafkaStreams

/**
  * Globally available utilities for Kafka-dependent stream runtime.
  */
object RuntimeUtils {

  /**
   * Closes the stream at JVM exit; each call registers another hook.
   */
  def shoutDown(stream: KafkaStreams): Unit = Runtime.getRuntime.addShutdownHook {
    new Thread(new Runnable {
      override def run(): Unit = stream.close()
    })
  }
}
