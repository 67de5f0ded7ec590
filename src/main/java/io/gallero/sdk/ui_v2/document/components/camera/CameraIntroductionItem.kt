/*
 * Draws one row of the document camera's introduction list from an IntroListEntry. The row holds
 * an optional 64 dp image picked by the entry's image type, a 16 dp gap when an image slot exists,
 * and then the entry's text in the theme's body1 style when it is visible. The images carry no
 * content description, so accessibility services read only the text.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CheckIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CreditCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.CustomImage
import io.gallero.sdk.ui_v2.document.configuration.IdCardIntroImage
import io.gallero.sdk.ui_v2.document.configuration.IntroListEntry
import io.gallero.sdk.ui_v2.document.configuration.MedicalCertificateIntroImage
import io.gallero.sdk.ui_v2.document.configuration.NoIntroImage
import io.gallero.sdk.ui_v2.document.configuration.ReceiptsIntroImage

/** One entry of the camera's introduction: its image, then its text. */
@Composable
internal fun CameraIntroductionItem(item: IntroListEntry) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        val imageModifier = Modifier.size(64.dp)
        // NoIntroImage draws nothing, and CustomImage loads its uri through Coil's AsyncImage.
        // Every other type maps to a bundled drawable, and any type not listed in the inner when
        // falls back to intro_document.
        when (val image = item.image) {
            is NoIntroImage -> {}
            is CustomImage -> AsyncImage(model = image.uri, contentDescription = null, modifier = imageModifier)
            else -> Image(
                painterResource(
                    when (image) {
                        is CheckIntroImage -> R.drawable.check_intro_image
                        is CreditCardIntroImage -> R.drawable.card_front
                        is IdCardIntroImage -> R.drawable.id_card_front
                        is ReceiptsIntroImage -> R.drawable.intro_receipts
                        is MedicalCertificateIntroImage -> R.drawable.intro_medical_certificate
                        else -> R.drawable.intro_document
                    }
                ),
                contentDescription = null,
                modifier = imageModifier,
            )
        }
        // This tests against NoIntroImage alone, so a CustomImage whose uri fails to load still
        // keeps its 64 dp slot and the gap before the text.
        if (item.image !is NoIntroImage) Spacer(Modifier.width(16.dp))
        // When the text is hidden, the row still keeps its image and its 8 dp vertical padding. An
        // entry with neither image nor text leaves an empty row 16 dp tall.
        if (item.text.visible) {
            Text(
                text = item.text.textValue(),
                color = item.text.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.body1,
            )
        }
    }
}
