/*
 * Adds getIfImplements to any Class: it returns Some of that class when it is assignable to the
 * given supertype, and None otherwise or when the class is null.
 */
package io.brameza.rtsae.deployments.parser

object ParserManager {

  implicit class IsImplementingClazz[T](clazz: Class[T]) {

    final def getIfImplements[S](superClazz: Class[S]): Option[Class[T]] =
      Option(clazz)
        .filter(underAnalysis => superClazz.isAssignableFrom(underAnalysis))
  }

}
