/*
 * Models a query tree whose nodes are either single field predicates or queries that group
 * sub-rules under a combinator string, with circe JSON codecs for each. The encoder writes each
 * node in its own shape with no type tag. The decoder therefore tells the two apart by which
 * fields are present. A Query's rules are decoded and encoded through the LogicExpression codecs,
 * so nested queries recurse to any depth.
 */
package io.brameza.rtsae.operators.configuration.properties

import cats.implicits._
import io.circe._
import io.circe.generic.auto._
import io.circe.syntax._

sealed trait LogicExpression {
  def id: String
}

final case class QueryPredicate(id: String, field: String, value: String, operator: String) extends LogicExpression

final case class Query(id: String, rules: List[LogicExpression], combinator: String) extends LogicExpression

object LogicExpression extends QueryPredicateEncDec with QueryEncDec {
  implicit val encoderLogicExpression: Encoder[LogicExpression] = Encoder.instance {
    case queryPredicate @ QueryPredicate(_, _, _, _) => queryPredicate.asJson
    case query @ Query(_, _, _)                      => query.asJson
  }

  // A Query is tried first; on failure the input is read as a QueryPredicate.
  implicit val decoderLogicExpression: Decoder[LogicExpression] =
    // An object that has both sets of keys becomes a Query, and its extra predicate fields are
    // ignored.
    Decoder[Query].widen[LogicExpression].or(Decoder[QueryPredicate].widen[LogicExpression])
}

trait QueryPredicateEncDec {
  /**
   * All four fields must be present and be strings; the first one that fails causes the whole
   * predicate to fail.
   */
  implicit val decoderQueryPredicate: Decoder[QueryPredicate] = Decoder.instance { rawJson =>
    (rawJson.downField("id").as[String] |@|
      rawJson.downField("field").as[String] |@|
      rawJson.downField("value").as[String] |@|
      rawJson.downField("operator").as[String]).map { (id, field, value, operator) =>
      QueryPredicate(id, field, value, operator)
    }
  }
  implicit val encoderQueryPredicate: Encoder[QueryPredicate] = Encoder.instance { queryPredicate =>
    Json.obj(
      ("id", Json.fromString(queryPredicate.id)),
      ("field", Json.fromString(queryPredicate.field)),
      ("value", Json.fromString(queryPredicate.value)),
      ("operator", Json.fromString(queryPredicate.operator))
    )
  }

}

trait QueryEncDec {
  /**
   * Each rule goes back through the LogicExpression decoder, and an empty array gives an empty
   * rules list.
   */
  implicit val decoderQuery: Decoder[Query] = Decoder.instance { rawJson =>
    (rawJson.downField("id").as[String] |@|
      rawJson.downField("rules").as[List[LogicExpression]] |@|
      rawJson.downField("combinator").as[String]).map { (id, rules, combinator) =>
      Query(id, rules, combinator)
    }
  }
  /**
   * Rules are written without a type tag, so decoding depends on trying the Query shape first.
   */
  implicit val encoderQuery: Encoder[Query] = Encoder.instance { query =>
    Json.obj(
      ("id", Json.fromString(query.id)),
      ("rules", query.rules.asJson),
      ("combinator", Json.fromString(query.combinator))
    )
  }
}
