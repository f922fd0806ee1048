/*
 * Fixed string names shared across the application: two default window store names, keys for
 * internal topics and states, and prefixes for naming internal topics and stores.
 */
package io.brameza.rtsae

/**
 * KafkaStreams application constants.
 */
object KafkaStreamsConstants {

  /**
   * Both store names are plain literals, and the incremental name only adds a suffix to the
   * default one.
   */
  final val DefaultWindowStoreName = "window-store"

  final val DefaultIncrementalWindowStoreName = "window-store-incremental"

  // begin state

  final val InternalTopicKey = "internal.topics"

  final val InternalStateKey = "internal.states"

  final val TimeExtractorTopic = "time-extractor-topic"

  final val StatePrefix = "state-"

  // begin internal topics

  final val RepartitionTopicPrefix = "selected-key-topic-"

  final val RepartitionMainTopicPrefix = "re-partitioned-main-topic-"

  final val RepartitionSideTopicPrefix = "re-partitioned-side-topic-"

  final val MainStorePrefix = "left-state-"

  final val SideStorePrefix = "right-state-"

  // end internal topics

}
