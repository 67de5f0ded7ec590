package io.gallero.sdk.ui_v2.barcode.common

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.barcode.components.FindAndPickBottomSheet
import io.gallero.sdk.ui_v2.barcode.components.MultipleBarcodesBottomSheet
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeUseCase
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.BottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
@SuppressLint("StateFlowValueCalledInComposition")
internal fun ColumnScope.BarcodeScannerBottomSheetContent(
    viewModel: BaseBarcodeViewModel,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
) {
    // Only the two scanning view models get a sheet; any other view model leaves the column empty.
    // Each branch casts useCase to its mode, so a use case that doesn't match the view model
    // throws ClassCastException.
    when (viewModel) {
        is MultipleScanningUseCaseViewModel -> {
            MultipleBarcodesBottomSheet(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                useCase = useCase as MultipleScanningMode,
                barcodes = viewModel.barcodes.collectAsState().value,
                count = viewModel.count.collectAsState().value,
                isLoading = viewModel.isLoading.collectAsState().value,
                submitEnabled = viewModel.submitEnabled.collectAsState().value,
                onDismissRequest = remember(scope, bottomSheetState) {
                    {
                        // hide() suspends, so the non-suspending dismiss callback launches it in
                        // the caller's scope.
                        scope.launch {
                            bottomSheetState.hide()
                        }
                    }
                },
                onItemRemove = remember(viewModel) {
                    // A fresh method reference is a new object on each recomposition; remembering
                    // it per view model keeps the callback stable, so the sheet isn't recomposed
                    // for it.
                    viewModel::onRemoveItem
                },
                onItemDragged = remember(viewModel) {
                    viewModel::onItemDragged
                },
                onItemRestore = remember(viewModel) {
                    viewModel::onItemRestored
                },
                onEditToggle = remember(viewModel) {
                    viewModel::onEditToggled
                },
                onSubmit = remember(viewModel) {
                    // Submitting hides the preview rather than finishing the scan.
                    viewModel::onHidePreview
                },
                onBottomContentClick = remember(viewModel) {
                    viewModel::onShowPreview
                },
            )
        }
        is FindAndPickUseCaseViewModel -> {
            FindAndPickBottomSheet(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                useCase = useCase as FindAndPickScanningMode,
                barcodes = viewModel.barcodes.collectAsState(),
                count = viewModel.count.collectAsState(),
                isSubmitButtonEnabled = viewModel.submitButtonEnabled.collectAsState(),
                onResetClick = remember(viewModel) {
                    viewModel::onResetClick
                },
                isRequestEnabled = viewModel.requestedCount.collectAsState(),
                onDismissRequest = remember(scope, bottomSheetState) {
                    {
                        scope.launch {
                            bottomSheetState.hide()
                        }
                    }
                },
                onItemRemove = remember(viewModel) {
                    viewModel::onRemoveItem
                },
                onItemRestore = remember(viewModel) {
                    viewModel::onItemRestored
                },
                onEditToggle = remember(viewModel) {
                    viewModel::onEditToggled
                },
                onItemDragged = remember(viewModel) {
                    viewModel::onItemDragged
                },
                onRequestingToggle = remember(viewModel) {
                    viewModel::onRequestItemsToggled
                },
            )
        }
        else -> {}
    }
}
