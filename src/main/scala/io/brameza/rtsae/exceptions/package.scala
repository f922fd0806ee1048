/*
 * Defines three families of exceptions, each holding case classes that carry a message. Every
 * family has an abstract RuntimeException base that mixes in RNAException, so a caller can catch a
 * whole family by its base class or a single case by name.
 */
package io.brameza.rtsae

package object exceptions {

  object SourceSchemaException {
    /**
     * The constructor message goes to RuntimeException, so getMessage returns the same text as the
     * case class's message field.
     */
    abstract class SourceSchemaException(message: String) extends RuntimeException(message) with RNAException
    /**
     * Each case fills the trait's abstract message through its overriding constructor val, then
     * passes the same string up to the base.
     */
    case class NoAvroSchema(override val message: String) extends SourceSchemaException(message)
    case class InconsistentSchema(override val message: String) extends SourceSchemaException(message)
  }

  object RadicalRecordException {
    abstract class RadicalRecordException(message: String) extends RuntimeException(message) with RNAException
    case class NullRadicalField(override val message: String) extends RadicalRecordException(message)
    case class FieldNotFound(override val message: String) extends RadicalRecordException(message)
    case class InvalidField(override val message: String) extends RadicalRecordException(message)
    case class NoSuchRadicalRecordValue(override val message: String) extends RadicalRecordException(message)
    case class NotSupportedValue(override val message: String) extends RadicalRecordException(message)
  }

  object ConfigurationManagerException {
    abstract class ConfigurationManagerException(message: String) extends RuntimeException(message) with RNAException
    case class IllegalParsing(override val message: String) extends ConfigurationManagerException(message)
    case class IllegalConversion(override val message: String) extends ConfigurationManagerException(message)
  }

}
