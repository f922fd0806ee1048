package io.brameza.rtsae.common

/**
 * Helper functions for topic names.
 */
object Utils {

  /**
   *
   * @param topicName the input topicname
   *  @return the topic name without no-alphanumeric chars
   */
  final val removeNoAlphanumericCharsFromTopic: (String => String) =
    // Same rule as InternalTopicManager, as a function value.
    topicName => topicName.replaceAll("""[^\p{L}\p{Nd}]+""", "")

  /**
   * For example, ("store", "cache") gives "store-cache".
   */
  final val composeTopicName: ((String, String) => String) =
    (defaultStoreName: String, storeName: String) => Seq(defaultStoreName, storeName).mkString("-")
}
