/*
 * Declares one message-only unchecked exception in the errors package object.
 */
package io.brameza.rtsae.deployments

import scala.util.control.NoStackTrace

package object errors {

  /**
   * NoStackTrace skips capturing a stack trace, so only the message describes the failure.
   */
  final class DecodePipelineError(msg: String) extends RuntimeException(msg) with NoStackTrace
}
