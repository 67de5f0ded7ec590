package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/** For previews: the given extractor, the main dispatcher, a flash, no sound. */
class StubDocumentDataExtractorViewModel(
    configuration: DocumentDataExtractorScreenConfiguration,
    extractor: DocumentDataExtractor,
) : BaseDocumentDataExtractorViewModel(
    configuration, DocumentDataExtractorNativeConfiguration(), Result.Success(extractor),
    dispatcher = Dispatchers.Main, flashAvailable = true, beeper = StubSoundController(),
)
