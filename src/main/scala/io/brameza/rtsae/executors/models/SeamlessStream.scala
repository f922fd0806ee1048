package io.brameza.rtsae.executors.models

/**
  * A connected or split data stream
  */
trait SeamlessStream
