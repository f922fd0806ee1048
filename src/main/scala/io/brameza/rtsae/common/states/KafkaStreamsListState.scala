/*
 * Wraps a Kafka Streams key-value store as a list-like RadicalState: each write goes under one
 * fixed key, while reads and clears cover every stored key that shares that key's first
 * "_"-separated segment.
 */
package io.brameza.rtsae.common.states

import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.streams.state.KeyValueStore

final private[rtsae] class KafkaStreamsListState(defKey: String,
                                                 state: KeyValueStore[String, NewRadicalRecord]) extends RadicalState {

  /**
   * Overwrites only this instance's own entry, so other entries with the same prefix remain as
   * they were.
   */
  def update(value: NewRadicalRecord): Unit = state.put(defKey, value)

  import scala.collection.JavaConverters._

  // A stored key belongs to this state when it starts with the first "_"-separated segment of defKey
  private def checkHashCode: String => Boolean = (key: String) => defKey.split("_") match {
    // For defKey "abc_1" the prefix is "abc_", so "abc_7" matches but "abcd_1" does not.
    case Array(hashCode, _*) => key.startsWith(s"${hashCode}_")
  }

  def get: List[NewRadicalRecord] = state
    .all()
    .asScala
    .collect { case kv if checkHashCode(kv.key) => kv.value }
    .toList

  /**
   * All matching keys are copied into a List before any delete, so the store is not changed while
   * its all() iterator is still being read.
   */
  override def clear(): Unit = state.all().asScala.map(_.key).filter(checkHashCode).toList.foreach(state.delete)
}

object KafkaStreamsListState {
  def apply(key: String, state: KeyValueStore[String, NewRadicalRecord]): KafkaStreamsListState =
    new KafkaStreamsListState(key, state)
}
