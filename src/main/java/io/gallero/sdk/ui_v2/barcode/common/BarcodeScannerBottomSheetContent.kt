/*
 * Chooses and renders the bottom-sheet body of a barcode scanner screen from the view model's
 * runtime type. For each of the two view model kinds, it collects the view model's state flows as
 * Compose state, casts the use-case configuration to the matching mode, and wires sheet events to
 * small callback objects built around the view model. Starting a scan is instead wired to a
 * coroutine that collapses the sheet. Any other view model gets no content, and callers must pair
 * each view model with its matching use case.
 */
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

/**
 * As a ColumnScope extension, this can only be placed inside a Column, which is what allows the
 * weight modifiers below. weight(1f) gives the sheet the column's remaining height after
 * unweighted siblings are measured.
 */
@Composable
@SuppressLint("StateFlowValueCalledInComposition")
internal fun ColumnScope.BarcodeScannerBottomSheetContent(
    viewModel: BaseBarcodeViewModel,
    useCase: BarcodeUseCase,
    scope: CoroutineScope,
    bottomSheetState: BottomSheetState,
) {
    // The view model's type alone picks the branch, and the use case is not checked. A
    // MultipleScanningUseCaseViewModel passed with a config that is not MultipleScanningMode
    // throws ClassCastException at the cast, and the same holds for find-and-pick.
    when (viewModel) {
        is MultipleScanningUseCaseViewModel -> {
            // The flows' current values are read in this composable. Any change in barcodes,
            // count, loading or submit state therefore recomposes this function, and plain values
            // are passed down.
            MultipleBarcodesBottomSheet(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                config = useCase as MultipleScanningMode,
                items = viewModel.barcodes.collectAsState().value,
                barcodesCount = viewModel.count.collectAsState().value,
                isLoading = viewModel.isLoading.collectAsState().value,
                submitEnabled = viewModel.submitEnabled.collectAsState().value,
                // Starting to scan collapses the sheet; collapse suspends, so it is launched in
                // the caller's scope.
                onStartScanning = remember(scope, bottomSheetState) {
                    { scope.launch { MultipleScanningCollapseSheet(bottomSheetState).run() } }
                },
                // Each callback is remembered per view model, so the sheet isn't recomposed for it.
                onClearClick = remember(viewModel) { MultipleScanningClearClick(viewModel) },
                onSubmitClick = remember(viewModel) { MultipleScanningSubmitClick(viewModel) },
                onItemDelete = remember(viewModel) { MultipleScanningItemDelete(viewModel) },
                onCounterPlus = remember(viewModel) { MultipleScanningCounterPlus(viewModel) },
                onCounterMinus = remember(viewModel) { MultipleScanningCounterMinus(viewModel) },
                onCounterManual = remember(viewModel) { MultipleScanningCounterManual(viewModel) },
            )
        }
        is FindAndPickUseCaseViewModel -> {
            // Unlike the branch above, State holders rather than their values are passed. The
            // reads happen inside FindAndPickBottomSheet, so changes recompose that composable
            // rather than this one.
            FindAndPickBottomSheet(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                config = useCase as FindAndPickScanningMode,
                items = viewModel.barcodes.collectAsState(),
                count = viewModel.count.collectAsState(),
                submitButtonEnabled = viewModel.submitButtonEnabled.collectAsState(),
                requestedCount = viewModel.requestedCount.collectAsState(),
                onResetClick = remember(viewModel) { FindAndPickResetClick(viewModel) },
                onSubmitClick = remember(viewModel) { FindAndPickSubmitClick(viewModel) },
                onStartScanning = remember(scope, bottomSheetState) {
                    { scope.launch { FindAndPickCollapseSheet(bottomSheetState).run() } }
                },
                onItemReset = remember(viewModel) { FindAndPickItemReset(viewModel) },
                onCounterPlus = remember(viewModel) { FindAndPickCounterPlus(viewModel) },
                onCounterMinus = remember(viewModel) { FindAndPickCounterMinus(viewModel) },
                onCounterManual = remember(viewModel) { FindAndPickCounterManual(viewModel) },
            )
        }
        else -> {}
    }
}
