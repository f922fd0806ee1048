/*
 * Builds configuration managers through a chain of immutable case classes, starting with
 * withProperties. Each step copies the properties string, group and schemas gathered so far into
 * the next stage. The types force the order: group first, then a main input or an output schema.
 * Each terminal as* method is only reachable once its required schemas are set.
 */
package io.brameza.rtsae.operators.configuration

import io.brameza.rtsae.operators.configuration.managers._
import io.brameza.rtsae.operators.schema.SourceSchema

object ConfigurationManager {

  def withProperties(string: String): HasProps = HasProps(string)

  case class HasPropsGroupMainInputOutputSideInput(props: String,
                                                   group: String,
                                                   mainInputSchema: SourceSchema,
                                                   outputSchema: SourceSchema,
                                                   sideInputSchema: SourceSchema) {
    /**
     * Schemas are passed as main input, side input, output, which is not the order of this class's
     * fields.
     */
    def asCoTrasformationConfiguration: CoTransformationConfigurationManager =
      new CoTransformationConfigurationManager(mainInputSchema, sideInputSchema, outputSchema, props, group)
  }

  case class HasPropsGroupMainInputOutput(props: String, group: String, mainInputSchema: SourceSchema, outputSchema: SourceSchema) {

    /**
     * Only the input-plus-output stage offers this, so a co-transformation needs both schemas
     * first.
     */
    def withSideInput(sideInput: SourceSchema): HasPropsGroupMainInputOutputSideInput =
      HasPropsGroupMainInputOutputSideInput(props, group, mainInputSchema, outputSchema, sideInput)

    def asTransformationConfiguration: TransformationConfigurationManager =
      new TransformationConfigurationManager(mainInputSchema, outputSchema, props, group)

  }

  case class HasPropsGroupMainInput(props: String, group: String, mainInputSchema: SourceSchema) {
    def withOutput(mainOutput: SourceSchema): HasPropsGroupMainInputOutput =
      HasPropsGroupMainInputOutput(props, group, mainInputSchema, mainOutput)

    /**
     * A sink needs only the input schema, and a source at 43 needs only the output schema.
     */
    def asSinkConfiguration: SinkConfigurationManager =
      new SinkConfigurationManager(mainInputSchema, props, group)

  }

  case class HasPropsGroupOutput(props: String, group: String, outputSchema: SourceSchema) {
    /**
     * Reaches the same stage as HasPropsGroupMainInput.withOutput, so either schema may be added
     * first.
     */
    def withMainInput(mainInput: SourceSchema): HasPropsGroupMainInputOutput =
      HasPropsGroupMainInputOutput(props, group, mainInput, outputSchema)

    def asSourceConfiguration: SourceConfigurationManager =
      new SourceConfigurationManager(outputSchema, props, group)
  }

  case class HasPropsGroup(props: String, group: String) {
    def withMainInput(mainInput: SourceSchema): HasPropsGroupMainInput =
      HasPropsGroupMainInput(props, group, mainInput)

    def withOutput(mainOutput: SourceSchema): HasPropsGroupOutput =
      HasPropsGroupOutput(props, group, mainOutput)
  }

  case class HasProps(string: String) {
    def withGroup(groupString: String): HasPropsGroup = HasPropsGroup(string, groupString)
  }

}
