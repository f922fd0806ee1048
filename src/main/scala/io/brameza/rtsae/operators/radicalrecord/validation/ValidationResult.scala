/*
 * Validation rules for radical records: each result is Valid or Invalid with messages, `and`
 * merges two results and `fold` turns one into a value. The rules check a field's type against a
 * schema field and check that required schema fields are present in a map.
 */
package io.brameza.rtsae.operators.radicalrecord.validation

import io.brameza.rtsae.operators.radicalrecord.RadicalField
import io.brameza.rtsae.operators.schema.Field

private[radicalrecord] sealed trait ValidationResult {

  final def and(rightValidation: ValidationResult): ValidationResult =
    (this, rightValidation) match {
      case (Valid, Valid)                            => Valid
      case (Invalid(errorMessage), Valid)            => Invalid(errorMessage)
      case (Valid, Invalid(errorMessage))            => Invalid(errorMessage)
      // Errors from both sides are kept, left first: List("a") and List("b") give List("a", "b").
      case (Invalid(leftError), Invalid(rightError)) => Invalid(leftError ++ rightError)
    }

  /**
   * isValid is by-name, so it is evaluated only for Valid.
   */
  final def fold[B](isInvalid: (List[String]) => B)(isValid: => B): B = this match {
    case Invalid(messages) => isInvalid(messages)
    case Valid             => isValid
  }

}

case class Invalid(messages: List[String]) extends ValidationResult

case object Valid extends ValidationResult

private[radicalrecord] trait RadicalRecordValidation extends Serializable {

  type Rule[A] = A => ValidationResult

  final def validateRadicalFieldType(field: Field): Rule[RadicalField] = { radicalValue =>
    // RadicalNull passes any nullable field; otherwise the types must match ignoring case and the
    // nullability flags must be equal.
    if ((radicalValue.`type` == "RadicalNull" && field.nullable) || (radicalValue.`type`
          .equalsIgnoreCase(field.`type`) && radicalValue.isNullable == field.nullable)) {
      Valid
    } else {
      Invalid(List(s"RadicalValue ${radicalValue.name} type: ${radicalValue.`type`} doesn't conform with ${field.`type`}"))
    }
  }

  final def validateRadicalFieldsFromSchema(schemaFields: Map[String, Field]): Rule[Map[String, RadicalField]] = {
    radicalFields =>
      schemaFields.values
        .collectFirst {
          // Only the first schema field with false third component whose name is absent yields an
          // error. Extra given keys never fail.
          case Field(name, _, false) if radicalFields.get(name).isEmpty =>
            Invalid(List(
              s"Expected Schema fields: ${schemaFields.keys.mkString(", ")}.. Given: ${radicalFields.keys.mkString(", ")}"))
        }
        .getOrElse(Valid)
  }

}
