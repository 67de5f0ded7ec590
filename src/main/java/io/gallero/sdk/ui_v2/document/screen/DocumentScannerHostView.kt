/*
 * Hosts the document scanner UI. The composable creates a host view model once and connects its
 * import, close and submit flows to handler objects. It provides the theme and an animation
 * metadata map, then runs a NavHost over five routes. Every route installs the same back handler,
 * which launches `backNavigationAction` on one shared coroutine scope. The nav controller is
 * handed to the view model once the controller exists, and the view model's alert dialog state is
 * drawn over all routes.
 */
package io.gallero.sdk.ui_v2.document.screen

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import io.gallero.common.Result
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.components.GalleroDialogWrapper
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.document.DocConstants
import io.gallero.sdk.ui_v2.document.configuration.mappedStrings
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The main UI component of the Document Scanner, hosting the navigation between the scanning screens.

 @param modifier the modifier to be applied to this layout node.

 @param enableBackNavigation if enabled, back press navigation handling is enabled.

 @param onDocumentScannerClosed an optional function that will be invoked when the document scanner view is closed.

 @param onDocumentSubmitted an optional function that will be invoked with the document id when the document has been submitted.

 @param hostViewModelProvider a function that creates the host view model used by this view.

 @see DocumentScannerHostViewModel
 */
@Composable
fun DocumentScannerHostView(
    modifier: Modifier = Modifier,
    enableBackNavigation: Boolean = true,
    onDocumentScannerClosed: (result: Result.Failure) -> Unit = {},
    onDocumentSubmitted: (documentId: String) -> Unit = {},
    hostViewModelProvider: () -> DocumentScannerHostViewModel,
) {
    // `remember` has no key, so the provider runs only on first composition; a different provider
    // passed on a later recomposition is ignored.
    val hostViewModel = remember { hostViewModelProvider() }
    // The strings are mapped once from the configuration read at first composition, and that same
    // map feeds the theme's `Localization` below.
    val mappedStr = remember { hostViewModel.configuration.localization.mappedStrings() }
    // This scope belongs to this composable, so coroutines started from the picker result or from
    // back presses are cancelled when the scanner leaves composition.
    val scope = rememberCoroutineScope()

    // Picture Import logic
    val pictureImportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri: Uri? -> scope.launch { emitPictureImportUri(hostViewModel, uri) } }
    )

    // Keyed on `Unit`, the effect starts once, and `launchIn(this)` ties collection to the
    // effect's scope, so it stops with the composable. The handler object is passed straight to
    // `onEach` as the action for each emitted value.
    LaunchedEffect(Unit) {
        hostViewModel.importAction.onEach(PictureImportHandler(pictureImportLauncher, hostViewModel)).launchIn(this)
    }

    // Same pattern for close events: the callback captured at first composition is the one wrapped
    // by the handler.
    LaunchedEffect(Unit) {
        hostViewModel.closeAction.onEach(DocumentScannerClosedHandler(onDocumentScannerClosed)).launchIn(this)
    }

    // Submit events are collected the same way, so a submitted document id reaches
    // `onDocumentSubmitted` through the handler.
    LaunchedEffect(Unit) {
        hostViewModel.submitAction.onEach(DocumentSubmittedHandler(onDocumentSubmitted)).launchIn(this)
    }

    // Provide theme and animation metadata within this composable scope
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = hostViewModel.configuration.palette,
            localization = Localization(mappedStr.toMutableMap())
        ),
        LocalAnimationMetadata provides mutableMapOf()
    ) {
        // The Box holds only the navigation content; the dialog wrapper sits after it in the
        // provider, so it is drawn on top and still sees the provided theme.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

            // The controller survives recomposition, so the effects in `HandleNavigation` that are
            // keyed on it run once.
            val navController = rememberNavController()

            // The controller and view model are passed as lambdas because `HandleNavigation` takes
            // them as crossinline parameters.
            HandleNavigation({ navController }, { hostViewModel })

            // `startDestination` must match the first route string exactly. Forward moves slide
            // toward the start edge, and back-stack pops slide toward the end edge.
            NavHost(
                navController = navController,
                startDestination = "scanImport",
                modifier = Modifier.fillMaxSize(),

                // specify the transition types
                enterTransition = { slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Start,
                    animationSpec = tween(DocConstants.transitionAnimationDurationMs)
                )},
                exitTransition = { slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Start,
                    animationSpec = tween(800)
                )},
                popEnterTransition = { slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.End,
                    animationSpec = tween(DocConstants.transitionAnimationDurationMs)
                )},
                popExitTransition = {  slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.End,
                    animationSpec = tween(DocConstants.transitionAnimationDurationMs)
                )},
            ) {
                // This route overrides the host's forward slide with a 200 ms fade when it is
                // entered.
                composable(
                    route = "scanImport",
                    enterTransition = { fadeIn(animationSpec = tween(200))}
                ) {
                    // Each destination calls `HandleBackNavigation` itself, so the back behaviour
                    // follows whichever destination is composed.
                    HandleBackNavigation(enableBackNavigation, scope, { hostViewModel })
                    DocumentScannerHostViewContent(
                        enableBackNavigation = enableBackNavigation,
                        scope = scope,
                        hostViewModel = hostViewModel
                    )
                }
                // `pageIdArg` is a required path segment, while the query key `documentDetected`
                // feeds `documentFoundArg` as a Boolean. For example,
                // `acknowledgement/p1?documentDetected=true` gives `"p1"` and `true`.
                composable(
                    route = "acknowledgement/{pageIdArg}?documentDetected={documentFoundArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") { type = NavType.StringType },
                        navArgument("documentFoundArg") { type = NavType.BoolType }
                    )
                ) {
                    HandleBackNavigation(enableBackNavigation, scope, { hostViewModel })
                    // `with` makes the destination object the receiver, so `Content` resolves on
                    // it and receives this back stack entry.
                    with(AcknowledgementDestination(enableBackNavigation, scope, hostViewModel)) { Content(it) }
                }
                composable(
                    route = "reorder"
                ) {
                    HandleBackNavigation(enableBackNavigation, scope, { hostViewModel })
                    with(ReorderDestination(enableBackNavigation, scope, hostViewModel)) { Content(it) }
                }
                // A page id is required in the path here, for example `cropping/p1`.
                composable(
                    route = "cropping/{pageIdArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") { type = NavType.StringType }
                    )
                ) {
                    HandleBackNavigation(enableBackNavigation, scope, { hostViewModel })
                    CroppingBackStackEntryContent(
                        entry = it,
                        enableBackNavigation = enableBackNavigation,
                        scope = scope,
                        hostViewModel = hostViewModel
                    )
                }
                // Here the page id is an optional query argument, so a bare `review` is also
                // valid.
                composable(
                    route = "review?pageId={pageIdArg}",
                    arguments = listOf(
                        navArgument("pageIdArg") {
                            type = NavType.StringType
                            // Because the argument is nullable, navigating without `pageId` yields
                            // null instead of failing to match.
                            nullable = true
                        }
                    )
                ) {
                    // This is the only destination that receives the nav controller directly.
                    HandleBackNavigation(enableBackNavigation, scope, { hostViewModel })
                    ReviewDestination(
                        backStackEntry = it,
                        enableBackNavigation = enableBackNavigation,
                        scope = scope,
                        hostViewModel = hostViewModel,
                        navController = navController
                    )
                }
            }
        }

        // Modifier order matters here: 16 dp of side padding is applied first, then the safe
        // content insets, then a further 56 dp of bottom padding inside them.
        val dialogBottomPadding = Modifier
            .padding(horizontal = 16.dp)
            .safeContentArea()
            .padding(bottom = 56.dp)

        // `collectAsState` makes the wrapper recompose on every new value of the view model's
        // `alertDialog`.
        GalleroDialogWrapper(
            modifier = dialogBottomPadding,
            dialog = hostViewModel.alertDialog.collectAsState().value
        )
    }
}

/**
 * Inline with a crossinline lambda, so the view model is only read when a back press actually
 * launches the action.
 */
@Composable
private inline fun HandleBackNavigation(enableBackNavigation: Boolean, scope: CoroutineScope, crossinline hostViewModel: () -> DocumentScannerHostViewModel) {
    // When `enableBackNavigation` is false, this handler is disabled, and the back press goes on
    // to other registered handlers or the activity default.
    BackHandler(enabled = enableBackNavigation) {
        // `backNavigationAction` runs in the host scope rather than in a destination's scope.
        scope.launch { backNavigationAction({ hostViewModel() }) }
    }
}

@Composable
private inline fun HandleNavigation(crossinline navController: () -> NavHostController, crossinline hostViewModel: () -> DocumentScannerHostViewModel) {
    // set 'navController' provider after creation
    LaunchedEffect(navController()) {
        // Runs whenever the controller instance changes; since it is remembered, that normally
        // means once.
        setNavControllerProvider(hostViewModel(), navController())
    }

    // Notify the host view model when the navigation host is disposed
    DisposableEffect(navController()) { NavControllerProviderDisposable({ hostViewModel() }) }
}
