package io.brameza.rtsae.executors.models

/**
 * Meta information driven from sources of events.
 * @param internalMetaInformation map of internal meta information.
 */
case class MetaInformation(private val internalMetaInformation: Map[String, String] = Map.empty) {

  /**
   * Union function useful to combine two different meta informations.
   * @param in2 instance of [[MetaInformation]] to sum.
   * @return a combined instance of [[MetaInformation]].
   */
  def ++(in2: MetaInformation): MetaInformation = this.copy(internalMetaInformation = internalMetaInformation ++ in2.internalMetaInformation)

  /**
   * Put a new meta information.
   * @param key meta information key.
   * @param value meta information value.
   * @return [[MetaInformation]] contains the new entry.
   */
  def put(key: String, value: String): MetaInformation =
    // Returns a new instance and leaves the receiver unchanged; an existing key has its value
    // replaced.
    this.copy(internalMetaInformation = internalMetaInformation + (key -> value))

  /**
   * Retrieve an optional meta information
   * @param key metainformation key
   * @return an optional meta information
   */
  def get(key: String): Option[String] = internalMetaInformation.get(key)

  /**
   * Get all keys.
   * @return all keys.
   */
  def keys: Iterable[String] = internalMetaInformation.keys

  /**
   * Get all values.
   * @return all values.
   */
  def values: Iterable[String] = internalMetaInformation.values

  /**
   * Retrieve a certain meta information.
   * Throw an exception if meta information does not exist.
   * @param key meta information key
   * @return required value
   */
  def getRequired(key: String): String = internalMetaInformation(key)

  /**
   * Check if meta information is empty.
   * @return whether meta information is empty.
   */
  def isEmpty: Boolean = internalMetaInformation.isEmpty

  /**
   * Map meta information.
   * @param f function to alter both key and value.
   * @return [[MetaInformation]] mapped.
   */
  def map(f: (String, String) => (String, String)): MetaInformation =
    // If f maps two entries to the same key, only one survives, so the result can be smaller. For
    // example, mapping every entry to ("k", v) leaves a single entry.
    this.copy(internalMetaInformation = internalMetaInformation.map { case (key, value) => f(key, value) })

}

/**
 * The default constructor argument is already empty, so empty and fromMap(Map.empty) produce equal
 * instances.
 */
object MetaInformation {

  /**
   * Return an empty initialized instance of [[MetaInformation]]
   * @return an empty initialized instance of [[MetaInformation]]
   */
  def empty = MetaInformation()

  /**
   * Creates an instance of [[MetaInformation]] starting from a map.
   * @param in map containing meta information.
   * @return an instance of [[MetaInformation]] containing map values.
   */
  def fromMap(in: Map[String, String]): MetaInformation = in.foldLeft(empty) {
    // A Map has unique keys, so each put adds a new entry and the result holds exactly the input
    // map's entries.
    case (acc, kv) => acc.put(kv._1, kv._2)
  }
}
