package io.brameza.rtsae.common.serde

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, ObjectInputFilter, ObjectInputStream, ObjectOutputStream}

import scala.reflect.ClassTag
import scala.util.Try

private[rtsae] trait Utils {

  // The classes that the program's own records, keys and aggregations are made of; any other class is refused
  private val internalClasses = ObjectInputFilter.Config.createFilter(
    "io.brameza.rtsae.**;scala.**;java.lang.*;java.lang.invoke.SerializedLambda;java.math.*;java.util.*;!*")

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
    ois.foreach(_.setObjectInputFilter(internalClasses))

    val value = ois.map(_.readObject().asInstanceOf[T])
    ois.map(_.close())
    value
  }
}
