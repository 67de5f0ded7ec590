package io.gallero.sdk.ui_v2.documentdata

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import io.gallero.common.Result
import io.gallero.sdk.SdkComponentProvider
import io.gallero.sdk.ui_v2.common.viewmodel.ViewModelInjector
import io.gallero.sdk.ui_v2.di.components.DaggerDocumentDataCameraComponent
import io.gallero.sdk.ui_v2.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui_v2.di.components.SDKUIComponent
import io.gallero.sdk.ui_v2.di.modules.DocumentDataModule
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk.ui_v2.documentdata.configuration.LocalDocumentDataExtractorNativeConfiguration
import io.gallero.sdk.ui_v2.documentdata.screen.BaseDocumentDataExtractorViewModel
import io.gallero.sdk.ui_v2.documentdata.screen.DocumentDataExtractorViewInternal
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * A composable view for extracting data from documents such as ID cards, passports, or other identification documents.
 *
 * This component provides a user interface to capture, process, and extract information from
 * various document types.
 *
 * @param modifier Modifier for styling and layout customization of the document data extractor view.
 * @param configuration Screen configuration for camera and UI behavior during document capture.
 *                     Use this to customize the appearance, instructions, and functionality of the scanner.
 * @param enableBackNavigation Flag to enable or disable the built-in back navigation handling.
 *                            When true, the view will handle back button presses internally.
 *                            Set to false if you want to manually handle back navigation in the parent container.
 * @param onDocumentExtracted Callback function invoked when document data is successfully extracted.
 *                           Receives a DocumentDataExtractorUiResult containing the extraction status, document and cropped image.
 * @param onDocumentExtractorClosed Callback function invoked when the document extractor is closed.
 *                                 Receives a Result.Failure object with details about the closing.
 */
@Composable
fun DocumentDataExtractorView(
    modifier: Modifier = Modifier,
    configuration: DocumentDataExtractorScreenConfiguration,
    enableBackNavigation: Boolean = true,
    onDocumentExtracted: (DocumentDataExtractorUiResult) -> Unit = {},
    onDocumentExtractorClosed: (Result.Failure) -> Unit = {}
) {
    val context: Context = LocalContext.current
    // Uses the application context so the component does not hold the hosting Activity; remember
    // keeps one instance across recompositions.
    val component: SDKUIComponent = remember {
        DaggerSDKUIComponent.builder().sdkComponent(
            SdkComponentProvider(context.applicationContext).sdkComponent
        ).build()
    }
    val screenInjector: ViewModelInjector = remember { ViewModelInjector() }
    val nativeConfiguration: DocumentDataExtractorNativeConfiguration = LocalDocumentDataExtractorNativeConfiguration.current
    // Built once per composition and its result is dropped; it only fills screenInjector, and must
    // run before injectViewModel reads its factory. Later changes to configuration or
    // nativeConfiguration are not seen by this graph.
    remember {
        DaggerDocumentDataCameraComponent.builder()
            .sDKUIComponent(component)
            .documentDataModule(DocumentDataModule(
                configuration = configuration,
                nativeConfiguration = nativeConfiguration
            ))
            .build()
            .also { it.inject(screenInjector) }
    }

    // The ViewModel lives in the current ViewModelStoreOwner, so an existing instance is reused
    // and the factory only takes effect when the store has none.
    val viewModel: BaseDocumentDataExtractorViewModel = injectViewModel(injector = screenInjector)

    // Keyed on Unit, so collection starts once on entering composition and stops on leaving it; it
    // calls the onDocumentExtracted passed at that time.
    LaunchedEffect(Unit) {
        viewModel.submitAction.onEach {
            onDocumentExtracted(DocumentDataExtractorUiResult(it.status, it.document, it.croppedImage))
        }.launchIn(this)
    }

    LaunchedEffect(Unit) {
        viewModel.closeAction.onEach {
            onDocumentExtractorClosed(it)
        }.launchIn(this)

    }


    // The close callback also goes to the internal view, so closes raised there and via
    // closeAction reach the same handler.
    DocumentDataExtractorViewInternal(
        modifier = modifier,
        enableBackNavigation = enableBackNavigation,
        onDocumentDataExtractorClosed = onDocumentExtractorClosed,
        viewModel = viewModel
    )
}


@Composable
private fun injectViewModel(injector: ViewModelInjector): BaseDocumentDataExtractorViewModel {
    val factory = injector.factory
    // Throws IllegalStateException when composed without a ViewModelStoreOwner.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current ?: error(
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    )
    return viewModel<BaseDocumentDataExtractorViewModel>(
        viewModelStoreOwner = viewModelStoreOwner,
        factory = factory
    )
}
