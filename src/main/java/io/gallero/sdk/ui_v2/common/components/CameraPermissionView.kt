/*
 * Draws a Compose screen that asks the user to grant camera access, with its colors, texts and
 * visibility all taken from a CameraPermissionScreen config. GalleroCameraPermissionView puts
 * PermissionView in a scrollable, centered box filled with the config background. PermissionView
 * stacks the icon, title, explanation, enable button and close button, and draws each one only
 * when its config entry is visible. The enable button either starts the Accompanist camera
 * permission request or opens the app's system settings page, depending on the current permission
 * status. The close button just calls the caller's onClose.
 */
package io.gallero.sdk.ui_v2.common.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Default texts and colors used only by the previews below; it is a single shared instance, and
 * each preview changes its visibility flags in place through apply.
 */
private val defaultPermissionConfig = CameraPermissionScreen().apply {
    enableCameraTitle.text = "Enable Camera Permissions"
    enableCameraTitle.color = GalleroColor(Color.Black)

    enableCameraExplanation.text = "Gallero SDK needs access to your camera to scan documents."
    enableCameraExplanation.color = GalleroColor(Color.DarkGray)

    enableCameraButton.text = "Enable Permissions"
    enableCameraButton.foreground = ForegroundStyle().apply {
        color = GalleroColor(Color.White)
    }
    enableCameraButton.background = BackgroundStyle().apply {
        fillColor = GalleroColor(Color.Red)
        // A zero stroke width draws the filled button without a border.
        strokeWidth = 0.0
    }

    closeButton.text = "Close"
    closeButton.background = BackgroundStyle().apply {
        fillColor = GalleroColor(Color.Transparent)
        strokeColor = GalleroColor(Color.Transparent)
        strokeWidth = 0.0
    }
    closeButton.foreground = ForegroundStyle().apply {
        color = GalleroColor(Color.Red)
    }
}

/**
 * Screen entry point; the caller decides when to close it through onClose, while granting the
 * permission is handled inside.
 */
@Composable
fun GalleroCameraPermissionView(
    modifier: Modifier = Modifier,
    permissionConfig: CameraPermissionScreen,
    bottomContentPadding: Dp = 0.dp,
    onClose: () -> Unit,
) {
    // Padding comes before background in the chain, so the bottom inset is left outside the filled
    // area; verticalScroll lets tall content, such as a long explanation on a small screen, scroll
    // instead of being clipped.
    Box(
        modifier = modifier
            .padding(bottom = bottomContentPadding)
            .background(permissionConfig.background.colorOrPalette())
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center,
    ) {
        PermissionView(config = permissionConfig, onClickClose = onClose)
    }
}

@Composable
private fun PermissionView(
    config: CameraPermissionScreen,
    onClickClose: () -> Unit,
) {
    // The status bar gets dark icons only for DARK, is hidden only for HIDDEN, and any other mode
    // shows it with non-dark icons over a transparent bar.
    GalleroSystemBar(
        systemBarColor = Color.Transparent,
        statusBarDarkIcons = config.statusBarMode == StatusBarMode.DARK,
        isStatusBarVisible = config.statusBarMode != StatusBarMode.HIDDEN
    ) {
        // The 500dp cap keeps the column narrow on wide screens; safeContentPadding keeps content
        // clear of system bars and cutouts, because the bar behind it is transparent.
        Column(
            modifier = Modifier
                .wrapContentSize()
                .widthIn(max = 500.dp)
                .padding(horizontal = 16.dp)
                .safeContentPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each spacer sits inside its element's visibility check, so a hidden element leaves
            // no empty gap.
            if (config.icon.visible) {
                // The icon.
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .background(
                            color = config.iconBackground.colorOrPalette(),
                            shape = CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_permission),
                        contentDescription = null,
                        modifier = Modifier.size(45.dp),
                        tint = config.icon.color.colorOrPalette(),
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
            }

            if (config.enableCameraTitle.visible) {
                // Heading: "Enable Camera Permissions"
                Text(
                    text = config.enableCameraTitle.textValue(),
                    color = config.enableCameraTitle.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = LocalGalleroTheme.current.typography.h2.withShadow(config.enableCameraTitle),
                )

                Spacer(modifier = Modifier.height(12.dp))
            }

            if (config.enableCameraExplanation.visible) {
                // Description: "Gallero SDK needs access to your camera to scan documents."
                Text(
                    text = config.enableCameraExplanation.textValue(),
                    color = config.enableCameraExplanation.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(config.enableCameraExplanation),
                )

                Spacer(modifier = Modifier.height(24.dp))
            }

            if (config.enableCameraButton.visible) {
                // The "Enable Permissions" button.
                val isPreview = LocalInspectionMode.current
                // In preview rendering, LocalInspectionMode is true, so no Accompanist permission
                // state is created and the button falls back to a no-op click.
                val onEnableCameraPermissionClick: (() -> Unit)? =
                    if (isPreview) {
                        null
                    } else {
                        // The application context outlives the composition held by the remembered
                        // lambda; because it is not an Activity, the settings intent needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        val context = LocalContext.current.applicationContext
                        val permissionState = rememberPermissionState(android.Manifest.permission.CAMERA)

                        // remember has no keys, so the lambda is built once, but it reads
                        // permissionState.status each time it is clicked and so acts on the status
                        // current at that moment.
                        remember {
                            {
                                // Denied(false) means no rationale is due and starts the system
                                // dialog; Denied(true) means the user already declined once and
                                // sends them to settings; when the permission is granted a click
                                // does nothing.
                                if (permissionState.status == PermissionStatus.Denied(false)) {
                                    permissionState.launchPermissionRequest()
                                } else if (permissionState.status == PermissionStatus.Denied(true)) {
                                    openPermissionSettings(context)
                                }
                            }
                        }
                    }

                GalleroButton(
                    modifier = Modifier
                        .height(48.dp)
                        .fillMaxSize(),
                    config = config.enableCameraButton,
                    onClick = onEnableCameraPermissionClick ?: {},
                )

                Spacer(modifier = Modifier.height(15.dp))
            }

            if (config.closeButton.visible) {
                // The "Close" button.
                GalleroButton(
                    modifier = Modifier
                        .height(48.dp)
                        .fillMaxSize(),
                    config = config.closeButton,
                    onClick = onClickClose,
                )
            }
        }
    }
}

/**
 * Opens this app's own details page in system settings, where the user can switch camera access on
 * by hand.
 */
private fun openPermissionSettings(context: Context) {
    // The "package" scheme with the package name builds a URI of the form package:<name>, which
    // targets the details screen of exactly this app.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    )
    // Starting an activity from a non-Activity context, such as the application context passed
    // here, throws unless NEW_TASK is set.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

//region Preview

@Preview
@Composable
private fun PermissionViewPreview() {
    // Sets every element visible on the shared config, so this preview shows the full layout.
    GalleroCameraPermissionView(
        modifier = Modifier.fillMaxSize(),
        permissionConfig = defaultPermissionConfig.apply {
            icon.visible = true
            enableCameraTitle.visible = true
            enableCameraExplanation.visible = true
            enableCameraButton.visible = true
            closeButton.visible = true
        },
        bottomContentPadding = 0.dp,
        onClose = {},
    )
}

@Preview
@Composable
private fun PermissionViewPreviewPartial() {
    // Hides the icon, title and explanation and leaves both buttons as they are on the shared
    // config, so only the buttons are drawn.
    GalleroCameraPermissionView(
        modifier = Modifier.fillMaxSize(),
        permissionConfig = defaultPermissionConfig.apply {
            icon.visible = false
            enableCameraTitle.visible = false
            enableCameraExplanation.visible = false
        },
        bottomContentPadding = 0.dp,
        onClose = {},
    )
}

//endregion Preview
