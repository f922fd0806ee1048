/*
 * Wraps a Kafka Streams key-value store as a RadicalState that holds at most one record, stored
 * under a fixed key.
 */
package io.brameza.rtsae.common.states

import io.brameza.rtsae.operators.models.RadicalState
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.streams.state.KeyValueStore

private[rtsae] class KafkaStreamsValueState(key: String, state: KeyValueStore[String, NewRadicalRecord])
  extends RadicalState {
  def update(value: NewRadicalRecord): Unit = state.put(key, value)

  /**
   * A missing key, which the store reports as null, gives an empty list; otherwise the result is a
   * one-element list.
   */
  def get: List[NewRadicalRecord] = Option(state.get(key)).fold(List.empty[NewRadicalRecord])(List(_))

  def clear(): Unit = state.delete(key)

}

object KafkaStreamsValueState {
  def apply(key: String, value: KeyValueStore[String, NewRadicalRecord]): KafkaStreamsValueState =
    new KafkaStreamsValueState(key, value)
}
