/*
 * Holds the input and output schemas of a single-input transformation, along with JSON properties
 * decoded by the inherited fromJson.
 */
package io.brameza.rtsae.operators.configuration.managers

import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord
import io.brameza.rtsae.operators.radicalrecord.NewRadicalRecord.RecordWithSchema
import io.brameza.rtsae.operators.schema.SourceSchema

class TransformationConfigurationManager(val mainInputSchema: SourceSchema,
                                         val outputSchema: SourceSchema,
                                         properties: String,
                                         val group: String)
    extends ConfigurationManagerInternal(properties) {

  /**
   * Being a def, this calls emptyRR with outputSchema on every access instead of caching one
   * record.
   */
  def makeRecordFromOutput: RecordWithSchema = NewRadicalRecord.emptyRR(outputSchema)

}
