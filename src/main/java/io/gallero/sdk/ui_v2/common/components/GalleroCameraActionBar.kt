/*
 * Draws the camera screen's row of round controls for flash, zoom and camera switch, each shown or
 * hidden by its RoundButton config. GalleroCameraActionBar reads Compose State holders for flash,
 * zoom and lens and passes each one to a private button. That button picks its colors, icon or
 * label, and accessibility state from the current value, and recomposes when the value changes.
 * All three buttons render through GalleroRoundButton, and a tap only reports a fixed action
 * object through onAction, so the caller owns the state and must update it for the bar to change.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.common.viewmodel.UiAction

import java.util.Locale

/**
 * Zoom labels below 10 keep one decimal and from 10 on keep none, so 1.5 gives "1.5x" and 12.4
 * gives "12x". The choice is made on the raw value before rounding, so 9.96 shows as "10.0x".
 */
private const val ZOOM_VALUE_FORMAT_DECIMAL = "%.1fx"
private const val ZOOM_VALUE_FORMAT_WHOLE = "%.0fx"

/**
 * Fixed height and minimum width of every round button; with 7 dp padding on each side, the
 * content gets 48 − 14 = 34 dp of height.
 */
private val buttonSize = 48.dp

/**
 * Lays the visible buttons in one centered row of fixed height with 16 dp gaps, in the order
 * flash, zoom, camera switch. onAction of type (UiAction) -> Unit is passed where each button
 * expects a narrower action type, which compiles because function parameters are contravariant, so
 * each click action is a UiAction subtype.
 */
@Composable
fun GalleroCameraActionBar(
    config: ActionBarConfiguration,
    flashEnabled: State<Boolean>,
    cameraModule: State<CameraModule>,
    flashButtonEnabled: State<Boolean>,
    zoomState: State<Float>,
    onAction: (action: UiAction) -> Unit,
) {
    val modifier = Modifier
        .height(Constants.Ui.actionBarHeight)
        .fillMaxWidth()
    val horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)

    Row(
        modifier = modifier,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Flash needs both its config flag and the runtime flashButtonEnabled state; when either
        // is false the button is left out and the remaining buttons stay centered.
        if (config.flashButton.visible && flashButtonEnabled.value)
            FlashButton(config.flashButton, flashEnabled, onAction)
        if (config.zoomButton.visible)
            ZoomButton(config.zoomButton, zoomState, onAction)
        if (config.flipCameraButton.visible)
            CameraModuleButton(config.flipCameraButton, cameraModule, onAction)
    }
}

/**
 * Shows the on icon with the active colors while flashEnabled is true, and the off icon with the
 * normal colors otherwise; reading flashEnabled.value here makes the button recompose on every
 * flash toggle.
 */
@Composable
private fun FlashButton(
    config: RoundButton,
    flashEnabled: State<Boolean>,
    onClick: (FlashClickAction) -> Unit
) {
    val (bgColor, foregroundColor, iconDrawable) = if (flashEnabled.value)
        Triple(
            config.activeBackgroundColor,
            config.activeForegroundColor,
            painterResource(id = R.drawable.ic_flash_icon)
        )
    else
        Triple(
            config.backgroundColor,
            config.foregroundColor,
            painterResource(id = R.drawable.ic_flash_icon_off)
        )

    // The strings are resolved during composition, so the semantics block below only chooses
    // between them.
    val stateActiveString = config.activeAccessibilityState.textValue()
    val stateInactiveString = config.accessibilityState.textValue()
    val contentDescription = config.accessibilityDescription.textValue()

    // mergeDescendants folds the icon into one accessibility node carrying this description and
    // state; the icon sets no description of its own, and accessibilityDescription is null, so no
    // click label is added.
    GalleroRoundButton(
        modifier = Modifier.semantics(mergeDescendants = true) {
            this.contentDescription = contentDescription
            this.stateDescription = if (flashEnabled.value) stateActiveString else stateInactiveString
            testTag = "FLASH_BUTTON"
            testTagsAsResourceId = true
        },
        bgColor = bgColor.colorOrPalette(),
        onClickAction = { onClick.invoke(FlashClickAction) },
        accessibilityDescription = null
    ) {
        Icon(
            painter = iconDrawable,
            contentDescription = null,
            tint = foregroundColor.colorOrPalette()
        )
    }
}

/**
 * Keeps the normal colors at every zoom level and shows the current factor as text; the
 * accessibility state is active only above 1.0, so exactly 1.0 counts as inactive.
 */
@Composable
private fun ZoomButton(
    config: RoundButton,
    zoomState: State<Float>,
    onClick: (ZoomClickAction) -> Unit
) {
    val stateActiveString = config.activeAccessibilityState.textValue()
    val stateInactiveString = config.accessibilityState.textValue()
    val contentDescription = config.accessibilityDescription.textValue()

    GalleroRoundButton(
        modifier = Modifier.semantics(mergeDescendants = true) {
            this.contentDescription = contentDescription
            this.stateDescription = if (zoomState.value > 1.0f) stateActiveString else stateInactiveString
            testTag = "ZOOM_BUTTON"
            testTagsAsResourceId = true
        },
        bgColor = config.backgroundColor.colorOrPalette(),
        onClickAction = { onClick.invoke(ZoomClickAction) },
        accessibilityDescription = null,
        ) {
        // Locale.ROOT fixes the decimal separator as '.', so a device locale that uses commas
        // still shows "1.5x" rather than "1,5x".
        val content = String.format(
            Locale.ROOT,
            if (zoomState.value >= 10.0f) { ZOOM_VALUE_FORMAT_WHOLE } else { ZOOM_VALUE_FORMAT_DECIMAL },
            zoomState.value
        )

        // One line with an ellipsis keeps the label inside the fixed 48 dp height; the button can
        // still grow wider, since only its minimum width is set.
        Text(
            text = content,
            modifier = Modifier.semantics {
                this.contentDescription = ""
                this.stateDescription = content
            },
            color = config.foregroundColor.colorOrPalette(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = LocalGalleroTheme.current.typography.subtitle2
        )
    }
}

/**
 * The front camera gets the active colors and active state text, and any other module gets the
 * normal ones; the icon stays the same either way.
 */
@Composable
private fun CameraModuleButton(
    config: RoundButton,
    cameraModule: State<CameraModule>,
    onClick: (CameraModuleClickAction) -> Unit
) {
    val (bgColor, foregroundColor) = if (cameraModule.value == CameraModule.FRONT)
        Pair(config.activeBackgroundColor, config.activeForegroundColor)
    else
        Pair(config.backgroundColor, config.foregroundColor)

    val stateActiveString = config.activeAccessibilityState.textValue()
    val stateInactiveString = config.accessibilityState.textValue()
    val contentDescription = config.accessibilityDescription.textValue()

    GalleroRoundButton(
        modifier = Modifier.semantics(mergeDescendants = true) {
            this.contentDescription = contentDescription
            this.stateDescription = if (cameraModule.value == CameraModule.FRONT) stateActiveString else stateInactiveString
            testTag = "CAMERA_MODULE_BUTTON"
            testTagsAsResourceId = true
        },
        bgColor = bgColor.colorOrPalette(),
        onClickAction = { onClick.invoke(CameraModuleClickAction) },
        accessibilityDescription = null
    ) {
        Icon(
            painterResource(id = R.drawable.ic_camera_module_toggle),
            contentDescription = null,
            tint = foregroundColor.colorOrPalette()
        )
    }
}

/**
 * Shared round button, at least 48 dp wide and exactly 48 dp tall. Wider content such as a long
 * zoom label turns the circle into a pill, because CircleShape rounds each corner by half of the
 * shorter side.
 */
@Composable
fun GalleroRoundButton(
    modifier: Modifier = Modifier,
    bgColor: Color,
    onClickAction: () -> Unit,
    accessibilityDescription: String?,
    content: @Composable BoxScope.() -> Unit
) {
    // Remembered so the ripple color object is built once rather than on every recomposition.
    val rippleColor = remember { GalleroColor("?sbColorSurfaceLow") }
    // The same interaction source feeds both clickable and indication, so presses detected by
    // clickable drive the ripple that is attached separately below with its own color.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .sizeIn(minWidth = buttonSize)
            .height(buttonSize)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClickLabel = accessibilityDescription?.let { it.textValue() },
                role = Role.Button
            ) {
                onClickAction.invoke()
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(color = rippleColor.colorOrPalette())
            )
            .background(bgColor, CircleShape)
            .padding(7.dp),
        contentAlignment = Alignment.Center,
        content = content
    )
}

/**
 * Preview with flash off, zoom 1.5 shown as "1.5x" with the active zoom state, and the front
 * camera in active colors; the empty onAction lambda ignores taps.
 */
@Preview
@Composable
private fun GalleroCameraActionBarPreview() {
    val flashEnabledState = remember { mutableStateOf(false) }
    val flashButtonEnabledState = remember { mutableStateOf(true) }
    val zoomState = remember { mutableStateOf(1.5f) }
    val cameraModuleState = remember { mutableStateOf(CameraModule.FRONT) }

    GalleroCameraActionBar(
        config = ActionBarConfiguration(),
        flashEnabled = flashEnabledState,
        cameraModule = cameraModuleState,
        flashButtonEnabled = flashButtonEnabledState,
        zoomState = zoomState
    ) { }
}

@Preview
@Composable
private fun GalleroCameraActionBarPreviewFlashOn() {
    val flashEnabledState = remember { mutableStateOf(true) }
    val flashButtonEnabledState = remember { mutableStateOf(true) }
    val zoomState = remember { mutableStateOf(1.5f) }
    val cameraModuleState = remember { mutableStateOf(CameraModule.BACK) }

    GalleroCameraActionBar(
        config = ActionBarConfiguration(),
        flashEnabled = flashEnabledState,
        cameraModule = cameraModuleState,
        flashButtonEnabled = flashButtonEnabledState,
        zoomState = zoomState
    ) { }
}
