/*
 * Shows a dialog body for editing an item count: optional title and info texts, a numeric field, a
 * divider and Cancel and Update buttons, all styled from a ManualCountEditDialog config. The field
 * starts with dialogState.count. It takes focus and raises the keyboard when first composed, and
 * it selects its whole text on focus so typing replaces the old count. Each edit is checked
 * against inputRegex and dialogState.maxCount, and the resulting isError flag marks the field and
 * disables Update. The keyboard Done action and the Update button both repeat that check before
 * passing the parsed Int to onUpdateClick, while Cancel only calls onCancelClick.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.model.ManualEditDialogData
import io.gallero.sdk.ui_v2.barcode.configuration.ManualCountEditDialog
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

import kotlinx.coroutines.delay

// Positive whole number of up to six digits, without leading zeros.
private val inputRegex = "^[1-9][0-9]{0,5}$".toRegex()

/**
 * The caller owns what happens after a click; this composable only reports a validated count or a
 * cancel and never closes itself.
 */
@Composable
fun UpdateItemCountDialog(
    config: ManualCountEditDialog,
    dialogState: ManualEditDialogData,
    onCancelClick: () -> Unit,
    onUpdateClick: (count: Int) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Remembered without keys, so it is seeded from dialogState.count only once and keeps the
        // typed text and selection across recompositions; a later dialogState change does not
        // reset it.
        val inputState = remember { mutableStateOf(
            TextFieldValue(
                text = dialogState.count.toString()
            )
        ) }
        // Starts false whatever the seeded count is, and changes only through an edit or the clear
        // button.
        val isError = remember { mutableStateOf(false) }
        // Resolved once per composition and shared by the field's focused and unfocused borders
        // and the divider below the field.
        val dividerColor = config.dividerColor.colorOrPalette()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title and info texts appear only when their visible flags are set; the title is
            // cut to one ellipsized line and the info text to two lines, each followed by a 6 dp
            // gap.
            if (config.title.visible) {
                Text(
                    text = config.title.textValue(),
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.title)
                )
                Spacer(Modifier.height(6.dp))
            }

            if (config.info.visible) {
                Text(
                    text = config.info.textValue(),
                    color = config.info.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(config.info)
                )
                Spacer(Modifier.height(6.dp))
            }

            // The remembered requester never changes, so the effect keyed on it runs once each
            // time the dialog enters composition.
            val focusRequester = remember { FocusRequester() }
            val keyboard = LocalSoftwareKeyboardController.current
            // Focus the field on open, then bring up the keyboard shortly after.
            LaunchedEffect(focusRequester) {
                focusRequester.requestFocus()
                // The wait comes after requestFocus; keyboard is nullable, so show() is skipped
                // when no controller is available.
                delay(100)
                keyboard?.show()
            }

            // onValueChange stores every edit, so the user sees what they typed. It sets isError
            // when the text fails inputRegex or exceeds maxCount; with maxCount 9, "5" is valid,
            // "12" is an error because 12 > 9, and "", "0" and "05" fail the pattern. The ||
            // short-circuits on a failed match, and the pattern allows at most six digits, so
            // toInt() only ever parses text that fits in an Int.
            OutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .focusRequester(focusRequester)
                    .onFocusChanged { focusState ->
                        if (focusState.isFocused) {
                            // Selecting from 0 to the text length, for example 0..1 for "7", lets
                            // the first keystroke replace the whole count instead of appending to
                            // it.
                            inputState.value = inputState.value.copy(
                                selection = TextRange(
                                    start = 0,
                                    end = inputState.value.text.length
                                )
                            )
                        }
                    },
                value = inputState.value,
                onValueChange = {
                    isError.value =
                        !it.text.matches(inputRegex) || (it.text.isNotBlank() && (it.text.toInt() < 0 || it.text.toInt() > dialogState.maxCount))

                    inputState.value = it
                },
                trailingIcon = {
                    if (inputState.value.text.isNotEmpty() && config.clearTextButton.visible) {
                        // The icon appears only while there is text and the config allows it. The
                        // box fills the field's height, so the tap target covers that height.
                        // Clearing sets isError directly, because an empty field fails the pattern
                        // and Update must stay disabled.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .clickable {
                                    isError.value = true
                                    inputState.value = TextFieldValue("")
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                                tint = config.clearTextButton.color.colorOrPalette()
                            )
                        }
                    }
                },
                isError = isError.value,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (inputState.value.text.matches(inputRegex)
                            && inputState.value.text.isNotBlank()
                            && inputState.value.text.toInt() >= 0
                            && inputState.value.text.toInt() <= dialogState.maxCount
                        ) {
                            // Reached only for a value that matches the pattern and is at most
                            // maxCount; on Done with invalid text, nothing happens and the dialog
                            // stays as it is.
                            onUpdateClick(inputState.value.text.toInt())
                        }
                    }
                ),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = config.title.color.colorOrPalette(),
                    focusedBorderColor = dividerColor,
                    unfocusedBorderColor = dividerColor.copy(dividerColor.alpha * 0.9f)
                )
            )
        }

        // A 1 dp full-width line in dividerColor separates the input area from the buttons.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(dividerColor)
        )

        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons take weight 1f, so they split the row's width equally around the 8
                // dp spacer.
                GalleroButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    config = config.cancelButton,
                    onClick = onCancelClick
                )

                Spacer(Modifier.width(8.dp))

                // Enabled state follows isError, but the click handler checks the text again, so
                // onUpdateClick never receives a value outside the pattern or above maxCount.
                GalleroButton(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    config = config.updateButton,
                    enabled = !isError.value,
                    onClick = {
                        if (inputState.value.text.matches(inputRegex)
                            && inputState.value.text.isNotBlank()
                            && inputState.value.text.toInt() >= 0
                            && inputState.value.text.toInt() <= dialogState.maxCount
                        ) {
                            // Same parsed value and same conditions as the keyboard Done path, so
                            // both ways of confirming behave the same.
                            onUpdateClick(inputState.value.text.toInt())
                        }
                    }
                )
            }
        }
    }
}

@Composable
@Preview
fun UpdateItemCountDialogPreview() {
    // The preview uses the default dialog config of MultipleScanningMode.
    val config =
        MultipleScanningMode().manualCountEditDialog

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.LightGray),
        contentAlignment = Alignment.Center
    ) {
        // Clips to an 8 dp rounded shape and fills it with the config's sheetColor, so the dialog
        // body appears on a card over the grey backdrop.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(config.sheetColor.colorOrPalette()),
            contentAlignment = Alignment.TopStart
        ) {
            // With count 7 and maxCount 9, the field opens showing "7", and typing "10" marks an
            // error and disables Update.
            val data = ManualEditDialogData(
                uuid = "",
                count = 7,
                maxCount = 9
            )

            // Both callbacks are no-ops, so buttons in the preview do nothing visible.
            UpdateItemCountDialog(
                config = config,
                dialogState = data,
                onCancelClick = { },
                onUpdateClick = { _ -> }
            )
        }
    }
}
