/*
 * Scores the sentiment of a text field in each incoming record with a Stanford CoreNLP pipeline,
 * and emits a new record holding the text, its timestamp and a score string. The pipeline is built
 * once, lazily, from the annotators listed in PipelineOperations. Each record's text is annotated,
 * and its sentences are folded through computeAnalysis to keep the predicted class of the longest
 * sentence tree. ScoreTextData then maps that class to the stored score. The text and timestamp
 * field names come from the JSON configuration, which is read when the transformation is built.
 */
package io.brameza.rtsae.operators.analytics.nlp

import java.util.Properties

import edu.stanford.nlp.ling.CoreAnnotations
import edu.stanford.nlp.neural.rnn.RNNCoreAnnotations
import edu.stanford.nlp.pipeline.{Annotation, StanfordCoreNLP}
import edu.stanford.nlp.sentiment.SentimentCoreAnnotations
import edu.stanford.nlp.util.{CoreMap, PropertiesUtils}
import io.circe.generic.auto._
import io.brameza.rtsae.atomics.AtomicFunction
import io.brameza.rtsae.operators.RNA
import io.brameza.rtsae.operators.TransformationsToolKit
import io.brameza.rtsae.operators.analytics.nlp.configuration.models.NLPProperty
import io.brameza.rtsae.operators.annotations.OperatorBlueprint
import io.brameza.rtsae.operators.annotations.data.{FieldRepr, InputData, InputInformation, OutputData, OutputInformation, PrimitiveInformation, PrimitiveType}
import io.brameza.rtsae.operators.configuration.managers.TransformationConfigurationManager
import io.brameza.rtsae.operators.dsl.RnaDSL.{FormulateGenericFunction, Operator}
import io.brameza.rtsae.operators.nlp.{Accumulator, PipelineOperations}
import io.brameza.rtsae.operators.nlp.common.ScoreTextData
import io.brameza.rtsae.operators.radicalrecord.{NewRadicalRecord, _}

import scala.collection.JavaConverters._

@OperatorBlueprint(category = "analytics", label = "NLP Text Analyser")
object NLPTextAnalyser extends RNA with TransformationsToolKit {

  /**
   * Lazy, so the pipeline and its models are built on the first annotate call rather than when the
   * object is initialised.
   */
  lazy private val nlpConf: StanfordCoreNLP with Serializable = {
    val pros: Properties = PropertiesUtils.asProperties("annotators", PipelineOperations.mkString(","))
    new StanfordCoreNLP(pros) with Serializable
  }

  // Keeps the sentiment of the longest sentence seen so far, together with its length
  private final def computeAnalysis(acc: Accumulator, coreMap: CoreMap): (Int, Int) = {
    val tree           = coreMap.get(classOf[SentimentCoreAnnotations.SentimentAnnotatedTree])
    val newSentiment   = RNNCoreAnnotations.getPredictedClass(tree)
    // Length is that of the tree's string form, including labels and brackets, not the raw
    // sentence. The comparison is strict, so on a tie the earlier sentence wins. Example: with acc
    // (2, 40), a 55-character tree of class 3 gives (3, 55), while a 40-character tree leaves (2,
    // 40).
    val lengthPartText = tree.toString.length
    if (lengthPartText > acc._2) (newSentiment, lengthPartText) else acc
  }

  @InputInformation(
    value = Array(new InputData(value = "inputGroup1"))
  )
  @OutputInformation(
    value = Array(new OutputData(value = "outputGroup1"))
  )
  @PrimitiveInformation(
    value = Array(
      new PrimitiveType(referTo = "outputGroup1",
                        name = "NLPOutput",
                        namespace = "io.brameza.rtsae.operators.nlp.model",
                        fields = Array(
                          new FieldRepr(name = "text", dataType = "String", isNullable = false),
                          new FieldRepr(name = "score", dataType = "String", isNullable = false),
                          new FieldRepr(name = "timestamp", dataType = "Long", isNullable = false)
                        ))
    ))
  override def transformation(configurationManager: TransformationConfigurationManager): AtomicFunction = {

    val conf = configurationManager.fromJson[NLPProperty]

    Operator
      .onGenericFunction("NLP-OPERATOR")
      .implementsForNewRR(
        (in, out) => {

          val textInRR = in.getRequiredAs[String](conf.textProperty)

          val timestamp = in.getRequiredAs[Long](conf.nlpTimestamp)

          val document = new Annotation(textInRR)

          nlpConf.annotate(document)

          val (sentiment, _) =
            // Seeding with (0, 0) means a text with no sentences yields sentiment class 0.
            document.get(classOf[CoreAnnotations.SentencesAnnotation]).asScala.foldLeft((0, 0))(computeAnalysis)

          val outRR = NewRadicalRecord.emptyRR(configurationManager.outputSchema)

          out add outRR
            .setValue("text", textInRR)
            .setValue("timestamp", timestamp)
            .setValue("score", ScoreTextData.sentimentToValue(sentiment).toString)
            .finalizeRecord()

          // Each input record adds exactly one record to out before out is returned.
          out
        }
      )
      .build()
  }
}
