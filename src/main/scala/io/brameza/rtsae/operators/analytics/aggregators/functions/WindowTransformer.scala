package io.brameza.rtsae.operators.analytics.aggregators.functions

import io.brameza.rtsae.operators.analytics.aggregators.model._
import org.apache.kafka.streams.KeyValue
import org.apache.kafka.streams.kstream.{Transformer, Windowed}
import org.apache.kafka.streams.processor.ProcessorContext
import org.apache.kafka.streams.state.KeyValueStore

import scala.collection.JavaConverters._

/**
 *  Stateful operator that emits the results of windowed aggregations.
 *
 *  It receives as input the results of the windowed aggregations and does the following:
 *  - Every incoming result is stored in the state store, keyed by its key and window end time
 *  - When an event of a newer window arrives, the operator forwards all the stored results belonging to the last emitted window
 * @param storeName the name of the store where aggregations states are taken
 * @tparam K type of the windowed key
 * @tparam V type of the aggregation result
 */
private[aggregators] class WindowTransformer[K, V](storeName: String)
    extends Transformer[Windowed[K], V, KeyValue[ComposedKey[K], V]] {

  /**
   * Both fields are set in init and stay null until the task is initialised.
   */
  private var context: ProcessorContext                    = _
  private var preservedEvents: KeyValueStore[ComposedKey[K], V] = _

  /**
   * Keep the last emitted window end timestamp
   */
  private var lastEmittedWindow = Long.MinValue

  // $COVERAGE-OFF$
  override def init(context: ProcessorContext): Unit = {
    this.context = context
    preservedEvents =
      context.getStateStore(storeName).asInstanceOf[KeyValueStore[ComposedKey[K], V]]
  }

  /**
   * A window's results are forwarded only when an event from a later window arrives, so the newest
   * window is held until then. Events whose end time is not above lastEmittedWindow only update
   * the store.
   */
  final private def emitLogic(currentWindowTime: Long): Unit =
    // On the first call lastEmittedWindow is still Long.MinValue, so the call normally just
    // records the current end time.
    if(currentWindowTime > lastEmittedWindow) {
      val events = preservedEvents.all
      events.asScala.foreach { keyValue =>
        if (keyValue.key.windowEndTime == lastEmittedWindow) {
          context.forward(keyValue.key, keyValue.value)
        }
      }
      events.close()
      lastEmittedWindow = currentWindowTime
    }

  override def transform(key: Windowed[K], value: V): KeyValue[ComposedKey[K], V] = {
    val currentWindowEndTime = key.window().end()
    val preservedUpdate      = ComposedKey(key.key, currentWindowEndTime)
    preservedEvents.put(preservedUpdate, value)

    emitLogic(currentWindowEndTime)

    // Output leaves only through context.forward. Returning null emits nothing here.
    null
  }

  override def punctuate(timestamp: Long): KeyValue[ComposedKey[K], V] = null

  override def close(): Unit = {}
  // $COVERAGE-ON$
}
