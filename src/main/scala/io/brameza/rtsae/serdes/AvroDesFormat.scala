/*
 * Creates Avro binary decoders over a ByteBuffer's backing array through pluggable strategies: one
 * decodes the whole array, the other reads past a 4-byte integer header and decodes the remaining
 * bytes. EnrichByteBuffer applies a chosen strategy and returns the decoder as a Try.
 */
package io.brameza.rtsae.serdes

import java.nio.ByteBuffer

import org.apache.avro.io.{BinaryDecoder, DecoderFactory}

import scala.util.Try
import scala.util.control.Exception.allCatch

private[rtsae] trait AvroDesFormat {
  type BinaryDecodeStrategy = (ByteBuffer) => BinaryDecoder

  def format: BinaryDecodeStrategy

}

private[rtsae] object AvroDesFormat {

  final val MAGIC_BYTE  = 0x0.toByte
  final val INTEGER_SIZE = 4.toShort

  object DefaultDesFormat extends AvroDesFormat {

    @inline
    override def format: BinaryDecodeStrategy = buffer => DecoderFactory.get().binaryDecoder(buffer.array(), null)

  }

  object KafkaConnectDesFormat extends AvroDesFormat {

    override def format: BinaryDecodeStrategy = buffer => {
      // going forward of MAGIC_BYTE and schema bytes (4)
      buffer.getInt
      // The length leaves out the marker byte and the 4-byte integer, so a buffer with limit 105
      // yields 100 bytes to decode.
      val length = buffer.limit() - 1 - INTEGER_SIZE
      val start  = buffer.position() + buffer.arrayOffset

      DecoderFactory.get.binaryDecoder(buffer.array, start, length, null)

    }

  }

  implicit class EnrichByteBuffer(buffer: ByteBuffer) {

    @inline
    def binaryDecoder[T <: AvroDesFormat](desFormatter: T): Try[BinaryDecoder] =
      // allCatch turns any exception from the strategy, such as array() on a buffer without an
      // accessible array, into a Failure instead of throwing.
      allCatch withTry {
        desFormatter.format(buffer)
      }

  }

}
