package io.brameza.rtsae.executors.models

/**
  * Trait implemented by all custom contexts.
  */
trait RadicalContext
