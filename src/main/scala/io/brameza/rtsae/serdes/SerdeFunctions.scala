/*
 * Turns NewRadicalRecord values into Avro bytes and back, with the wire format picked by a
 * case-insensitive name. The companion's apply pairs an encoder, a decoder and a prefix writer.
 * serialize converts the record to a GenericRecord, writes the prefix and then the encoded record
 * into one stream. deserialize decodes with the same schema and rebuilds the record tagged with
 * the schema id and source name.
 */
package io.brameza.rtsae.serdes

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, DataInputStream}
import java.nio.ByteBuffer

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.schema.SourceSchema
import org.apache.avro.Schema
import org.apache.avro.generic.{GenericDatumReader, GenericDatumWriter, GenericRecord}
import org.apache.avro.io._

import scala.util.control.NonFatal
import scala.util.{Failure, Success, Try}

object SerdeFunctions {
  import io.brameza.rtsae.serdes.AvroDesFormat.EnrichByteBuffer

  type EF = (Schema, ByteArrayOutputStream) => Encoder
  type DF = (Schema, Array[Byte]) => Decoder
  type WB = (ByteArrayOutputStream, Int)    => Unit

  def jsonEncoder(schema: Schema, baos: ByteArrayOutputStream): JsonEncoder = EncoderFactory.get.jsonEncoder(schema, baos)
  def binaryEncoder(schema: Schema, baos: ByteArrayOutputStream): BinaryEncoder =
    // The schema argument is unused here, and passing null means no existing encoder is reused.
    EncoderFactory.get.binaryEncoder(baos, null)

  def jsonDecoder(schema: Schema, message: Array[Byte]): JsonDecoder = {
    val input = new ByteArrayInputStream(message)
    val din   = new DataInputStream(input)
    DecoderFactory.get.jsonDecoder(schema, din)
  }
  /**
   * The decoder reads the first byte to pick a format, so both prefixed and unprefixed messages
   * are accepted.
   */
  def binaryDecoder(schema: Schema, message: Array[Byte]): BinaryDecoder = chooseFormatStrategy(ByteBuffer.wrap(message))
  def plainBinaryDecoder(schema: Schema, message: Array[Byte]): BinaryDecoder = AvroDesFormat.DefaultDesFormat.format(ByteBuffer.wrap(message))

  def writeBefore(baos: ByteArrayOutputStream, schemaId: Int): Unit = {
    baos.write(AvroDesFormat.MAGIC_BYTE)
    // Writes the magic byte, then the schema id with its most significant byte first, because
    // ByteBuffer defaults to big-endian.
    baos.write(ByteBuffer.allocate(AvroDesFormat.INTEGER_SIZE).putInt(schemaId).array())
  }

  final private def chooseFormatStrategy(buffer: ByteBuffer) = {
    // The get() call moves the buffer position past the first byte before the decoder is built.
    val decoder = if (buffer.get() != AvroDesFormat.MAGIC_BYTE) {
      buffer.binaryDecoder(AvroDesFormat.DefaultDesFormat)
    } else {
      buffer.binaryDecoder(AvroDesFormat.KafkaConnectDesFormat)
    }
    // Throws when no decoder could be built, naming the buffer's state in the message.
    decoder.getOrElse(throw new RuntimeException(s"An error occurred during creation of binary decoder for ${buffer.toString}."))
  }

  /**
   * Any name other than the two matched here, including an empty one, falls back to plain binary
   * with no prefix.
   */
  def apply(s: String, sourceSchema: SourceSchema): SerdeFunctions = s match {
    case str if str equalsIgnoreCase "avro-json"       => SerdeFunctions(sourceSchema)(jsonEncoder)(jsonDecoder)((_, _) => ())
    case str if str equalsIgnoreCase "confluent-binary" => SerdeFunctions(sourceSchema)(binaryEncoder)(binaryDecoder)(writeBefore)
    case _                                              => SerdeFunctions(sourceSchema)(binaryEncoder)(plainBinaryDecoder)((_, _) => ())
  }

}

/**
 * Class in charge of serializing and deserializing data.
 *
 * @param source source schema definition.
 * @param encoder encoder used for serializing a message.
 * @param decoder decoder used for deserializing a message.
 * @param writeBefore function writing at the beginning of the [[ByteArrayOutputStream]] meta information (in case).
 */
final case class SerdeFunctions(source: SourceSchema)(encoder: SerdeFunctions.EF)(decoder: SerdeFunctions.DF)(
    writeBefore: SerdeFunctions.WB) {

  /**
   * The transient fields are rebuilt lazily from source after the instance is deserialized;
   * schemaId is not transient and so keeps its value.
   */
  @transient private lazy val schema        = source.avroSchema
  private lazy val schemaId                 = source.avroSchemaId
  @transient private lazy val genericReader = new GenericDatumReader[GenericRecord](schema)
  @transient private lazy val genericWriter = new GenericDatumWriter[GenericRecord](schema)

  import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord._

  /**
   * Serialize a [[NewRadicalRecord]] into Avro bytes.
   * @param data data to serialize.
   * @return a byte array representing the Avro message.
   */
  def serialize(data: NewRadicalRecord): Array[Byte] = {

    val genericRecord: GenericRecord = data.toGenericRecord

    // The prefix must be written before the encoder writes its bytes. The inner flush pushes
    // buffered encoder output into baos before toByteArray reads it, and get rethrows any captured
    // failure.
    closeable(flushable(new ByteArrayOutputStream()) { baos =>
      writeBefore(baos, schemaId)
      flushable(encoder(schema, baos)) { enc =>
        genericWriter.write(genericRecord, enc)
      }
      baos
    })(_.toByteArray).get
  }

  /**
   * Deserialize a message with the provided schema.
   * @param data data to deserialize.
   * @return a [[NewRadicalRecord]] representing record in Avro.
   */
  def deserialize(data: Array[Byte]): NewRadicalRecord = {
    val dec           = decoder(schema, data)
    // Passing null as the reuse record makes each call build a new GenericRecord.
    val genericRecord = genericReader.read(null, dec)

    fromGenericRecord(genericRecord, schemaId, Some(source.name))
  }

  /**
   * Flushes only if f returns normally; an exception skips the flush.
   */
  private def flushable[A <: java.io.Flushable, B](flushable: A)(f: A => B): B = {
    val result = f(flushable)
    flushable.flush()
    result
  }

  /**
   * Closes in finally, so the resource is closed on failure too, while fatal errors still
   * propagate.
   */
  private def closeable[A <: java.lang.AutoCloseable, B](f: A)(g: A => B): Try[B] = {
    try {
      Success(g(f))
    } catch {
      case NonFatal(e) => Failure(e)
    } finally {
      f.close()
    }
  }

}
