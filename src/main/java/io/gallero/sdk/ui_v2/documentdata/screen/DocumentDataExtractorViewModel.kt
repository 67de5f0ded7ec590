package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result
import io.gallero.sdk.documentdata.DocumentDataExtractor
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/** The screen's view model as DocumentDataModule builds it: the base with the given collaborators. */
class DocumentDataExtractorViewModel(
    configuration: DocumentDataExtractorScreenConfiguration,
    nativeConfiguration: DocumentDataExtractorNativeConfiguration,
    dataExtractor: Result<DocumentDataExtractor>,
    backgroundDispatcher: CoroutineContext,
    hasFlash: Boolean,
    soundController: SoundController,
) : BaseDocumentDataExtractorViewModel(
    configuration, nativeConfiguration, dataExtractor,
    dispatcher = backgroundDispatcher, flashAvailable = hasFlash, beeper = soundController,
)
