/*
 * Defines package-wide helpers: an Int pair alias and five pipeline operation names.
 */
package io.brameza.rtsae.operators

package object nlp {

  private[operators] type Accumulator = (Int, Int)

  private[operators] val PipelineOperations: Seq[String] =
    Seq("tokenize", "ssplit", "parse", "pos", "sentiment")

}
