package snr.keikopos.global.p3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import kotlinx.datetime.number
import snr.keikopos.global.toDateSafe

@Composable
fun CommonSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    color: Color,
    paddingValues: PaddingValues,
    borderWidth: Dp,
    borderColor: Color,
    shape: Shape,
    content: @Composable () -> Unit
) {
    Surface(onClick = onClick, modifier = modifier, shape = shape, color = color, border = BorderStroke(borderWidth, borderColor)) {
        Box(Modifier.padding(paddingValues)) { content() }
    }
}

/** yyyy-MM-dd shown as dd-MM-yyyy; a value that does not parse is shown as it is. */
fun toDisplayDateSafe(date: String): String =
    toDateSafe(date)?.let { "${it.day.toString().padStart(2, '0')}-${it.month.number.toString().padStart(2, '0')}-${it.year}" } ?: date
