package io.brameza.rtsae.deployments.decoders.extractors

import io.brameza.rtsae.operators.configuration.managers.ConfigurationManagerInternal

import scala.reflect.ClassTag

final case class AtomicExtractor[CONF <: ConfigurationManagerInternal](instance: Class[_],
                                                                       configurationManager: CONF,
                                                                       methodName: String) {

  // Instantiates the class through its first declared constructor and invokes
  // the named method with the configuration manager as its only argument.
  def extractAtomic[A: ClassTag]: A = {
    // Matches the manager's runtime class exactly, so a method declared with a supertype parameter
    // throws NoSuchMethodException.
    val operator         = instance.getDeclaredMethod(methodName, configurationManager.getClass)
    val constructor      = instance.getDeclaredConstructors.toList.head
    constructor.setAccessible(true)
    // Throws if the first declared constructor takes arguments.
    val realInstance     = constructor.newInstance()
    val result           = operator.invoke(realInstance, configurationManager)
    // Unchecked here, so a wrong A fails later at the caller.
    result.asInstanceOf[A]
  }

}
