package io.brameza.rtsae.common.serde

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, ObjectInputStream, ObjectOutputStream}

import scala.reflect.ClassTag
import scala.util.Try

private[rtsae] trait Utils {

  def genericSerializer[T: ClassTag](data: T): Try[Array[Byte]] = {
    val stream: ByteArrayOutputStream = new ByteArrayOutputStream()
    val oos                           = Try(new ObjectOutputStream(stream))

    val written = oos.map(_.writeObject(data))
    // closing flushes the object stream into the byte buffer
    oos.map(_.close())
    written.map(_ => stream.toByteArray)
  }

  def genericDeserializer[T: ClassTag](data: Array[Byte]): Try[T] = {
    val ois = Try(new ObjectInputStream(new ByteArrayInputStream(data)))

    val value = ois.map(_.readObject().asInstanceOf[T])
    ois.map(_.close())
    value
  }
}
