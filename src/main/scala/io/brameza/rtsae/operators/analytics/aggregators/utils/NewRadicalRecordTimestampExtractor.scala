package io.brameza.rtsae.operators.analytics.aggregators.utils

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.streams.processor.TimestampExtractor

/**
 * Timestamp extractor using the timestamp specified in the timestampField of the record.
 * @param timestampField the record payload's field set as timestamp.
 */
private[aggregators] class NewRadicalRecordTimestampExtractor(timestampField: String) extends TimestampExtractor {

  override def extract(record: ConsumerRecord[AnyRef, AnyRef], previousTimestamp: Long): Long = {
    record.value() match {
      // Records without the field, and values that are not NewRadicalRecord, get wall-clock time
      // instead. previousTimestamp is never used.
      case v: NewRadicalRecord => v.getAs[Long](timestampField).getOrElse(System.currentTimeMillis())
      case _                   => System.currentTimeMillis()
    }
  }
}

private[aggregators] object NewRadicalRecordTimestampExtractor {
  def apply(timestampField: String): NewRadicalRecordTimestampExtractor =
    new NewRadicalRecordTimestampExtractor(timestampField)
}
