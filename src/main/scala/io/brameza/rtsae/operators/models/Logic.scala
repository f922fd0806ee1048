package io.brameza.rtsae.operators.models

import scala.annotation.tailrec

/**
 * Basic data structure to represent a boolean logic composed by a generic type [[TYPE]]
 * and its operations.
 *
 * A [[Logic]] is a tree defined by:
 *  - an [[Expression]] (that is a tree itself) that is composed by two [[Logic]]s and
 *  a [[TYPE]] value
 *  - a predicate that is a [[Logic]] itself (Empty or Inner)
 *
 * @tparam TYPE the type related to the predicates
 */
sealed trait Logic[+TYPE] {

  /** Marker pushed after the children of an [[Expression]], to combine its value once both sides are visited */
  final private case class OuterPredicate[TYPE](value: TYPE) extends Logic[TYPE]

  /**
   * Folds a [[Logic]] in post-order manner (leftChild, rightChild, head)
   *
   *
   * @param tree The [[Logic]]s still to visit
   * @param outers The stack of the values collected so far.
   * @param f A function applied to the top of the stack once the tree has been visited.
   * @param update A function used to update the stack of the outer elements, in order to track the right sub-[[Logic]].
   * @return the result of `f`
   */
  @tailrec
  final def postOrderFold[TYPE](tree: List[Logic[TYPE]], outers: List[TYPE])(
    f: ((TYPE) => Boolean)
  )(
    update: (List[TYPE], TYPE) => List[TYPE]
  ): Boolean =
    tree match {
      case Expression(lhs, rhs, value) :: xs =>
        // The node's value goes on the stack before its children, so their updates apply on top of
        // it. The marker after rhs delays combining until both sides are done.
        postOrderFold(lhs :: rhs :: OuterPredicate(value) :: xs, value :: outers)(f)(update)
      case InnerPredicate(v) :: xs => postOrderFold(xs, update(outers, v))(f)(update)
      case OuterPredicate(_) :: xs =>
        // Pops whatever top `update` left after both children, not necessarily the value pushed
        // for this node. An empty stack here throws a MatchError.
        val head :: others = outers
        postOrderFold(xs, update(others, head))(f)(update)
      case EmptyPredicate :: xs => postOrderFold(xs, outers)(f)(update)
      // This also matches an exhausted list, so `outers` must be non-empty at the end.
      case _                    => f(outers.head)
    }
}

/** It models an expression between [[Logic]], so it's a
 * tree with a left-hand-side, a right-hand-side and a value
 * */
case class Expression[TYPE](lhs: Logic[TYPE], rhs: Logic[TYPE], value: TYPE) extends Logic[TYPE]

/** It models a Predicate __with__ a logic [[TYPE]] */
case class InnerPredicate[TYPE](value: TYPE) extends Logic[TYPE]

/** It models a Predicate __without__ any logic inside */
case object EmptyPredicate extends Logic[Nothing]
