package io.gallero.sdk.exceptions.documentenhancer

import io.gallero.sdk.exceptions.base.GradleExcludedDependencyException

/**
 * Thrown when document-enhancer assets are missing because the consumer's
 * dependency exclusion rule removed them from the classpath.
 */
internal class DocumentEnhancerGradleDependencyException(
    docScannerName: String,
    docStraightenerModeEnumName: String,
    straightenModeName: String,
    docStraightenerParamsName: String,
) : GradleExcludedDependencyException(
    "Document Enhancer assets are missing.\n" +
            "\n" +
            "To fix this, make sure your build.gradle[.kts] does NOT exclude them:\n" +
            "    exclude(group = \"io.gallero\", module = \"sdk-document-enhancer-assets\")\n" +
            "\n" +
            "These assets are included automatically with the Gallero $docScannerName SDK, unless explicitly excluded.\n" +
            "\n" +
            "If you intentionally excluded them (e.g. to reduce app size), avoid using $docStraightenerParamsName with $docStraightenerModeEnumName.$straightenModeName mode, as it requires these assets.",
)
