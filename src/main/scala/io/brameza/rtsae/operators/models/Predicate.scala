package io.brameza.rtsae.operators.models

/**
 * Object for building logical predicates.
 */
object Predicate {

  /**
   * Builds a predicate with a proper LogicOperator
   * @param operator the [[LogicOperator]] of the predicate
   * @return a [[Predicate]]
   */
  def apply(operator: LogicOperator): Predicate[Option[Boolean]] =
    // Both operands are empty and the predicate is not negated.
    Predicate(Option.empty, operator, Option.empty)

  /**
   * Builds a predicate with empty operands from a raw operator.
   * @param rawOperator is the raw representation of a LogicOperator
   * @return a [[Predicate]]
   */
  def apply(rawOperator: String): Predicate[Option[Boolean]] = {
    // Negation comes from the raw text, e.g. "Not In" gives Contains with isNegated true.
    val (operator, isNegated) = mapToLogicOperator(rawOperator)
    Predicate(Option.empty, operator, Option.empty, isNegated)
  }

  /**
   * @param field the left operand
   * @param rawOperator is the raw representation of a LogicOperator
   * @param value the right operand
   * @return a [[Predicate]]
   */
  def apply[A](field: A, rawOperator: String, value: A): Predicate[A] = {
    val (operator, isNegated) = mapToLogicOperator(rawOperator)
    Predicate(field, operator, value, isNegated)
  }

  /**
   * Applying this partial function to a string that no case matches throws a MatchError, and a
   * null string throws at the first matches call. Cases are tried in order. Because matches must
   * fit the whole string, "In" never catches "Not In". The word cases ignore case but need the
   * exact spacing shown.
   */
  final private def mapToLogicOperator: PartialFunction[String, (LogicOperator, Boolean)] = {
    case operator if operator.matches("""(?i)between""")                => (LogicOperator.Between, false)
    case operator if operator.matches("""(?i)beginsWith""")             => (LogicOperator.BeginsWith, false)
    case operator if operator.matches("""(?i)endsWith""")               => (LogicOperator.EndsWith, false)
    case operator if operator.matches("""(?i)Is Null""")                => (LogicOperator.IsNull, false)
    case operator if operator.matches("""(?i)null""")                   => (LogicOperator.IsNull, false)
    // Both "not null" spellings map to IsNull with the negation flag set. They have no operator of
    // their own.
    case operator if operator.matches("""(?i)Is Not Null""")            => (LogicOperator.IsNull, true)
    case operator if operator.matches("""(?i)notNull""")                => (LogicOperator.IsNull, true)
    case operator if operator.matches("""(?i)In""")                     => (LogicOperator.Contains, false)
    case operator if operator.matches("""(?i)Not In""")                 => (LogicOperator.Contains, true)
    case operator if operator.matches("""(?i)notIn""")                  => (LogicOperator.Contains, true)
    case operator if operator.matches("""(?i)Is Empty""")               => (LogicOperator.IsEmpty, false)
    case operator if operator.matches("""(?i)Is Not Empty""")           => (LogicOperator.IsEmpty, true)
    // Symbol operators must match exactly. "!=" is IsEqual negated, and no other symbol carries
    // negation.
    case "="                                                            => (LogicOperator.IsEqual, false)
    case "!="                                                           => (LogicOperator.IsEqual, true)
    case ">"                                                            => (LogicOperator.Greater, false)
    case "<"                                                            => (LogicOperator.Less, false)
    case ">="                                                           => (LogicOperator.GreaterOrEqual, false)
    case "<="                                                           => (LogicOperator.LessOrEqual, false)
    case operator if operator.matches("""(?i)Identity""")               => (LogicOperator.Identity, false)
    case operator if operator.matches("""(?i)AND""")                    => (LogicOperator.AND, false)
    case operator if operator.matches("""(?i)OR""")                     => (LogicOperator.OR, false)

  }

}

/**
 * A data model for predicates.
 * @param field refers to the left operand.
 * @param operator is a [[LogicOperator]].
 * @param value refers to the right operand.
 * @param isNegated whether the operator is negated.
 * @tparam A the type of the operands.
 */
case class Predicate[A](field: A, operator: LogicOperator, value: A, isNegated: Boolean = false)
