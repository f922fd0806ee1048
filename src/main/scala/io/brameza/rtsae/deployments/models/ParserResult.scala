/*
 * Pairs a list of string-pair connections with executors keyed by string.
 */
package io.brameza.rtsae.deployments.models

import io.brameza.rtsae.executors.Executor

trait ParserResult {

  def connections: List[(String, String)]

  def operators: Map[String, Executor]

}
